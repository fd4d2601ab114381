/*
 * Reads a JSON number into Gson's LazilyParsedNumber, which keeps the literal text, and writes any
 * Number as it is. A JSON null reads as null.
 */
package app.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * NumberAdapter
 * <p>
 * 解析失败时抛出带期望类型说明的异常
 */
public final class NumberAdapter extends TypeAdapter<Number> {

    @Override
    public Number read(JsonReader in) throws IOException {
        try {
            JsonToken jsonToken = in.peek();
            Number number = null;
            // Unlike the other number adapters here, this one refuses a quoted value such as "5".
            // Any token other than NUMBER or NULL throws "Expecting number, got: STRING" or
            // similar, which is wrapped as an IOException noting "expected Number".
            switch (jsonToken) {
                case NULL:
                    in.nextNull();
                    break;
                case NUMBER:
                    // nextString returns the number's text, so 1.50 stays "1.50" until a numeric
                    // getter parses it.
                    number = new LazilyParsedNumber(in.nextString());
                    break;
                default:
                    throw new JsonSyntaxException("Expecting number, got: " + jsonToken);
            }
            return number;
        } catch (Exception e) {
            JsonErrors.throwParseError(in, new Exception(e.getMessage() + ", expected Number"));
            return null;
        }
    }

    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        out.value(value);
    }
}
