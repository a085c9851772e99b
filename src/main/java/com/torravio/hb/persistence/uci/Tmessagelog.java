/*
 * Hibernate entity for TMESSAGELOG, with one row per message keyed by pk. Most columns copy the
 * message header, and the rest record the outcome and the elapsed time. The tests expect pk to be
 * the message id, and expect a second insert with an id already present to fail with a constraint
 * violation while leaving the row unchanged.
 */
package com.torravio.hb.persistence.uci;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TMESSAGELOG")
public class Tmessagelog {

	/**
	 * Setting the key is the caller's job; no generator is declared.
	 */
	@Id
	private String pk;

	private Timestamp freal;

	private String ccanal;

	private Integer cpersona_compania;

	private String cterminal;

	private String sesion;

	private String informacionadicional;

	private Date fcontable;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	/**
	 * The tests expect TER for a processed message, FIT after a core timeout and COM when the core
	 * never sends its reply.
	 */
	private String estado;

	private String tipomensaje;

	/**
	 * The tests expect "1" for a SIG message carrying a financial request and "0" for the other
	 * messages.
	 */
	private String financiero;

	private String archivo;

	/**
	 * The tests expect the CCUENTA table criterion here, or the account of a financial request
	 * item.
	 */
	private String ccuenta;

	/**
	 * The tests expect the CPERSONA field here when it is numeric; with "X1" they expect null.
	 */
	private Integer cpersona;

	private String cusuario;

	/**
	 * Stored with six decimal places; the tests expect a value between 0 and 60.
	 */
	@Column(scale = 6)
	private BigDecimal tiempo;

	/**
	 * Holds either the core's response code or the client's error code, such as FIT022.
	 */
	private String codigoresultado;

	private String resultado;

	public String getPk() {
		return this.pk;
	}

	public String getTipomensaje() {
		return this.tipomensaje;
	}

	public void setPk(String pPk) {
		this.pk = pPk;
	}

	public void setFreal(Timestamp pFreal) {
		this.freal = pFreal;
	}

	public void setCcanal(String pCcanal) {
		this.ccanal = pCcanal;
	}

	public void setCpersona_compania(Integer pCpersona_compania) {
		this.cpersona_compania = pCpersona_compania;
	}

	public void setCterminal(String pCterminal) {
		this.cterminal = pCterminal;
	}

	public void setSesion(String pSesion) {
		this.sesion = pSesion;
	}

	public void setInformacionadicional(String pInformacionadicional) {
		this.informacionadicional = pInformacionadicional;
	}

	public void setFcontable(Date pFcontable) {
		this.fcontable = pFcontable;
	}

	public void setCsubsistema(String pCsubsistema) {
		this.csubsistema = pCsubsistema;
	}

	public void setCtransaccion(String pCtransaccion) {
		this.ctransaccion = pCtransaccion;
	}

	public void setVersiontransaccion(String pVersiontransaccion) {
		this.versiontransaccion = pVersiontransaccion;
	}

	public void setEstado(String pEstado) {
		this.estado = pEstado;
	}

	public void setTipomensaje(String pTipomensaje) {
		this.tipomensaje = pTipomensaje;
	}

	public void setFinanciero(String pFinanciero) {
		this.financiero = pFinanciero;
	}

	public void setArchivo(String pArchivo) {
		this.archivo = pArchivo;
	}

	public void setCcuenta(String pCcuenta) {
		this.ccuenta = pCcuenta;
	}

	public void setCpersona(Integer pCpersona) {
		this.cpersona = pCpersona;
	}

	public void setCusuario(String pCusuario) {
		this.cusuario = pCusuario;
	}

	public void setTiempo(BigDecimal pTiempo) {
		this.tiempo = pTiempo;
	}

	public void setCodigoresultado(String pCodigoresultado) {
		this.codigoresultado = pCodigoresultado;
	}

	public void setResultado(String pResultado) {
		this.resultado = pResultado;
	}
}
