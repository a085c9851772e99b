/*
 * A Field used as a table search criterion; it adds no state.
 */
package com.torravio.dto.management;

public class Criterion extends Field {

	public Criterion(String pName, Object pValue) {
		super(pName, pValue);
	}
}
