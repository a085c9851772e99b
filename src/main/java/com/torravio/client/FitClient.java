package com.torravio.client;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Tlogmessagesxml;
import com.torravio.hb.persistence.uci.Tmessagelog;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.sql.Clob;
import java.sql.Date;

import org.apache.log4j.Logger;
import org.hibernate.exception.ConstraintViolationException;

/**
 * Se encarga de realizar la comunicacion con el CORE TORRAVIO.
 */
public class FitClient {

	private static final Logger LOGGER = TorravioLogger.getLogger();

	/**
	 * Mensaje de error de timeout
	 */
	private static final String TIMEOUT_MESSAGE = "Timeout en el procesamiento de la transaccion en FIT-BANK";

	/**
	 * Codigo de alerta en el LOG.
	 */
	private static final String CODE = "FIT022";

	/**
	 * IP del servidor del servidor.
	 */
	private String ip;

	/**
	 * Puerto del socket.
	 */
	private int port;

	/**
	 * Tiempo estimado de procesamiento de mensajes.
	 */
	private int timeout;

	/**
	 * Socket que comunica con el servidor.
	 */
	private Socket client = null;

	private InputStream in = null;

	private OutputStream out = null;

	/**
	 * Objeto para escribir objetos serializables al servidor.
	 */
	private ObjectOutputStream oout = null;

	/**
	 * Log donde se guarda el detalle de procesamiento.
	 */
	private Tmessagelog messageLog;

	/**
	 * Fecha de inicio de la transaccion.
	 */
	private double init = System.currentTimeMillis();

	/**
	 * Bandera que indicar&aacute; si debe registrar el XML de entrada y salida.
	 */
	private String registerXML = "0";

	/**
	 * Construye un Cliente Fit atomico.
	 * 
	 * @param pIP
	 *            IP del servidor.
	 * @param pPort
	 *            Puerto de comunicacion.
	 * @param pTimeout
	 *            Tiempo estimado de procesamiento.
	 * @param pRegisterXML
	 *            Bandera de registro del XML de entrada y salida.
	 */
	public FitClient(String pIP, int pPort, int pTimeout, String pRegisterXML) {
		this.ip = pIP;
		this.port = pPort;
		this.timeout = pTimeout;
		this.registerXML = pRegisterXML;
	}

	/**
	 * Cierra la comunicacion del cliente con el servidor
	 */
	private void close() {
		// This final update records the elapsed time and state. Its failure is only logged, so the
		// streams and socket still close.
		try {
			this.saveMessageLog(false);
		} catch (Exception e) {
			LOGGER.error(e);
		}
		Helper.closeSession();
		if (this.out != null) {
			try {
				this.out.close();
			} catch (Exception e) {
				LOGGER.warn(e.getMessage());
			}
		}
		if (this.in != null) {
			try {
				this.in.close();
			} catch (Exception e) {
				LOGGER.warn(e.getMessage());
			}
		}
		if (this.client != null) {
			try {
				this.client.close();
			} catch (Exception e) {
				LOGGER.warn(e.getMessage());
			}
		}
	}

	/**
	 * Intenta abrir la comunicacion con el servidor.
	 * 
	 * @throws Exception
	 *             Si no se pudo abrir la comunicacion con el servidor.
	 */
	private void connect() throws Exception {
		try {
			this.client = new Socket(this.ip, this.port);
			// With linger enabled at 0 seconds, closing the socket drops unsent data and resets
			// the connection instead of waiting.
			this.client.setSoLinger(true, 0);
			// Read timeout for the first exchange is timeout * 600 ms. For example, a timeout of
			// 10 gives 6000 ms.
			this.client.setSoTimeout(this.timeout * 6 * 100);
			this.in = this.client.getInputStream();
			this.out = this.client.getOutputStream();
			this.oout = new ObjectOutputStream(this.out);
		} catch (Exception e) {
			throw new TorravioException("CON001",
					"Error al comunicar con el core de FIT BANK", e);
		}
	}

	/**
	 * Obtiene el valor de un criterio de la tabla cuyo nombre contiene el
	 * texto indicado.
	 * 
	 * @param pTable
	 *            Tabla donde se buscan los criterios.
	 * @param pName
	 *            Texto que debe contener el nombre del criterio.
	 * @return Valor encontrado o null.
	 * @throws Exception
	 *             Si no pudo encontrar el resultado.
	 */
	private String getCriteriaValue(Table pTable, String pName) throws Exception {
		String value = null;
		for (Criterion cri : pTable.getCriteria()) {
			String name = cri.getName().toUpperCase();
			// Matching is a substring test on the upper-cased name, so pName must be upper case.
			// Empty values do not stop the scan, so the last matching value can be "".
			if (name.indexOf(pName) > -1) {
				value = (String) cri.getValue();
				if (value != null && value.compareTo("") != 0) {
					break;
				}
			}
		}
		return value;
	}

	private String getValue(Detail pDetail, String pName) throws Exception {
		String value = null;
		for (Field f : pDetail.getFields()) {
			String name = f.getName().toUpperCase();
			if (name.indexOf(pName) > -1) {
				value = (String) f.getValue();
				if (value != null && value.compareTo("") != 0) {
					break;
				}
			}
		}
		// Tables are searched only when the fields gave null. A "" found among the fields skips
		// them.
		for (Table table : pDetail.getTables()) {
			if (value != null) {
				break;
			}
			value = this.getCriteriaValue(table, pName);
		}
		return value;
	}

	private void prepareMessageLog(Detail pDetail) throws Exception {

		this.messageLog = new Tmessagelog();
		this.messageLog.setPk(pDetail.getMessageId());
		this.messageLog.setFreal(ApplicationDates.getDBTimestamp());
		this.messageLog.setCcanal(pDetail.getChannel());
		this.messageLog.setCpersona_compania(pDetail.getCompany());
		this.messageLog.setCterminal(pDetail.getTerminal());
		this.messageLog.setSesion(pDetail.getSessionid());
		Object identificacionbpm = pDetail.findFieldByNameCreate(
				"_INFORMACIONADICIONAL_").getValue();
		if (identificacionbpm != null) {
			this.messageLog.setInformacionadicional((String) BeanManager
					.convertObject(identificacionbpm, String.class));
		} else {
			// When the value is null the field is removed again, so the request does not carry it.
			pDetail.removeField("_INFORMACIONADICIONAL_");
		}
		if (pDetail.getType().compareTo("SIG") == 0
				&& pDetail.getAccountingDate() == null) {
			this.messageLog.setFcontable(new Date(ApplicationDates.getDBDate()
					.getTime()));
		} else {
			this.messageLog.setFcontable(pDetail.getAccountingDate());
		}
		this.messageLog.setCsubsistema(pDetail.getSubsystem());
		this.messageLog.setCtransaccion(pDetail.getTransaction());
		this.messageLog.setVersiontransaccion(pDetail.getVersion());
		this.messageLog.setEstado(FitStatesTypes.FIT.name());
		this.messageLog.setTipomensaje(pDetail.getType());
		this.messageLog.setFinanciero(pDetail.hasFinancialRequest() ? "1" : "0");
		this.messageLog.setArchivo(pDetail.getFile());
		this.prepareFinancialMessageLog(pDetail);
		// For subsystem 03, transactions 7002 and 7003 overwrite the additional information set
		// above.
		if (pDetail.getSubsystem().compareTo("03") == 0) {
			if (pDetail.getTransaction().compareTo("7002") == 0) {
				this.messageLog.setInformacionadicional(""
						+ pDetail.findFieldByNameCreate("SUBSYSTEM")
								.getStringValue()
						+ "/"
						+ pDetail.findFieldByNameCreate("TRANSACTION")
								.getStringValue()
						+ "/"
						+ pDetail.findFieldByNameCreate("VERSION")
								.getStringValue());
			}
			if (pDetail.getTransaction().compareTo("7003") == 0) {
				this.messageLog.setInformacionadicional(""
						+ pDetail.findFieldByNameCreate("NAME")
								.getStringValue());
			}
		}
		this.messageLog.setCusuario(pDetail.getUser());
		// The log row is inserted before anything is sent, so a failed insert stops the send.
		this.saveMessageLog(true);
	}

	/**
	 * Completa la cuenta (y la persona en mensajes no financieros) del log.
	 */
	private void prepareFinancialMessageLog(Detail pDetail) throws Exception {
		if (pDetail.hasFinancialRequest()) {
			FinancialRequest fr = pDetail.toFinancialRequest();
			// Only the first item with an account is used.
			for (ItemRequest ir : fr.getItems()) {
				if (ir.getAccount() != null) {
					this.messageLog.setCcuenta(ir.getAccount());
					break;
				}
			}
		} else {
			this.messageLog.setCcuenta(this.getValue(pDetail, "CUENTA"));
			try {
				// A missing or non-numeric CPERSONA leaves the person unset.
				this.messageLog.setCpersona(Integer.parseInt(this.getValue(
						pDetail, "CPERSONA")));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Guarda en el log.
	 * 
	 * @param pCreate
	 *            Es create?.
	 * @throws Exception
	 *             Cuando no se pudo guardar el log.
	 */
	private void saveMessageLog(boolean pCreate) throws Exception {
		try {
			Helper.beginTransaction();
			// The elapsed time is measured from when this client was built, not from this call.
			// For example, 1234 ms is stored as 1.234000 seconds, with scale 6 and HALF_EVEN
			// rounding.
			double time = (System.currentTimeMillis() - this.init) / 1000;
			BigDecimal bTime = new BigDecimal(time);
			bTime = bTime.setScale(6, RoundingMode.HALF_EVEN);
			this.messageLog.setTiempo(bTime);
			if (pCreate) {
				Helper.save(this.messageLog);
			} else {
				// At the final update, SIG messages always take the current database date as their
				// accounting date.
				if (this.messageLog.getTipomensaje().compareTo("SIG") == 0) {
					this.messageLog.setFcontable(ApplicationDates.getDBDate());
				}
				Helper.saveOrUpdate(this.messageLog);
			}
			Helper.commitTransaction();
		} catch (Exception e) {
			try {
				Helper.rollbackTransaction();
			} catch (Exception ex) {
			}
			LOGGER.error("No se pudo almacenar la referencia al Mensaje "
					+ this.messageLog);
			LOGGER.error(e);
			if (pCreate) {
				// El log que no se pudo crear no se vuelve a guardar al cerrar.
				Tmessagelog refused = this.messageLog;
				this.messageLog = null;
				if (e instanceof ConstraintViolationException) {
					ConstraintViolationException cve = (ConstraintViolationException) e;
					// A constraint violation with vendor error code 1 is reported as FIT001,
					// meaning the message id was already processed. Any other failure is rethrown
					// unchanged.
					if (cve.getErrorCode() == 1) {
						throw new TorravioException("FIT001",
								"TRANSACCION FIT {0} YA PROCESADA.",
								new Object[] { refused.getPk(), e, null });
					}
				}
				throw e;
			}
		}
	}

	/**
	 * Registra el XML de entrada y salida segun la bandera registerXML.
	 */
	private void registerMessages(Detail pRequest, Detail pResponse)
			throws Exception {
		try {
			boolean register = (this.registerXML != null && this.registerXML
					.compareTo("0") != 0);
			// Nothing is stored when the flag is null or "0", or for FRM messages.
			if (!register || pRequest.getType().compareTo("FRM") == 0) {
				return;
			}
			Helper.beginTransaction();
			Tlogmessagesxml mxml;
			try {
				mxml = (Tlogmessagesxml) Helper.getBean(
						Tlogmessagesxml.class, pRequest.getMessageId());
				if (mxml == null) {
					throw new Exception();
				}
			} catch (Exception e) {
				LOGGER.warn("Excepci\u00f3n desconocida!", e);
				mxml = new Tlogmessagesxml(pRequest.getMessageId());
			}
			// With a flag other than "1", successful responses (code "0") are not stored. Only
			// failures are kept.
			if (pResponse.getResponse().getCode().compareTo("0") == 0
					&& this.registerXML.compareTo("1") != 0) {
				Helper.rollbackTransaction();
				return;
			}

			mxml.setMensajeentrada((Clob) BeanManager.convertObject(
					pRequest.toErrorXml(), Clob.class));
			mxml.setMensajesalida((Clob) BeanManager.convertObject(
					pResponse.toErrorXml(), Clob.class));

			Helper.saveOrUpdate(mxml);
			Helper.commitTransaction();

		} catch (Exception e) {
			LOGGER.error(e);
			Helper.rollbackTransaction();
		}
	}

	/**
	 * Envia un mensaje serializalbe al servidor y espera su respuesta en modo
	 * serializable.
	 * 
	 * @param pDetail
	 *            Mensaje Serializable
	 * @return Respuesta del servidor (con el detalle).
	 * @throws Exception
	 *             Cuando se excedio el tiempo estimado de espera.
	 */
	public Detail sendSerializable(Detail pDetail) throws Exception {
		// This session is opened on every call and closed in close().
		Helper.setSession(HbSession.getInstance().openSession());
		// The copy keeps the request as built, before any response is set on it, for the XML
		// register.
		Detail origin = pDetail.cloneMe();
		Detail response = pDetail;
		try {
			this.connect();
			this.prepareMessageLog(pDetail);
			ObjectInputStream oin;
			// Envia el mensaje serializado.
			try {
				this.oout.writeObject(pDetail);
				this.oout.flush();
				// The ObjectInputStream constructor blocks until it reads the server's stream
				// header. It is built only after the request is flushed, so that wait also falls
				// under the first timeout.
				oin = new ObjectInputStream(this.in);
				// The first object read is the server's receipt, and its content is discarded. The
				// order is: send the Detail, read the receipt, send "OK", read the response
				// Detail, send "OK".
				oin.readObject();
			} catch (SocketTimeoutException e) {
				LOGGER.error(e);
				this.messageLog.setCodigoresultado(FitClient.CODE);
				this.messageLog.setResultado(FitClient.TIMEOUT_MESSAGE);
				response.setResponse(new GeneralResponse(FitClient.CODE,
						FitClient.TIMEOUT_MESSAGE));
				this.registerMessages(origin, response);
				throw new TorravioException(FitClient.CODE,
						FitClient.TIMEOUT_MESSAGE, e);
			}
			try {
				this.messageLog.setEstado(FitStatesTypes.COM.name());
				// Confirma la recepcion al servidor.
				this.oout.writeObject("OK");
				this.oout.flush();
				// Recibe el mensaje serializado.
				this.client
						.setSoTimeout(this.timeout * 4 * 100);
				// This read uses the shorter limit set just above: timeout * 400 ms. For example,
				// a timeout of 10 gives 4000 ms.
				response = (Detail) oin.readObject();
				this.registerMessages(origin, response);
				this.messageLog.setCodigoresultado(response.getResponse()
						.getCode());
				this.messageLog.setResultado(response.getResponse()
						.getUserMessage());
			} catch (SocketTimeoutException e) {
				LOGGER.error(e);
				this.messageLog.setCodigoresultado("CON003");
				this.messageLog.setResultado(FitClient.TIMEOUT_MESSAGE);
				// The log gets CON003, but the returned response carries FIT022.
				response.setResponse(new GeneralResponse(FitClient.CODE,
						FitClient.TIMEOUT_MESSAGE));
				this.registerMessages(origin, response);
				throw new TorravioException("CON003", FitClient.TIMEOUT_MESSAGE,
						e);
			}
			this.oout.writeObject("OK");
			this.oout.flush();
			this.messageLog.setEstado(FitStatesTypes.TER.name());
		} catch (Exception e) {
			LOGGER.error(e);
			pDetail.setResponse(new GeneralResponse("IO-0000", e.getMessage()));
			this.registerMessages(origin, pDetail);
			throw e;
		} finally {
			this.close();
		}
		return response;
	}

}
