/*
 * Reads JSON numbers as Float and writes any Number after refusing values whose float form is NaN
 * or infinite.
 */
package app.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * FloatAdapter
 * <p>
 * 解析失败时抛出带期望类型说明的异常
 */
public final class FloatAdapter extends TypeAdapter<Number> {

    @Override
    public Number read(JsonReader in) throws IOException {
        Number value = null;
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Narrowing to float can lose precision or overflow without an error: 1e40 reads as
            // Float Infinity.
            value = (float) in.nextDouble();
        } catch (Exception e) {
            JsonErrors.throwParseError(in, new Exception(e.getMessage() + ", expected float"));
        }
        return value;
    }

    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        float floatValue = value.floatValue();
        // The check uses the float form, so writing a Double of 1e40 throws here, because it
        // becomes infinite as a float.
        AdapterRegistry.validateDouble(floatValue);

        out.value(value);
    }
}
