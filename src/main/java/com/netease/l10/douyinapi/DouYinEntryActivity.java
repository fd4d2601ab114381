/*
 * Activity that receives share and authorization responses from the short-video SDK handler and
 * passes the results to the UniSDK instance. A share response (type 4) is turned into a success or
 * failure call to shareFinished, then the game's launch activity is brought back. An authorization
 * response (type 2) becomes a JSON message sent through extendFuncCall. The activity finishes
 * after every response and after an error intent.
 */
package com.netease.l10.douyinapi;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.netease.mpay.auth.DouYinHandlerActivity;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinEntryActivity extends DouYinHandlerActivity {
	public static final String TAG = "DouYinEntryActivity";
	private SdkBase base;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		UniSdkUtils.d(TAG, "DouYinEntryActivity init!");
		base = (SdkBase) SdkMgr.getInst();
	}
	
	@Override
	public void onReq(BaseReq baseReq) {
		super.onReq(baseReq);
	}
	
	@Override
	public void onResp(BaseResp baseResp) {
		super.onResp(baseResp);
		UniSdkUtils.d("UniSdk douyinsdk", "share onResp, errorCode=" + baseResp.errorCode + ", errorMessage=" + baseResp.errorMsg);
		// Response type 4: share
		if(baseResp.getType() == 4) {
			Share.Response response = (Share.Response) baseResp;
			UniSdkUtils.d(TAG, "errorMsg" + response.errorMsg);
			UniSdkUtils.d(TAG, "errorCode" + response.errorCode);
			UniSdkUtils.d(TAG, "subErrorCode" + response.subErrorCode);
        	
        	// Only error code 0 counts as success; -2 (cancel), -1 and any other code all report
        	// failure.
        	switch (baseResp.errorCode) {  
			case -2:  
				UniSdkUtils.d(TAG, "share cancel!");
		        base = (SdkBase) SdkMgr.getInst();
				base.shareFinished(false);
		    break; 
			case -1:  
				UniSdkUtils.d(TAG, "share failed!");
				base = (SdkBase) SdkMgr.getInst();
				base.shareFinished(false);
			break;  
			case 0:  
				UniSdkUtils.d(TAG, "share success!");
		        base = (SdkBase) SdkMgr.getInst();
				base.shareFinished(true);
		    break;  
			default:  
				UniSdkUtils.d(TAG, "share failed!");
				base = (SdkBase) SdkMgr.getInst();
				base.shareFinished(false);
			break;  
        	
        	} 
        	
			UniSdkUtils.d(TAG, "getPackageName():" + getPackageName());
			// Relaunches the hard-coded game package so the user returns to the game after
			// sharing; if that package has no launch intent, nothing is started.
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.netease.l10");
			if(launchIntent != null)
			{
				UniSdkUtils.d(TAG, "intent():" + launchIntent);
				startActivity(launchIntent);
			}
        }
		
		// Response type 2: authorize
		if(baseResp.getType() == 2) {
			UniSdkUtils.d(TAG, "authorize callback");
			Authorization.Response response = (Authorization.Response) baseResp;
			base = (SdkBase) SdkMgr.getInst();
			// Both branches send respCode 0 with the same respMsg; a failure differs only by
			// leaving out authCode, so receivers must check errorCode to tell the cases apart.
			if (baseResp.isSuccess()) {
				JSONObject respData = new JSONObject();
	            try {
					respData.put("methodId", "authorize");
					respData.put("authCode", response.authCode);
					respData.put("errorMsg", response.errorMsg);
					respData.put("errorCode", response.errorCode);
				    respData.put("channel", "douyinshare");
	                respData.put("respCode", 0);
	                respData.put("respMsg", "调用成功");
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	            base.extendFuncCall(respData.toString());
            }else {
            	JSONObject respData = new JSONObject();
	            try {
					respData.put("methodId", "authorize");
					respData.put("errorMsg", response.errorMsg);
					respData.put("errorCode", response.errorCode);
				    respData.put("channel", "douyinshare");
	                respData.put("respCode", 0);
	                respData.put("respMsg", "调用成功");
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	            base.extendFuncCall(respData.toString());
            }
		}
		
		// Runs for every response type, including ones neither branch handles, so this activity
		// never stays open after a callback.
		finish();
	}
	
	@Override
	public void onErrorIntent(Intent errIntent) {
		super.onErrorIntent(errIntent);
		finish();
	}
}
