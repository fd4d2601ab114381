/*
 * Reads a JSON value into a byte-sized Number, rejecting anything outside -128 to 127, and writes
 * any Number as it is.
 */
package app.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * ByteAdapter
 * <p>
 * 解析失败时抛出带期望类型说明的异常
 */
public final class ByteAdapter extends TypeAdapter<Number> {

    @Override
    public Number read(JsonReader in) throws java.io.IOException {
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                // nextInt also accepts a quoted integer such as "12" and a whole double such as
                // 12.0, but throws NumberFormatException for 12.5.
                int intValue = in.nextInt();
                // Out-of-range values are rejected so the cast below cannot wrap them.
                if (intValue > Byte.MAX_VALUE || intValue < Byte.MIN_VALUE) {
                    throw new JsonSyntaxException("Lossy conversion from " + intValue + " to byte");
                }
                return (byte) intValue;
            } catch (NumberFormatException e) {
                // Both this error and the range error are caught by the outer catch. For example,
                // 200 ends as an IOException whose cause reads "Lossy conversion from 200 to byte,
                // expected byte".
                throw new JsonSyntaxException(e);
            }
        } catch (Exception e) {
            JsonErrors.throwParseError(in, new Exception(e.getMessage() + ", expected byte"));
            return null;
        }
    }

    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        // JsonWriter writes a null Number as JSON null.
        out.value(value);
    }
}
