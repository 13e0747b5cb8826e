package com.cyratra.android.tblnative.blison;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adapters for the types that JSON holds as plain values: String, numbers and booleans.
 */
public class TypeAdapters {

    public static HashMap<Type, BaseTypeAdapter> init() {
        HashMap<Type, BaseTypeAdapter> adapters = new HashMap<>();
        BaseTypeAdapter stringAdapter = new BaseTypeAdapter() {
            @Override
            Object convert(Object value) {
                return value instanceof String ? value : null;
            }
        };
        BaseTypeAdapter booleanAdapter = new BaseTypeAdapter() {
            @Override
            Object convert(Object value) {
                return value instanceof Boolean ? value : null;
            }
        };
        adapters.put(String.class, stringAdapter);
        adapters.put(boolean.class, booleanAdapter);
        adapters.put(Boolean.class, booleanAdapter);
        putNumber(adapters, int.class, Integer.class);
        putNumber(adapters, long.class, Long.class);
        putNumber(adapters, double.class, Double.class);
        putNumber(adapters, float.class, Float.class);
        putNumber(adapters, short.class, Short.class);
        putNumber(adapters, byte.class, Byte.class);
        return adapters;
    }

    private static void putNumber(HashMap<Type, BaseTypeAdapter> adapters, Class<?> primitive, final Class<?> boxed) {
        BaseTypeAdapter adapter = new BaseTypeAdapter() {
            @Override
            Object convert(Object value) {
                if (!(value instanceof Number)) {
                    return null;
                }
                Number number = (Number) value;
                if (boxed == Integer.class) return number.intValue();
                if (boxed == Long.class) return number.longValue();
                if (boxed == Double.class) return number.doubleValue();
                if (boxed == Float.class) return number.floatValue();
                if (boxed == Short.class) return number.shortValue();
                return number.byteValue();
            }
        };
        adapters.put(primitive, adapter);
        adapters.put(boxed, adapter);
    }

    public abstract static class BaseTypeAdapter {
        abstract Object convert(Object value);

        /**
         * The key's value as this adapter's type, or null when it is missing or of another type.
         */
        public Object extractData(String key, JSONObject jsonObject) {
            return convert(jsonObject.opt(key));
        }
    }
}
