package com.cyratra.android.tblnative.blison;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.cyratra.android.utils.TBLLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class responsible for serializing of object.
 *
 */
public class BlisonSerialize extends BaseBlisonConverter {
    private static final String TAG = BlisonSerialize.class.getSimpleName();

    /**
     * Constructor for BlisonSerialize object.
     * @param allowStrictMode - allowing strictMode as required for this serialization.
     */
    public BlisonSerialize(boolean allowStrictMode) {
        super(allowStrictMode);
    }

    private String findFieldNameBySerializedNameOrField(Field field) {
        SerializedName annotation = field.getAnnotation(SerializedName.class);
        if (annotation != null) {
            // An annotation value, even an empty one, always wins over the field name; an empty
            // name skips the field when serializing.
            return annotation.value();
        } else {
            return field.getName();
        }
    }

    @Nullable
    private Object getFieldValueSource(Field field, Object classObject) throws IllegalAccessException {
        Object fieldValueSource;
        // The field's accessibility flag is restored after reading, as it is in the deserializer.
        if (field.isAccessible()) {
            fieldValueSource = field.get(classObject);
        } else {
            field.setAccessible(true);
            fieldValueSource = field.get(classObject);
            field.setAccessible(false);
        }
        return fieldValueSource;
    }


    private void makeAttemptsToSerializeWithDifferentObjectsTypes(JSONObject jsonObject, Field field, Object classObject) {
        try {
            final String fieldName = findFieldNameBySerializedNameOrField(field);
            if (!TextUtils.isEmpty(fieldName)) {
                Object fieldValueSource = getFieldValueSource(field, classObject);
                // The order matters: a type adapter first, then lists, then recursion into a
                // nested object.
                if (!succeededSaveAsPrimitive(fieldName, field, fieldValueSource, jsonObject)) {
                    if (!succeededSaveAsList(field, fieldValueSource, fieldName, jsonObject)) {
                        // A nested object with no serializable fields gives null here, and its key
                        // is left out of the output.
                        String jsonString = toJson(fieldValueSource);
                        if (!TextUtils.isEmpty(jsonString)) {
                            setDataToJSONObject(jsonObject, fieldName, new JSONObject(jsonString));
                        }
                    }
                }
            }
        } catch (Exception e) {
            TBLLogger.e(TAG, String.format("Serializing class= %s failed with exception= %s", classObject.getClass(), e.getLocalizedMessage()));
        }
    }

    private void serializeFieldToJSONObject(JSONObject jsonObject, Field field, Object classObject) {
        try {
            TBLLogger.d(TAG, String.format("Current field to deserialize: %s", field.getName()));
            if (!fieldAllowedForSerializeOrDeserialize(field)) {
                return;
            }
            makeAttemptsToSerializeWithDifferentObjectsTypes(jsonObject, field, classObject);
        } catch (Throwable throwable) {
            // Throwable is caught so that one failing field, even on an Error, does not abort the
            // rest of the object.
            TBLLogger.e(TAG, String.format("Serializing class= %s failed with exception= %s", classObject.getClass(), throwable.getLocalizedMessage()));
        }
    }

    private String serializeFromArrayList(Object classObject) {
        try {
            Iterator iterator = ((List) classObject).iterator();
            final JSONArray jsonArray = new JSONArray();
            while (iterator.hasNext()) {
                Object element = iterator.next();
                // Plain values go in as they are; elements that give null are skipped, so the
                // array can shrink.
                if (element != null && getTypeAdapter(element.getClass()) != null) {
                    jsonArray.put(element);
                    continue;
                }
                String jsonString = toJson(element);
                if (!TextUtils.isEmpty(jsonString)) {
                    jsonArray.put(element instanceof List ? new JSONArray(jsonString) : new JSONObject(jsonString));
                }
            }
            return jsonArray.toString();
        } catch (Exception e) {
            TBLLogger.e(TAG, String.format("Serializing class= %s failed with exception= %s", classObject.getClass(), e.getLocalizedMessage()));
            return null;
        }
    }

    private String serializeFromMap(Object classObjects) {
        try {
            final Map<Object, Object> classObjectMap = (Map) classObjects;
            // The map is handed to JSONObject as is, so its values go in without the field
            // reflection used for objects.
            return new JSONObject(classObjectMap).toString();
        } catch (Exception e) {
            TBLLogger.e(TAG, String.format("Serializing class= %s failed with exception= %s", classObjects.getClass(), e.getLocalizedMessage()));
            return null;
        }
    }

    /**
     * Sets the data to json object.
     *
     * @param objectReference - JSONObject. the json object to write to
     * @param key          - String. Key of the object.
     * @param objectData   - Object. object that set into jsonObject.
     * @return true if the data was set
     */
    private static boolean setDataToJSONObject(JSONObject objectReference, String key, Object objectData) {
        try {
            objectReference.put(key, objectData);
            return true;
        } catch (Exception e) {
            TBLLogger.e(TAG, String.format("Failed to set data to jsonObject, data with key - %s, Exception= %s", key, e.getLocalizedMessage()));
        }
        return false;
    }

    /**
     * Save as primitive, return true if the object saved as primitive.
     *
     * @param fieldName       - String. name of the field.
     * @param field           - Field. the field that required to save as primitive
     * @param fieldValueSource - Object. the source of the field value
     * @param jsonObject      - JSONObject. the json object that the data append to.
     * @return boolean. succeeded as primitive or not.
     */
    private boolean succeededSaveAsPrimitive(String fieldName, Field field, Object fieldValueSource, JSONObject jsonObject) {
        if (getTypeAdapter(field.getType()) != null) {
            return setDataToJSONObject(jsonObject, fieldName, fieldValueSource);
        }
        return false;
    }


    /**
     * Try to find if it can be saved as array.
     *
     * @param field           - Field. the field that found.
     * @param fieldValueSource - Object. the source object.
     * @param fieldName       - String. the key that will be set into jsonobject.
     * @param jsonObject      - JSONObject. Json object that the array will be append to.
     * @return true if the field is a list, after setting the data to jsonObject.
     */
    public boolean succeededSaveAsList(Field field, Object fieldValueSource, String fieldName, JSONObject jsonObject) {
        boolean result = false;
        try {
            Class<?> fieldType = field.getType();
            // Only fields declared exactly as List or ArrayList count; other collection types fall
            // through to object serialization.
            if (fieldType.equals(List.class) || fieldType.equals(ArrayList.class)) {
                // A null list throws here and returns false, and the caller then tries to
                // serialize it as an object.
                Iterator iterator = ((List) fieldValueSource).iterator();
                JSONArray jsonArray = new JSONArray();
                while (iterator.hasNext()) {
                    Object element = iterator.next();
                    if (element != null && getTypeAdapter(element.getClass()) != null) {
                        jsonArray.put(element);
                        continue;
                    }
                    String jsonString = toJson(element);
                    if (!TextUtils.isEmpty(jsonString)) {
                        jsonArray.put(element instanceof List ? new JSONArray(jsonString) : new JSONObject(jsonString));
                    }
                }
                setDataToJSONObject(jsonObject, fieldName, jsonArray);
                result = true;
            }
        } catch (Exception e) {
            TBLLogger.e(TAG, String.format("Failed to save as a list with error message %s", e.getLocalizedMessage()));
        }
        return result;
    }


    /**
     * This method serializes the given object to json.
     *
     * @param classObject - class object to serialize
     * @return returns the json of the given object
     */
    @Nullable
    public String toJson(Object classObject) {
        final JSONObject objectJSON = new JSONObject();

        if (classObject instanceof Map) {
            return serializeFromMap(classObject);
        }

        if (classObject instanceof List) {
            return serializeFromArrayList(classObject);
        }

        final Field[] classAllField = getAllClassFields(classObject);

        if (classAllField != null) {
            for (Field field : classAllField) {
                // Synthetic fields, such as an inner class's outer reference, are skipped to avoid
                // serializing the enclosing object.
                if (field.isSynthetic()) {
                    continue;
                }
                serializeFieldToJSONObject(objectJSON, field, classObject);
            }
        }

        // An object that yields no keys gives null rather than "{}", and callers treat that as a
        // failure.
        String jsonResponse = objectJSON.length() == 0 ? null : objectJSON.toString();
        if (jsonResponse == null) {
            TBLLogger.e(TAG, "Failed to serialize, returning null");
        } else {
            TBLLogger.d(TAG, String.format("Serialize succeeded, returning response: %s", jsonResponse));
        }
        return jsonResponse;
    }
}
