/*
 * Shared reflection helpers for the serializer and deserializer: deciding which fields take part,
 * listing a class's fields, creating instances from a Type, and looking up built-in type adapters.
 * The reflection helper and the adapter table are created lazily on first use and kept for the
 * converter's life.
 */
package com.cyratra.android.tblnative.blison;

import androidx.annotation.Nullable;

import com.cyratra.android.utils.TBLLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseBlisonConverter
{
	private static final String TAG = BaseBlisonConverter.class.getSimpleName();
	private ReflectionUtils mReflectionUtils;
	private HashMap<Type, TypeAdapters.BaseTypeAdapter> mTypeAdapters;
	private boolean mShouldExcludeWithoutExposeFields;

	public BaseBlisonConverter(boolean shouldExcludeWithoutExposeFields)
	{
		mShouldExcludeWithoutExposeFields = shouldExcludeWithoutExposeFields;
	}

	private String getClassName(Type classType)
	{
		String className = classType.toString();
		// Type.toString of a class adds the 6-character prefix "class ", so "class com.a.B"
		// becomes "com.a.B" for Class.forName.
		if (className.startsWith("class "))
		{
			className = className.substring(6);
		}
		return className;
	}

	private void initReflectionUtils()
	{
		if (mReflectionUtils == null)
		{
			mReflectionUtils = new ReflectionUtils();
		}
	}

	private void initTypeAdapters()
	{
		mTypeAdapters = TypeAdapters.init();
	}

	/**
	 * The class arguments are not read; they only bind T and R for the caller.
	 */
	protected <T, R> HashMap<T, R> createHashMapWithSpecificTypes(Class<T> classKeyType, Class<R> classValueType)
	{
		return new HashMap<>();
	}

	/**
	 * Creates a new list typed by the given class.
	 *
	 * @param t   maintain the generic type.
	 * @param <T> generic parameter for the function.
	 * @return new list with the given type.
	 */
	protected <T> ArrayList<T> createListOfType(Class<T> t)
	{
		return new ArrayList<>();
	}

	protected boolean fieldAllowedForSerializeOrDeserialize(Field field)
	{
		boolean isEligibleForSerialization = !(Modifier.isTransient(field.getModifiers()));
		if (mShouldExcludeWithoutExposeFields && isEligibleForSerialization)
		{
			isEligibleForSerialization = field.getAnnotation(Expose.class) != null;
		}

		return isEligibleForSerialization;
	}

	protected Field[] getAllClassFields(Object object)
	{
		initReflectionUtils();
		return mReflectionUtils.getAllClassFields(object);
	}

	/**
	 * Get A class instance (default constructor) through class type.
	 *
	 * @param classType class type to extract information from.
	 * @return new instance of the given class type.
	 */
	@Nullable
	protected Object getClassInstanceWithAccessibilityByType(Type classType)
	{
		// First tries the declared no-argument constructor, of any visibility. If it is absent or
		// any step throws, and the class itself resolved, it falls back to the reflection helper's
		// allocator; null comes back when both fail or the class name does not resolve.
		Object classInstance = null;
		Class calledClass = null;
		Throwable error = null;

		try
		{
			calledClass = Class.forName(getClassName(classType));
			Constructor<?> defaultConstructor = null;
			try
			{
				defaultConstructor = calledClass.getDeclaredConstructor();
			}
			catch (NoSuchMethodException e)
			{
				TBLLogger.e(TAG, String.format("Default constructor is missing for classType - %s. exception - %s. please provide it for better work flow", classType, e));
			}

			if (defaultConstructor != null)
			{
				if (defaultConstructor.isAccessible())
				{
					classInstance = defaultConstructor.newInstance();
				}
				else
				{
					// Opens a non-public constructor for this call only and closes it again; if
					// newInstance throws, the reset is skipped and the error is handled below.
					defaultConstructor.setAccessible(true);
					classInstance = defaultConstructor.newInstance();
					defaultConstructor.setAccessible(false);
				}
			}
		}
		catch (Throwable t)
		{
			error = t;
		}


		if (classInstance == null)
		{
			if (error != null)
			{
				TBLLogger.e(TAG, String.format("Failed creating class instance classType: %s, Can't find Constructor. exception - %s", classType, error));
			}

			try
			{
				initReflectionUtils();
				if (calledClass != null)
				{
					classInstance = mReflectionUtils.newUnsafeAllocator(calledClass);
				}
				else
				{
					TBLLogger.e(TAG, "outerClass is null");
				}
			}
			catch (Exception e)
			{
				TBLLogger.e(TAG, String.format("Unable to invoke no-args constructor for %s. exception - %s", classType, e));
			}

		}

		return classInstance;
	}

	@Nullable
	protected TypeAdapters.BaseTypeAdapter getTypeAdapter(Class<?> cls)
	{
		TypeAdapters.BaseTypeAdapter ret = null;
		if (mTypeAdapters == null)
		{
			initTypeAdapters();
		}

		// Returns null both for an unknown class and for a key mapped to null.
		if (mTypeAdapters.containsKey(cls) && mTypeAdapters.get(cls) != null)
		{
			ret = mTypeAdapters.get(cls);
		}

		return ret;
	}
}
