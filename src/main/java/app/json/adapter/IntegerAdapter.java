/*
 * Reads JSON values into Integer, wrapping every failure in an IOException, and writes any Number
 * as it is.
 */
package app.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * IntegerAdapter
 * <p>
 * 解析失败时抛出带期望类型说明的异常
 */
public final class IntegerAdapter extends TypeAdapter<Number> {

    @Override
    public Number read(JsonReader in) throws java.io.IOException {
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                // Accepts "7" and 7.0 as 7. Both 7.5 and 3000000000 throw NumberFormatException,
                // which ends as an IOException noting "expected Integer".
                int intValue = in.nextInt();
                return intValue;
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        } catch (Exception e) {
            JsonErrors.throwParseError(in, new Exception(e.getMessage() + ", expected Integer"));
            return null;
        }
    }

    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        // JsonWriter writes a null Number as JSON null.
        out.value(value);
    }
}
