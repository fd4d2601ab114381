/*
 * Runs as a Callable that fetches the gift list over HTTP, saves the raw JSON array text, and
 * parses it into GiftModel objects.
 */
package lib.live.core.gift;

import app.live.helper.LiveAppUtils;
import app.net.callback.HttpClient;
import app.record.sdk.config.ApiConstants;
import app.record.sdk.net.http.request.RequestBuilder;
import app.sdk.common.framework.http.callback.ResponseCallback;

import com.netease.cc.common.config.GiftConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.gift.model.GiftModel;
import com.netease.cc.utils.JsonModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步拉取礼物配置并保存；拉取失败时使用上次保存的配置
 */
public class GiftConfigFetcher implements Callable<List<GiftModel>> {

    public String fetched;

    @Override
    public List<GiftModel> call() throws Exception {
        RequestBuilder request = HttpClient.newRequest();
        request.url = LiveAppUtils.buildApiUrl(ApiConstants.GIFT_CONFIG_PATH);
        // The first argument true requests synchronous execution; the code below reads fetched
        // straight after this call and relies on that.
        request.build().execute(true, new ResponseCallback() {
            @Override
            public void onSuccess(Object result, int status) {
                JSONArray list = ((JSONObject) result).optJSONArray("data");
                // A response without a data array leaves fetched null and the saved copy
                // untouched.
                if (list != null) {
                    fetched = list.toString();
                    GiftConfig.saveGiftConfig(fetched);
                }
            }

            @Override
            public void onFailure(Exception e, int status) {
                CLog.w("GiftConfigHelper", "fetch gift config failed: " + status);
            }
        });
        // Without fresh data, the previously saved config is parsed instead.
        String json = fetched != null ? fetched : GiftConfig.getGiftConfig();
        // Null or empty text yields an empty list, never null.
        if (json == null || json.length() == 0) {
            return new ArrayList<>();
        }
        return JsonModel.parseArray(json, GiftModel.class);
    }
}
