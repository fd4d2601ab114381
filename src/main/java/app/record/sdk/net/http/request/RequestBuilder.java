/*
 * Gathers form parameters in insertion order, and build turns them into a POST task with no extra
 * headers. The three add methods are the same call.
 */
package app.record.sdk.net.http.request;

import lib.live.base.core.http.request.WordQueryTask;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;

/**
 * POST 表单请求
 */
public class RequestBuilder {

    public String url;
    public final Map<String, String> params = new LinkedHashMap<>();

    public RequestBuilder addParam(String key, Object value) {
        // String.valueOf turns every value into text, so 42 becomes "42" and null becomes "null".
        // A repeated key replaces the earlier value but keeps its position.
        params.put(key, String.valueOf(value));
        return this;
    }

    public RequestBuilder addStringParam(String key, String value) {
        return addParam(key, value);
    }

    public RequestBuilder addParamValue(String key, Object value) {
        return addParam(key, value);
    }

    public WordQueryTask build() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        return new WordQueryTask(url, new HashMap<String, String>(), "POST", form.build());
    }
}
