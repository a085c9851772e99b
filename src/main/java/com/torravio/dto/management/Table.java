package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tabla de un mensaje con sus criterios.
 */
public class Table implements Serializable {

	private final List<Criterion> criteria = new ArrayList<Criterion>();

	public List<Criterion> getCriteria() {
		return this.criteria;
	}
}
