/*
 * Reads JSON numbers as Double and writes any Number after refusing NaN and infinities.
 */
package app.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * DoubleAdapter
 * <p>
 * 解析失败时抛出带期望类型说明的异常
 */
public final class DoubleAdapter extends TypeAdapter<Number> {

    @Override
    public Number read(JsonReader in) throws IOException {
        Number value = null;
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // nextDouble also parses a quoted number such as "1.5".
            value = in.nextDouble();
        } catch (Exception e) {
            // throwParseError always throws, so value is returned only when parsing succeeded.
            JsonErrors.throwParseError(in, new Exception(e.getMessage() + ", expected double"));
        }
        return value;
    }

    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        double doubleValue = value.doubleValue();
        // The check runs on the double form, so a NaN Float is refused as well.
        AdapterRegistry.validateDouble(doubleValue);

        out.value(value);
    }
}
