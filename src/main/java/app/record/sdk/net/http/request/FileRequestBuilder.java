/*
 * Collects a url, a file, a media type and ordered headers, then build wraps them in a PUT task.
 * Set the public fields before calling build.
 */
package app.record.sdk.net.http.request;

import lib.live.base.core.http.request.WordQueryTask;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 以 PUT 上传文件到 url
 */
public class FileRequestBuilder {

    public String url;
    public File file;
    public MediaType mediaType;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public FileRequestBuilder addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public WordQueryTask build() {
        // The body reads the file when the request is written, not at this point.
        return new WordQueryTask(url, headers, "PUT", RequestBody.create(mediaType, file));
    }
}
