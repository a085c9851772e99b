/*
 * Application exception that carries an error code beside its message, so callers can branch on
 * the code.
 */
package com.torravio.common.exception;

import java.text.MessageFormat;

/**
 * Excepcion de la aplicacion con su codigo de error.
 */
public class TorravioException extends Exception {

	private final String code;

	public TorravioException(String pCode, String pMessage, Throwable pCause) {
		super(pMessage, pCause);
		this.code = pCode;
	}

	public TorravioException(String pCode, String pMessage, Object[] pParams) {
		// MessageFormat fills placeholders from pParams, so "Error {0}" with ["X"] becomes "Error
		// X"; this constructor sets no cause.
		super(MessageFormat.format(pMessage, pParams));
		this.code = pCode;
	}

	public String getCode() {
		return this.code;
	}
}
