/*
 * Immutable serializable item carrying one account number, which may be null.
 */
package com.torravio.dto.financial;

import java.io.Serializable;

public class ItemRequest implements Serializable {

	private final String account;

	public ItemRequest(String pAccount) {
		this.account = pAccount;
	}

	public String getAccount() {
		return this.account;
	}
}
