/*
 * Reads JSON values into Long, wrapping every failure in an IOException, and writes any Number as
 * it is.
 */
package app.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * LongAdapter
 * <p>
 * 解析失败时抛出带期望类型说明的异常
 */
public final class LongAdapter extends TypeAdapter<Number> {

    @Override
    public Number read(JsonReader in) throws java.io.IOException {
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                // Accepts a quoted long such as "42". Both 1e20, which does not fit in a long, and
                // 1.5 throw NumberFormatException and end as an IOException noting "expected
                // long".
                long intValue = in.nextLong();
                return intValue;
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        } catch (Exception e) {
            JsonErrors.throwParseError(in, new Exception(e.getMessage() + ", expected long"));
            return null;
        }
    }

    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        // JsonWriter writes a null Number as JSON null.
        out.value(value);
    }
}
