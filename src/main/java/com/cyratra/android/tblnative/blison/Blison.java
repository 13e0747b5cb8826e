package com.cyratra.android.tblnative.blison;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Facade over one serializer and one deserializer, which share the same expose-exclusion setting.
 */
public class Blison
{

	private BlisonSerialize mBlisonSerialize;
	private BlisonDeserialize mBlisonDeserialize;

	public Blison()
	{
		// By default, fields without Expose are still included.
		this(false);
	}

	public Blison(@NonNull Boolean shouldExposeAnnotationExcluding)
	{
		mBlisonSerialize = new BlisonSerialize(shouldExposeAnnotationExcluding);
		mBlisonDeserialize = new BlisonDeserialize(shouldExposeAnnotationExcluding);
	}

	/**
	 * Turn JSON String to object of type T.
	 *
	 * @param jsonString json String
	 * @param classType  type to deserialize into.
	 * @param <T>        Generic type.
	 * @return model type of the given class.
	 */
	@Nullable
	public <T> T fromJson(String jsonString, Type classType)
	{
		return mBlisonDeserialize.fromJson(jsonString, classType);
	}

	/**
	 * Turn JSON object to object of type T.
	 *
	 * @param jsonObject json object
	 * @param classType  type to deserialize into.
	 * @param <T>        Generic type.
	 * @return model type of the given class.
	 */
	@Nullable
	public <T> T fromJson(JSONObject jsonObject, Type classType)
	{
		return mBlisonDeserialize.fromJson(jsonObject, classType);
	}

	/**
	 * Register type adapters to handle custom parsing for given types
	 *
	 * @param classType         type.
	 * @param deserializationCb deserialization callback for the given type.
	 */
	public void registerTypeAdapter(Type classType, BlisonDeserialize.OnDeserializeConverterCallback deserializationCb)
	{
		mBlisonDeserialize.registerTypeAdapter(classType, deserializationCb);
	}

	/**
	 * Turn Object to a JSON String.
	 *
	 * @param object object to transform to full json string (recursively).
	 * @return json String representing the given object.
	 */
	@Nullable
	public String toJson(Object object)
	{
		return mBlisonSerialize.toJson(object);
	}
}
