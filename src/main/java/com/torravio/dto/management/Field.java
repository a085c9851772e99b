/*
 * Immutable serializable name and value pair; the value may be any object, including null.
 */
package com.torravio.dto.management;

import java.io.Serializable;

public class Field implements Serializable {

	private final String name;

	private final Object value;

	public Field(String pName, Object pValue) {
		this.name = pName;
		this.value = pValue;
	}

	public String getName() {
		return this.name;
	}

	public Object getValue() {
		return this.value;
	}

	public String getStringValue() {
		// Gives null for a null value instead of the text "null".
		return this.value == null ? null : this.value.toString();
	}
}
