package com.torravio.common;

import java.sql.Clob;

import javax.sql.rowset.serial.SerialClob;

public final class BeanManager {

	/**
	 * Convierte el valor a String o a Clob con su texto; null queda null.
	 */
	public static Object convertObject(Object pValue, Class<?> pType)
			throws Exception {
		if (pValue == null) {
			return null;
		}
		// Any non-null value is reduced to its toString text, even for the Clob type.
		String text = pValue.toString();
		return Clob.class.equals(pType) ? new SerialClob(text.toCharArray())
				: text;
	}
}
