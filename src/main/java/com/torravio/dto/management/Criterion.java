package com.torravio.dto.management;

/**
 * Criterio de consulta de una tabla.
 */
public class Criterion extends Field {

	public Criterion(String pName, Object pValue) {
		super(pName, pValue);
	}
}
