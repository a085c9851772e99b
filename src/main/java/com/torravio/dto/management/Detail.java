/*
 * Serializable message sent to the core, made of header values, named fields, tables of criteria,
 * an optional financial request and the core's response. Callers fill it through setters and by
 * adding to the live lists that getFields and getTables return. toErrorXml flattens the header,
 * fields, criteria and response into escaped XML text. cloneMe copies the whole graph by
 * serializing it, so every field value must itself be serializable.
 */
package com.torravio.dto.management;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.financial.FinancialRequest;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.util.SerializationHelper;

/**
 * Mensaje que se envia al core: cabecera, campos, tablas y respuesta.
 */
public class Detail implements Serializable {
	/**
	 * Header values; the tests look up both log tables with messageId as the key. Any of these may
	 * stay null, and toErrorXml then writes an empty element.
	 */
	private String messageId;
	private String channel;
	private Integer company;
	private String terminal;
	private String sessionid;
	private String user;
	private String type;
	private String subsystem;
	private String transaction;
	private String version;
	private String file;
	private Date accountingDate;
	/**
	 * Set on the message by whoever answers it; the core server in stubs fills it with code "0"
	 * before sending the message back.
	 */
	private GeneralResponse response;

	/**
	 * Kept in insertion order, and duplicate names are allowed; lookups below take the first
	 * match.
	 */
	private final List<Field> fields = new ArrayList<>();

	private final List<Table> tables = new ArrayList<>();

	/**
	 * Not included in toErrorXml output.
	 */
	private FinancialRequest financialRequest;

	public String getMessageId() {
		return this.messageId;
	}

	public void setMessageId(String pMessageId) {
		this.messageId = pMessageId;
	}

	public String getChannel() {
		return this.channel;
	}

	public void setChannel(String pChannel) {
		this.channel = pChannel;
	}

	public Integer getCompany() {
		return this.company;
	}

	public void setCompany(Integer pCompany) {
		this.company = pCompany;
	}

	public String getTerminal() {
		return this.terminal;
	}

	public void setTerminal(String pTerminal) {
		this.terminal = pTerminal;
	}

	public String getSessionid() {
		return this.sessionid;
	}

	public void setSessionid(String pSessionid) {
		this.sessionid = pSessionid;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String pUser) {
		this.user = pUser;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String pType) {
		this.type = pType;
	}

	public String getSubsystem() {
		return this.subsystem;
	}

	public void setSubsystem(String pSubsystem) {
		this.subsystem = pSubsystem;
	}

	public String getTransaction() {
		return this.transaction;
	}

	public void setTransaction(String pTransaction) {
		this.transaction = pTransaction;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String pVersion) {
		this.version = pVersion;
	}

	public String getFile() {
		return this.file;
	}

	public void setFile(String pFile) {
		this.file = pFile;
	}

	public Date getAccountingDate() {
		return this.accountingDate;
	}

	public void setAccountingDate(Date pAccountingDate) {
		this.accountingDate = pAccountingDate;
	}

	public GeneralResponse getResponse() {
		return this.response;
	}

	public void setResponse(GeneralResponse pResponse) {
		this.response = pResponse;
	}

	public List<Field> getFields() {
		return this.fields;
	}

	public List<Table> getTables() {
		return this.tables;
	}

	/**
	 * Entrega el campo con el nombre indicado; si no existe lo agrega vacio.
	 */
	public Field findFieldByNameCreate(String pName) {
		// Linear scan that returns the first field whose name equals pName.
		for (Field field : this.fields) {
			if (field.getName().equals(pName)) {
				return field;
			}
		}
		// When no field matches, it appends a field with a null value. A second call with the same
		// name then finds and returns that same field.
		Field field = new Field(pName, null);
		this.fields.add(field);
		return field;
	}

	public void removeField(String pName) {
		// Removes every field with that name, not just the first.
		this.fields.removeIf(field -> field.getName().equals(pName));
	}

	public void setFinancialRequest(FinancialRequest pFinancialRequest) {
		this.financialRequest = pFinancialRequest;
	}

	public boolean hasFinancialRequest() {
		return this.financialRequest != null;
	}

	public FinancialRequest toFinancialRequest() {
		return this.financialRequest;
	}

	/**
	 * Entrega todo el mensaje como texto XML.
	 */
	public String toErrorXml() {
		// Name and value pairs in a flat array; the loop below reads them two at a time, so the
		// array's length must stay even.
		Object[] header = { "messageId", this.messageId, "channel",
				this.channel, "company", this.company, "terminal", this.terminal,
				"sessionid", this.sessionid, "user", this.user, "type",
				this.type, "subsystem", this.subsystem, "transaction",
				this.transaction, "version", this.version, "file", this.file,
				"accountingDate", this.accountingDate };
		StringBuilder xml = new StringBuilder("<detail>");
		for (int i = 0; i < header.length; i += 2) {
			// Each header becomes an element like <header name="user">USUARIO</header>.
			append(xml, "header", (String) header[i], header[i + 1]);
		}
		for (Field field : this.fields) {
			append(xml, "field", field.getName(), field.getValue());
		}
		for (Table table : this.tables) {
			xml.append("<table>");
			for (Criterion criterion : table.getCriteria()) {
				append(xml, "criterion", criterion.getName(),
						criterion.getValue());
			}
			xml.append("</table>");
		}
		// The response is written as <response name="code">userMessage</response>, so its code
		// sits in the name attribute.
		if (this.response != null) {
			append(xml, "response", this.response.getCode(),
					this.response.getUserMessage());
		}
		return xml.append("</detail>").toString();
	}

	private static void append(StringBuilder pXml, String pTag, String pName,
			Object pValue) {
		pXml.append('<').append(pTag).append(" name=\"").append(escape(pName))
				.append("\">").append(escape(pValue)).append("</")
				.append(pTag).append('>');
	}

	private static String escape(Object pValue) {
		// The ampersand is replaced first so that the entities added afterwards are not escaped
		// again; for example "a<b&c" becomes "a&lt;b&amp;c".
		return pValue == null ? "" : pValue.toString().replace("&", "&amp;")
				.replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	/**
	 * Entrega una copia profunda del mensaje.
	 */
	public Detail cloneMe() {
		// A deep copy made through Java serialization. It fails if any field value or nested
		// object is not serializable.
		return (Detail) SerializationHelper.clone(this);
	}
}
