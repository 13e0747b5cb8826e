package com.cyratra.android.tblnative.blison;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.cyratra.android.utils.TBLLogger;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible of de-Serializing of object.
 *
 */
public class BlisonDeserialize extends BaseBlisonConverter { 
    private static final String TAG = BlisonDeserialize.class.getSimpleName();

    /**
     * Constructor for BlisonDeserialize object.
     * @param allowStrictMode - allowing strictMode as required for this serialization.
     */
    public BlisonDeserialize(boolean allowStrictMode) {
        super(allowStrictMode);
    }

    /**
     * Function for converting JSONArray string to ArrayList.
     *
     * @return - ArrayList representing the json object sent as parameter
     */
    private ArrayList convertArrayList(JSONArray arrayList, ParameterizedType actualUnderlyingClassType) throws JSONException {
        Type fieldArgType = actualUnderlyingClassType.getActualTypeArguments()[0];
        // Only the first type argument is used, so a field typed List<Foo> yields elements
        // deserialized as Foo.
        final ArrayList collection = createListOfType(fieldArgType.getClass());
        final TypeAdapters.BaseTypeAdapter typeAdapter = getTypeAdapter(JsonTypes.getRawType(fieldArgType));

        for (int iterator = 0; iterator < arrayList.length(); iterator++) {
            // Plain values, such as strings or numbers, are read by the element type's adapter;
            // any other element must be an object.
            final Object object = typeAdapter != null ? typeAdapter.convert(arrayList.opt(iterator))
                    : fromJson(arrayList.getJSONObject(iterator), fieldArgType);
            // Elements that fail to deserialize are dropped, so the list may come back shorter
            // than the JSON array.
            if (object != null) {
                collection.add(object);
            }
        }
        return collection;
    }

    /**
     * Function for deserialize JSONArray string to an ArrayList<Object>
     *
     * @param jsonArray  - The json string to be serialized to ArrayList
     * @param classType  - the class type of the root class.
     * @return - The desired class.
     */
    private Object convertFromJson(JSONArray jsonArray, Type classType) {
        Object objectInstance = null;
        try {
            // The cast fails for a raw or non-generic type; the failure is logged and null is
            // returned.
            final ParameterizedType actualUnderlyingClassType = (ParameterizedType) classType;
            objectInstance = convertArrayList(jsonArray, actualUnderlyingClassType);
        } catch (Exception e) {
            TBLLogger.e(TAG, String.format("de-Serializing data= %s failed with exception= %s", jsonArray.toString(), e.getLocalizedMessage()));
        }
        return objectInstance;
    }

    /**
     * Recursive function for iterating all the class tree and deserializing all of their objects.
     *
     * @param jsonObject  - The json string to be deserialized to class object
     * @param classType  - the class type of the root class.
     * @return - class object representing the json.
     */
    private Object convertFromJson(JSONObject jsonObject, Type classType) {
        Object objectReference = null;

        try {
            // A null instance here is treated as meaning the type could not be built directly, and
            // the map path is tried instead.
            objectReference = getClassInstanceWithAccessibilityByType(classType);
            if (objectReference == null) { //classType is Map !!
                objectReference = handleIfMap(classType, jsonObject);

            } else {
                // Any key that fails to parse discards the whole object rather than returning it
                // partly filled.
                if (!successDeserializeJSONObjectToField(jsonObject, objectReference)) {
                    return null;
                }
                // Custom adapters run after the reflective fill, so a callback sees and may
                // override the fields already set.
                handleCustomAdapterDeserialization(jsonObject, classType, objectReference);

            }
        } catch (Exception e) {
            TBLLogger.e(TAG, String.format("de-Serializing data= %s failed with exception= %s", jsonObject.toString(), e.getLocalizedMessage()));
            return null;
        }
        return objectReference;
    }

    @Nullable
    private Field findFieldBySerializedNameOrFieldName(Field[] classAllField, String objKey) {
        for (Field field : classAllField) {
            // Null entries and fields excluded by the base converter's rules are never matched to
            // a key.
            if (field == null ||
                    !fieldAllowedForSerializeOrDeserialize(field)) {
                continue;
            }

            if (!isKeyAndFieldAreAMatch(field, objKey)) {
                continue;
            }
            return field;
        }
        return null;
    }

    private void handleCustomAdapterDeserialization(JSONObject jsonObject, Type classType, Object objectReference) {
        // Adapters are looked up by exact Type equality, so an adapter registered for a superclass
        // does not apply to subclasses.
        if (this.mCustomAdapters != null && this.mCustomAdapters.containsKey(classType)) {
            OnDeserializeConverterCallback converterCallback = this.mCustomAdapters.get(classType);
            if (converterCallback != null) {
                converterCallback.onDeserialize(jsonObject, objectReference);
            }
        }
    }

    private Object handleIfMap(Type classType, JSONObject jsonObject) throws JSONException {
        final Class<?> rawType = JsonTypes.getRawType(classType);
        // This is true when the declared type is HashMap or one of its supertypes such as Map,
        // since a HashMap must fit into it.
        boolean isTypeMap = rawType.isAssignableFrom(HashMap.class);
        if (isTypeMap) {
            // The cast assumes canonicalize turns a generic map type into this class; a raw Map
            // lands in the caller's catch.
            final JsonTypes.ParameterizedTypeImpl actualUnderlyingClassType = (JsonTypes.ParameterizedTypeImpl) JsonTypes.canonicalize(classType);
            Type[] mapGenericParameters = actualUnderlyingClassType.getActualTypeArguments();
            Object keyMapObj = getClassInstanceWithAccessibilityByType(mapGenericParameters[0]);
            Object valueMapObj = getClassInstanceWithAccessibilityByType(mapGenericParameters[1]);
            // Both key and value types must be instantiable, or no map is built and null is
            // returned.
            if (keyMapObj != null && valueMapObj != null) {
                Class mapValueClazz = valueMapObj.getClass();
                HashMap hashMap = createHashMapWithSpecificTypes(keyMapObj.getClass(), mapValueClazz);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();

                    // The type adapter handles primitive-like values; anything it can't read is
                    // treated as a nested object.
                    Object data = parseJsonValueByTypeAdapter(mapValueClazz, key, jsonObject);
                    if (data == null) {
                        data = fromJson(jsonObject.getJSONObject(key), mapValueClazz);
                        if (data == null) {
                            // One unreadable entry discards the whole map.
                            return null;
                        }
                    }
                    hashMap.put(key, data);
                }
                return hashMap;
            }
        }
        return null;
    }

    private boolean isKeyAndFieldAreAMatch(Field field, String objKey) {
        final SerializedName annotation = field.getAnnotation(SerializedName.class);
        // The annotation name is tried first, but the plain field name still matches even when an
        // annotation is present.
        if (annotation != null && annotation.value().equals(objKey)) {
            return true;
        }

        if (!(TextUtils.isEmpty(field.getName())) &&
                field.getName().equals(objKey)) {
            return true;
        }

        return false;
    }

    private void makeAttemptsToDeserializeWithDifferentObjectsTypes(JSONObject jsonObject, Object objectReference, String objKey, Field field) throws JSONException {
        // Type adapters are tried first so that simple values never reach the string-based checks
        // below.
        boolean succeeded = succeededSaveAsPrimitive(field, objKey, objectReference, jsonObject);
        if (succeeded) {
            return;
        }

        // getString turns any value, even a nested object, into text, so the leading character can
        // decide array versus object.
        final String jsonString = jsonObject.getString(objKey);
        Type fieldType = field.getGenericType();
        succeeded = succeededSaveAsArrayList(field, fieldType, jsonString, objectReference);
        if (succeeded) {
            return;
        }

        // Values that are neither primitive, array nor object, such as null, leave the field
        // untouched.
        if (jsonString.trim().startsWith("{")) {
            JSONObject jsonObjectFromString = jsonObject.getJSONObject(objKey);
            Object objectFromString = fromJson(jsonObjectFromString, fieldType);
            setDataToClassObject(field, objectReference, objectFromString);
        }
    }

    /**
     * Parse Json value by key using the type adapter.
     *
     * @param typeClazz - type of data. (PrimitiveTypes)
     * @param key - String. Key of relevant data.
     * @param jsonObject - JsonObject. Json object.
     * @return Object. The parsed object.
     */
    @Nullable
    private Object parseJsonValueByTypeAdapter(Class<?> typeClazz, String key, JSONObject jsonObject) {
        // A null key or object counts the same as "no adapter", so callers fall through to the
        // other strategies.
        if (key == null || jsonObject == null) {
            return null;
        }
        TypeAdapters.BaseTypeAdapter typeAdapter = getTypeAdapter(typeClazz);
        if (typeAdapter != null) {
            return typeAdapter.extractData(key, jsonObject);
        }
        return null;
    }

    /**
     * Sets the data to class object.
     *
     * @param field - Field. the field to set
     * @param objectReference - Object. the object holding the field
     * @param objectData - Object. the value to set
     * @return true if the value was set
     */
    private static boolean setDataToClassObject(Field field, Object objectReference, Object objectData) {
        try {
            // Accessibility is restored after the write, so each call leaves the field as it found
            // it.
            if (field.isAccessible()) {
                field.set(objectReference, objectData);
            } else {
                field.setAccessible(true);
                field.set(objectReference, objectData);
                field.setAccessible(false);
            }
            return true;
        } catch (Exception e) {
            TBLLogger.e(TAG, "Failed to set data to class object");
        }
        return false;
    }

    /**
     * Save as array list boolean.
     *
     * @param field - Field. the field to set
     * @param fieldType - Type. generic type of the field
     * @param jsonString - String. json value of the field
     * @param objectReference - Object. the object holding the field
     * @return boolean. true if the value was handled as an array
     */
    private boolean succeededSaveAsArrayList(Field field, Type fieldType, String jsonString, Object objectReference) {
        boolean success = false;
        // An empty or non-array string returns false without any logging, so the caller can try
        // the object path.
        if (jsonString.trim().startsWith("[")) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                // A field whose generic type is not parameterized throws here, and the failure is
                // only logged and reported as false.
                ArrayList arrayObj = convertArrayList(jsonArray, (ParameterizedType) fieldType);
                setDataToClassObject(field, objectReference, arrayObj);
                success = true;
            } catch (Exception e) {
                TBLLogger.e(TAG, "Failed to parse value to JSONArray error message " + e.getLocalizedMessage());
            }
        }
        return success;
    }

    private boolean succeededSaveAsPrimitive(Field field, String objKey, Object objectReference, JSONObject jsonObj) {
        // The value is extracted twice; extraction must have no side effects for this to be
        // correct.
        if (parseJsonValueByTypeAdapter(field.getType(), objKey, jsonObj) == null) {
            return false;
        } else {
            Object data = parseJsonValueByTypeAdapter(field.getType(), objKey, jsonObj);
            return setDataToClassObject(field, objectReference, data);
        }
    }

    private boolean successDeserializeJSONObjectToField(JSONObject jsonObject, Object objectReference) {
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            // Fields are fetched again on every key. If they are null, the iterator never advances
            // and the loop never ends.
            final Field[] classAllField = getAllClassFields(objectReference);
            if (classAllField == null) {
                continue;
            }
            final String objKey = iterator.next();
            try {
                final Field field = findFieldBySerializedNameOrFieldName(classAllField, objKey);
                if (field != null) {
                    makeAttemptsToDeserializeWithDifferentObjectsTypes(jsonObject, objectReference, objKey, field);
                } else {
                    // Unknown keys are kept only when the target is itself a Map, stored as
                    // strings; otherwise they are ignored.
                    if (objectReference instanceof Map) {
                        String value = jsonObject.getString(objKey);
                        ((Map) objectReference).put(objKey, value);
                    }
                }
            } catch (Exception e) {
                TBLLogger.e(TAG, "Failed parsing " + objKey);
                return false;
            }
        }
        return true;
    }


    /**
     * This method deserializes the given json to the given class type.
     *
     * @param json        the string from which the object is to be deserialized
     * @param classType     the class type of the desired object
     * @return returns deserialized object
     */
    @Nullable
    public <T> T fromJson(String json, Type classType) {
        if (json == null) {
            return null;
        }
        Object objectInstance = null;
        try {
            // A leading '[' sends the input to the list path, which needs classType to be a
            // ParameterizedType such as List<Foo>.
            if (json.trim().startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                objectInstance = convertFromJson(jsonArray, classType);

            } else {
                JSONObject jsonObject = new JSONObject(json);
                objectInstance = convertFromJson(jsonObject, classType);
            }
        } catch (Exception e) {
            TBLLogger.e(TAG, String.format("Failed to convert json to class type = %s, exception = %s", classType.toString(), e.getLocalizedMessage()));
        }
        return (T) objectInstance;
    }

    /**
     * This method deserialize the given jsonObject to the given class type.
     *
     * @param jsonObject    the JSONObject to be deserialized to class object
     * @param classType     the class type of the desired object
     * @return returns deserialized object
     */
    @Nullable
    public <T> T fromJson(JSONObject jsonObject, Type classType) {
        if (jsonObject == null) {
            return null;
        }
        return (T) convertFromJson(jsonObject, classType);
    }

    /**
     * Register type adapter.
     *
     * @param type - Type. the type the callback handles
     * @param onDeserializeConverterListener - OnDeserializeConverterCallback. called after an object of this type is deserialized
     */
    public void registerTypeAdapter(Type type, OnDeserializeConverterCallback onDeserializeConverterListener) {
        // The map is created lazily, so a converter with no adapters skips the lookup entirely.
        if (this.mCustomAdapters == null) {
            this.mCustomAdapters = new HashMap<>();
        }
        // Registering the same type again replaces the earlier callback.
        this.mCustomAdapters.put(type, onDeserializeConverterListener);
    }


    private HashMap<Type, OnDeserializeConverterCallback> mCustomAdapters;

    public interface OnDeserializeConverterCallback {
        void onDeserialize(JSONObject jsonObject, Object outputObject);
    }
}
