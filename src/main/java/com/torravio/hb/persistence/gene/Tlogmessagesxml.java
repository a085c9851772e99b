/*
 * Hibernate entity for TLOGMESSAGESXML, keyed by pk, holding two CLOB texts. The tests expect the
 * key to be the message id, the first column to be the request XML and the second to be the reply
 * XML.
 */
package com.torravio.hb.persistence.gene;

import java.sql.Clob;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TLOGMESSAGESXML")
public class Tlogmessagesxml {

	@Id
	private String pk;

	private Clob mensajeentrada;

	private Clob mensajesalida;

	public Tlogmessagesxml() {
	}

	public Tlogmessagesxml(String pPk) {
		this.pk = pPk;
	}

	public void setMensajeentrada(Clob pMensajeentrada) {
		this.mensajeentrada = pMensajeentrada;
	}

	public void setMensajesalida(Clob pMensajesalida) {
		this.mensajesalida = pMensajesalida;
	}
}
