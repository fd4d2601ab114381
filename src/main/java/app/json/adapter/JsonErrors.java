/*
 * Always throws an IOException that wraps the given cause, so the return statements callers place
 * after it are never reached.
 */
package app.json.adapter;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class JsonErrors {

    public static void throwParseError(JsonReader in, Exception cause) throws IOException {
        throw new IOException(cause);
    }
}
