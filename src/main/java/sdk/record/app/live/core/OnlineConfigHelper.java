/*
 * Reads string values from the online config section of a key-value store. getErrorMessage builds
 * per-error keys from that section, so server errors can be given configured messages.
 */
package sdk.record.app.live.core;

import android.content.Context;

import com.netease.cc.kv.KVBaseConfig;

public class OnlineConfigHelper {
	public static OnlineConfigHelper instance;

	public Context context = null;

	public final String getString(String key, String defaultValue) {
		assert (context != null);
		return KVBaseConfig.getString("com.netease.cc.config.online_string", key, defaultValue);
	}

	public static OnlineConfigHelper getInstance() {
		if (instance == null) {
			instance = new OnlineConfigHelper();
		}

		return instance;
	}
	
	/**
	 * The shorts are masked with 0xFFFF so that negative values appear in their unsigned form. For
	 * example, moduleId -1, serviceId 2 and errCode 5 give the key "error_65535_2_5". defValue is
	 * passed through as the fallback.
	 */
	public static String getErrorMessage(short moduleId, short serviceId, int errCode, String defValue) {
	    String key = "error_" + (moduleId & 0xFFFF) + "_" + (serviceId & 0XFFFF) + "_" +  errCode;
	    return getInstance().getString(key, defValue);
	}
}
