/*
 * Serializable group of criteria; callers add to the live list that getCriteria returns.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Table implements Serializable {

	private final List<Criterion> criteria = new ArrayList<>();

	public List<Criterion> getCriteria() {
		return this.criteria;
	}
}
