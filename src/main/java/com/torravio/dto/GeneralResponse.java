package com.torravio.dto;

import java.io.Serializable;

/**
 * Respuesta del core; el codigo "0" indica que proceso el mensaje.
 */
public class GeneralResponse implements Serializable {

	/**
	 * Both values are fixed at construction, so changing a code means setting a new response on
	 * the Detail.
	 */
	private final String code;

	private final String userMessage;

	public GeneralResponse(String pCode, String pUserMessage) {
		this.code = pCode;
		this.userMessage = pUserMessage;
	}

	public String getCode() {
		return this.code;
	}

	public String getUserMessage() {
		return this.userMessage;
	}
}
