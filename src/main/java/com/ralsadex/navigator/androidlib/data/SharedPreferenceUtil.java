package com.ralsadex.navigator.androidlib.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * tool used for setting data for shared preference by types
 * 
 * 
 */
public class SharedPreferenceUtil {
	/**
	 * Pairs the suffix shared by a SharedPreferences getter and its Editor setter with the
	 * parameter type those methods declare.
	 */
	private static class MethodEntity {
		final String nameSuffix;
		final Class<?> paramType;

		public MethodEntity(String nameSuffix, Class<?> paramType) {
			this.nameSuffix = nameSuffix;
			this.paramType = paramType;
		}

		private String obtainGetMethodName() {
			return "get" + nameSuffix;
		}

		private String obtainPutMethodName() {
			return "put" + nameSuffix;
		}
	}

	/**
	 * Keyed by wrapper classes because value.getClass() on an argument is always the wrapper, e.g.
	 * Integer for 5. The entity then names the primitive int that getMethod needs.
	 */
	private static final HashMap<Class<?>, SharedPreferenceUtil.MethodEntity> methodMap;

	static {
		methodMap = new HashMap<Class<?>, SharedPreferenceUtil.MethodEntity>();
		methodMap.put(Boolean.class, new MethodEntity("Boolean", boolean.class));
		methodMap.put(Float.class, new MethodEntity("Float", float.class));
		// Integer maps to getInt and putInt, not getInteger.
		methodMap.put(Integer.class, new MethodEntity("Int", int.class));
		methodMap.put(Long.class, new MethodEntity("Long", long.class));
		methodMap.put(String.class, new MethodEntity("String", String.class));
	}

	/**
	 * get data from shared preference<br>
	 * you can specify a <code>sharedPrefName</code> to describer which
	 * {@link SharedPreferences} to use
	 * 
	 * @param context
	 * @param sharedPrefName
	 *            the name to describer which {@link SharedPreferences} to read
	 * @param key
	 * @param def
	 *            <code>def</code> can be <code>null</code>, then
	 *            <code>String</code> value method will be invoked
	 * @return the real value
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Context context, String sharedPrefName, String key,
			T def) {
		MethodEntity entity = getMethodEntityByValue(def);
		return (T) get(context, sharedPrefName, key, def, entity);
	}

	/**
	 * put data to shared preference<br>
	 * you can specify a <code>sharedPrefName</code> to describer which
	 * {@link SharedPreferences} to use
	 * 
	 * @param context
	 * @param sharedPrefName
	 *            the name to describer which {@link SharedPreferences} to read
	 * @param key
	 * @param value
	 */
	public static void put(Context context, String sharedPrefName, String key,
			Object value) {
		MethodEntity entity = getMethodEntityByValue(value);
		put(context, sharedPrefName, key, value, entity);
	}

	/**
	 * get data from shared preference
	 * 
	 * @param context
	 * @param key
	 * @param def
	 *            <code>def</code> can be <code>null</code>, then
	 *            <code>String</code> value method will be invoked
	 * @return the real value
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Context context, String key, T def) {
		MethodEntity entity = getMethodEntityByValue(def);
		// The package name is used as the preference file name.
		return (T) get(context, context.getPackageName(), key, def, entity);
	}

	/**
	 * put data to shared preference
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void put(Context context, String key, Object value) {
		MethodEntity entity = getMethodEntityByValue(value);
		put(context, context.getPackageName(), key, value, entity);
	}

	private static MethodEntity getMethodEntityByValue(Object value) {
		MethodEntity result = null;
		// A null value has no type to look up, so it is treated as a String.
		if (value == null) {
			result = methodMap.get(String.class);
		} else {
			result = methodMap.get(value.getClass());
			if (result == null) {
				// Any other type, such as Double or a Set, is rejected before any preference file
				// is opened.
				throw new UnsupportedOperationException(
						value.getClass().getName() + " is not supported");
			}
		}
		return result;
	}

	private static void put(Context context, String sharedPrefName, String key,
			Object value, MethodEntity entity) {
		SharedPreferences sp = context.getSharedPreferences(sharedPrefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		try {
			String methodName = entity.obtainPutMethodName();
			Class<?>[] paramTypes = new Class[] { String.class,
					entity.paramType };
			Object[] params = new Object[] { key, value };
			// getMethod needs the exact declared parameter types, so the primitive type from the
			// entity is used. invoke unboxes the wrapper value.
			Method method = SharedPreferences.Editor.class.getMethod(
					methodName, paramTypes);
			method.invoke(editor, params);
		} catch (Exception e) {
			// Reflection failures are only logged. The commit below still runs and writes nothing
			// new.
			e.printStackTrace();
		}
		// commit writes synchronously before returning.
		editor.commit();
	}

	private static <T> T get(Context context, String sharedPrefName, String key,
			T def, MethodEntity entity) {
		SharedPreferences sp = context.getSharedPreferences(sharedPrefName,
				Context.MODE_PRIVATE);
		// Stays null if the reflective call fails, even when def was given.
		T result = null;
		try {
			String methodName = entity.obtainGetMethodName();
			Class<?>[] paramTypes = new Class[] { String.class, entity.paramType };
			// When def is null this calls getString(key, null), so a missing key yields null.
			Object[] params = new Object[] { key, def };
			Method method = SharedPreferences.class.getMethod(methodName,
					paramTypes);
			@SuppressWarnings("unchecked")
			T temp = (T) method.invoke(sp, params);
			result = temp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
