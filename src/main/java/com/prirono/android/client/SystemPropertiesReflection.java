package com.prirono.android.client;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads Android system properties through the hidden android.os.SystemProperties class.
 */
public class SystemPropertiesReflection {

	/**
	 * @return the property's value ("" when it is not set), or null when the class cannot be used
	 * @throws IllegalArgumentException when the key is not accepted
	 */
	public static String get(Context context, String key) throws IllegalArgumentException {
		try {
			Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			return (String) get.invoke(null, key);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof IllegalArgumentException) {
				throw (IllegalArgumentException) e.getCause();
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}
}
