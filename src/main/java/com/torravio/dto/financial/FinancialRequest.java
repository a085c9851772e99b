/*
 * Serializable holder of item requests; callers fill it by adding to the live list that getItems
 * returns.
 */
package com.torravio.dto.financial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FinancialRequest implements Serializable {

	private final List<ItemRequest> items = new ArrayList<>();

	public List<ItemRequest> getItems() {
		return this.items;
	}
}
