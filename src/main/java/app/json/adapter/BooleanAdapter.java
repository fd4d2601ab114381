/*
 * Reads JSON booleans that may arrive as strings, and writes a Boolean value, or null, unchanged.
 */
package app.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * BooleanAdapter
 * <p>
 * 解决服务器返回的boolean字段是String的问题
 */
public final class BooleanAdapter extends TypeAdapter<Boolean> {

    @Override
    public Boolean read(JsonReader in) throws IOException {
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Boolean.parseBoolean gives true only for "true" in any letter case; "1", "yes" and
            // "" all read as false.
            if (in.peek() == JsonToken.STRING) {
                String string = in.nextString();
                return Boolean.parseBoolean(string);
            }
            // A number or any other token makes nextBoolean throw, and the catch below wraps that
            // error.
            return in.nextBoolean();
        } catch (Exception e) {
            // Every failure leaves as an IOException whose cause message ends with ", expected
            // boolean"; the return below is never reached.
            JsonErrors.throwParseError(in, new Exception(e.getMessage() + ", expected boolean"));
            return null;
        }
    }

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }
}
