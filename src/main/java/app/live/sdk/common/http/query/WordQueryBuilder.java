/*
 * Collects a url and optional params and turns them into a WordQueryTask through RequestBuilder.
 */
package app.live.sdk.common.http.query;

import app.record.sdk.net.http.request.RequestBuilder;

import lib.live.base.core.http.request.WordQueryTask;

import java.util.Map;

/**
 * 以 params 为表单的 POST 请求
 */
public class WordQueryBuilder {

    public String url;
    public Map<String, String> params;

    public WordQueryBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public WordQueryTask build() {
        RequestBuilder builder = new RequestBuilder();
        // url is a public field that callers set directly; build reads whatever it holds at that
        // moment.
        builder.url = url;
        if (params != null) {
            // putAll copies the entries, so later changes to the caller's map do not reach the
            // built task; a null map adds no params.
            builder.params.putAll(params);
        }
        return builder.build();
    }
}
