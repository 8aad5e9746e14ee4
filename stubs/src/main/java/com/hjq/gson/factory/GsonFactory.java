// Stand-in for GsonFactory (getActivity / hjq) written for this project: a tolerant Gson, only
// the member this app calls.
package com.hjq.gson.factory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

/**
 * A shared Gson that does not fail on values of the wrong JSON type, as servers often send them:
 * <ul>
 * <li>numbers accept numbers, numeric strings ("12", "1.5"; "" or junk gives 0) and booleans
 * (true = 1); a fraction read into an integer type is truncated;</li>
 * <li>booleans accept booleans, numbers (non-zero = true) and strings ("true"/"1");</li>
 * <li>strings accept strings, numbers and booleans (as text); an object or array gives null;</li>
 * <li>lists, maps and other objects given a value of the wrong kind (e.g. "" or [] for an
 * object) become null instead of failing.</li>
 * </ul>
 * Nulls stay null (primitive fields keep their default).
 */
public final class GsonFactory {

    private static volatile Gson singletonGson;

    private GsonFactory() {
    }

    /** The shared tolerant Gson. */
    public static Gson getSingletonGson() {
        if (singletonGson == null) {
            synchronized (GsonFactory.class) {
                if (singletonGson == null) {
                    singletonGson = new GsonBuilder()
                            .registerTypeAdapterFactory(new TolerantFactory())
                            .create();
                }
            }
        }
        return singletonGson;
    }

    /** Picks a tolerant adapter for each type. */
    private static final class TolerantFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> raw = type.getRawType();
            if (raw == String.class || raw == CharSequence.class) {
                return (TypeAdapter<T>) new StringAdapter();
            }
            if (raw == boolean.class || raw == Boolean.class) {
                return (TypeAdapter<T>) new BooleanAdapter();
            }
            if (raw == int.class || raw == Integer.class) {
                return (TypeAdapter<T>) new NumberAdapter(n -> n.intValue());
            }
            if (raw == long.class || raw == Long.class) {
                return (TypeAdapter<T>) new NumberAdapter(n -> n.longValue());
            }
            if (raw == short.class || raw == Short.class) {
                return (TypeAdapter<T>) new NumberAdapter(n -> n.shortValue());
            }
            if (raw == byte.class || raw == Byte.class) {
                return (TypeAdapter<T>) new NumberAdapter(n -> n.byteValue());
            }
            if (raw == float.class || raw == Float.class) {
                return (TypeAdapter<T>) new NumberAdapter(n -> n.floatValue());
            }
            if (raw == double.class || raw == Double.class) {
                return (TypeAdapter<T>) new NumberAdapter(n -> n.doubleValue());
            }
            if (raw == BigDecimal.class) {
                return (TypeAdapter<T>) new NumberAdapter(n -> n);
            }
            if (raw.isPrimitive() || raw.isEnum() || raw == Object.class
                    || JsonElement.class.isAssignableFrom(raw) || Number.class.isAssignableFrom(raw)) {
                return null;
            }
            TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            if (Collection.class.isAssignableFrom(raw) || raw.isArray()) {
                return new KindGuard<>(delegate, JsonToken.BEGIN_ARRAY);
            }
            if (Map.class.isAssignableFrom(raw) || !raw.getName().startsWith("java.")) {
                return new KindGuard<>(delegate, JsonToken.BEGIN_OBJECT);
            }
            return null;
        }
    }

    private interface Convert {
        Object apply(BigDecimal value);
    }

    /** Number types; see the class comment. */
    private static final class NumberAdapter extends TypeAdapter<Object> {
        private final Convert convert;

        NumberAdapter(Convert convert) {
            this.convert = convert;
        }

        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value((Number) value);
            }
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            switch (token) {
                case NULL:
                    in.nextNull();
                    return null;
                case NUMBER:
                case STRING:
                    return convert.apply(parse(in.nextString()));
                case BOOLEAN:
                    return convert.apply(in.nextBoolean() ? BigDecimal.ONE : BigDecimal.ZERO);
                default:
                    in.skipValue();
                    return convert.apply(BigDecimal.ZERO);
            }
        }

        private static BigDecimal parse(String text) {
            try {
                return new BigDecimal(text.trim());
            } catch (NumberFormatException e) {
                return BigDecimal.ZERO;
            }
        }
    }

    /** Booleans; see the class comment. */
    private static final class BooleanAdapter extends TypeAdapter<Boolean> {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            out.value(value);
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            switch (in.peek()) {
                case NULL:
                    in.nextNull();
                    return null;
                case BOOLEAN:
                    return in.nextBoolean();
                case NUMBER:
                    return in.nextDouble() != 0;
                case STRING: {
                    String text = in.nextString().trim();
                    return "true".equalsIgnoreCase(text) || "1".equals(text);
                }
                default:
                    in.skipValue();
                    return false;
            }
        }
    }

    /** Strings; see the class comment. */
    private static final class StringAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            switch (in.peek()) {
                case NULL:
                    in.nextNull();
                    return null;
                case BOOLEAN:
                    return Boolean.toString(in.nextBoolean());
                case STRING:
                case NUMBER:
                    return in.nextString();
                default:
                    in.skipValue();
                    return null;
            }
        }
    }

    /** Reads with the normal adapter only when the JSON value is of the expected kind. */
    private static final class KindGuard<T> extends TypeAdapter<T> {
        private final TypeAdapter<T> delegate;
        private final JsonToken expected;

        KindGuard(TypeAdapter<T> delegate, JsonToken expected) {
            this.delegate = delegate;
            this.expected = expected;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            delegate.write(out, value);
        }

        @Override
        public T read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token != expected) {
                in.skipValue();
                return null;
            }
            return delegate.read(in);
        }
    }
}
