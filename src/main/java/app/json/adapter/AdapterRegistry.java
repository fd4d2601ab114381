/*
 * Holds one shared instance of each boolean and number adapter in this package, plus a Gson
 * TypeAdapterFactory that wraps each one. validateDouble is the check that DoubleAdapter and
 * FloatAdapter run before writing a value.
 */
package app.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.TypeAdapters;

/**
 * AdapterRegistry
 * <p>
 * 基础类型的 TypeAdapter 及对应的 TypeAdapterFactory
 */
public class AdapterRegistry {

    public static final TypeAdapter<Boolean> BOOLEAN_ADAPTER = new BooleanAdapter();
    public static final TypeAdapter<Number> BYTE_ADAPTER = new ByteAdapter();
    public static final TypeAdapter<Number> SHORT_ADAPTER = new ShortAdapter();
    public static final TypeAdapter<Number> INTEGER_ADAPTER = new IntegerAdapter();
    public static final TypeAdapter<Number> LONG_ADAPTER = new LongAdapter();
    public static final TypeAdapter<Number> FLOAT_ADAPTER = new FloatAdapter();
    public static final TypeAdapter<Number> DOUBLE_ADAPTER = new DoubleAdapter();
    public static final TypeAdapter<Number> NUMBER_ADAPTER = new NumberAdapter();

    /**
     * Each primitive factory matches both the primitive and its boxed class, so int and Integer
     * fields share INTEGER_ADAPTER.
     */
    public static final TypeAdapterFactory BOOLEAN_FACTORY = TypeAdapters.newFactory(boolean.class, Boolean.class, BOOLEAN_ADAPTER);
    public static final TypeAdapterFactory BYTE_FACTORY = TypeAdapters.newFactory(byte.class, Byte.class, BYTE_ADAPTER);
    public static final TypeAdapterFactory SHORT_FACTORY = TypeAdapters.newFactory(short.class, Short.class, SHORT_ADAPTER);
    public static final TypeAdapterFactory INTEGER_FACTORY = TypeAdapters.newFactory(int.class, Integer.class, INTEGER_ADAPTER);
    public static final TypeAdapterFactory LONG_FACTORY = TypeAdapters.newFactory(long.class, Long.class, LONG_ADAPTER);
    public static final TypeAdapterFactory DOUBLE_FACTORY = TypeAdapters.newFactory(double.class, Double.class, DOUBLE_ADAPTER);
    public static final TypeAdapterFactory FLOAT_FACTORY = TypeAdapters.newFactory(float.class, Float.class, FLOAT_ADAPTER);
    /**
     * The one-class newFactory overload tests for the exact type, so this factory matches only
     * Number itself, not its subclasses.
     */
    public static final TypeAdapterFactory NUMBER_FACTORY = TypeAdapters.newFactory(Number.class, NUMBER_ADAPTER);

    /**
     * NaN and both infinities throw IllegalArgumentException; every finite value, including -0.0,
     * passes.
     */
    public static void validateDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new IllegalArgumentException(value + " is not a valid double value as per JSON specification. To override this"
                    + " behavior, use GsonBuilder.serializeSpecialFloatingPointValues() method.");
        }
    }
}
