/*
 * Integration tests that send messages through FitClient to the core server in stubs, run on a
 * daemon thread. They then read the logging tables through plain JDBC against a local MariaDB
 * database. Each message gets a fresh id from detail(), and row() fetches that id's row from
 * TMESSAGELOG or TLOGMESSAGESXML, so assertions compare whole rows as one string. The fourth
 * FitClient argument, pFlag, changes which tables the tests expect to be written.
 */
package com.torravio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.stubs.CoreServer;

import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;

import org.hibernate.exception.ConstraintViolationException;
import org.junit.BeforeClass;
import org.junit.Test;

public class FitClientTest {

	/**
	 * The last two columns are comparisons that come back as 1 when true. This checks that freal
	 * is recent and tiempo is in range without depending on their exact values.
	 */
	private static final String LOG = "SELECT estado, codigoresultado, resultado,"
			+ " ccanal, cpersona_compania, cterminal, sesion, csubsistema,"
			+ " ctransaccion, versiontransaccion, tipomensaje, archivo, cusuario,"
			+ " financiero, ccuenta, cpersona, informacionadicional, fcontable,"
			+ " freal > NOW() - INTERVAL 1 MINUTE, tiempo BETWEEN 0 AND 60"
			+ " FROM TMESSAGELOG WHERE pk = ?";

	private static final String XML = "SELECT mensajeentrada, mensajesalida"
			+ " FROM TLOGMESSAGESXML WHERE pk = ?";

	private static int port;

	@BeforeClass
	public static void startCore() throws Exception {
		// Port 0 lets the system pick a free port. The socket is bound before the thread starts,
		// so early connections wait in the backlog.
		ServerSocket server = new ServerSocket(0);
		port = server.getLocalPort();
		Thread core = new Thread(() -> CoreServer.serve(server));
		// Daemon, so the endless serve loop does not keep the JVM alive after the tests finish.
		core.setDaemon(true);
		core.start();
	}

	private static Detail detail(String pType, String pSubsystem,
			String pTransaction, Object... pFields) {
		Detail detail = new Detail();
		// Type plus nanoTime gives each call its own id, so rows from earlier runs do not collide.
		detail.setMessageId(pType + System.nanoTime());
		detail.setChannel("PC");
		detail.setCompany(2);
		detail.setTerminal("T1");
		detail.setSessionid("S1");
		detail.setUser("USUARIO");
		detail.setType(pType);
		detail.setSubsystem(pSubsystem);
		detail.setTransaction(pTransaction);
		detail.setVersion("01");
		// pFields is read as name and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pFields.length; i += 2) {
			detail.getFields().add(new Field((String) pFields[i], pFields[i + 1]));
		}
		return detail;
	}

	/** Columnas de la fila del id separadas por "|", o null sin fila. */
	private static String row(String pSql, Detail pDetail) throws Exception {
		try (Connection con = DriverManager.getConnection(
				"jdbc:mariadb://localhost:3306/torravio", "torravio", "torravio");
				PreparedStatement ps = con.prepareStatement(pSql)) {
			ps.setString(1, pDetail.getMessageId());
			ResultSet rs = ps.executeQuery();
			// The row starts as "" when it exists and stays null otherwise. Each column is then
			// appended with a trailing pipe, and a SQL null is appended as the text "null"; for
			// example, columns TER, 0 and NULL give "TER|0|null|".
			String row = rs.next() ? "" : null;
			for (int i = 1; row != null
					&& i <= rs.getMetaData().getColumnCount(); i++) {
				row += rs.getString(i) + "|";
			}
			return row;
		}
	}

	private static String send(Detail pDetail, String pFlag) throws Exception {
		return new FitClient("localhost", port, 10, pFlag)
				.sendSerializable(pDetail).getResponse().getCode();
	}

	/** Codigo del error de un envio con timeout 1. */
	private static String failure(Detail pDetail, int pPort, String pFlag) {
		// Returns the code of the TorravioException that the send must throw; any other outcome
		// fails the test.
		return assertThrows(TorravioException.class, () -> new FitClient(
				"localhost", pPort, 1, pFlag).sendSerializable(pDetail)).getCode();
	}

	@Test
	public void sendsMessageLogsItAndRefusesItsIdAgain() throws Exception {
		Detail detail = detail("CON", "04", "1000", "CPERSONA", "45",
				"_INFORMACIONADICIONAL_", "INFO");
		detail.setFile("A.TXT");
		detail.setAccountingDate(Date.valueOf("2026-01-31"));
		Table table = new Table();
		table.getCriteria().add(new Criterion("CCUENTA", "100"));
		detail.getTables().add(table);
		// Flag "1": the tests expect a row in both tables. CPERSONA goes to cpersona,
		// _INFORMACIONADICIONAL_ to informacionadicional, and the CCUENTA criterion to ccuenta.
		assertEquals("0", send(detail, "1"));
		assertEquals("TER|0|Procesada 04/1000|PC|2|T1|S1|04|1000|01|CON|A.TXT"
				+ "|USUARIO|0|100|45|INFO|2026-01-31|1|1|", row(LOG, detail));
		assertTrue(row(XML, detail).matches("<detail>.*CCUENTA.*</detail>\\|"
				+ "<detail>.*<response name=\"0\">Procesada 04/1000</.*\\|"));
		String all = "SELECT * FROM TMESSAGELOG WHERE pk = ?";
		String processed = row(all, detail);
		// Resending the same id must fail on the primary key of TMESSAGELOG, and the later
		// comparison shows the first row was not overwritten.
		assertThrows(ConstraintViolationException.class, () -> send(detail, "0"));
		assertEquals(processed, row(all, detail));
	}

	@Test
	public void logsFinancialSigAndFrmMessagesByTheirRules() throws Exception {
		Detail detail = detail("SIG", "03", "7002", "SUBSYSTEM", "04",
				"TRANSACTION", "1000", "VERSION", "01");
		detail.setFinancialRequest(new FinancialRequest());
		// The first item has a null account and the second "200"; the expected ccuenta is 200.
		detail.toFinancialRequest().getItems().add(new ItemRequest(null));
		detail.toFinancialRequest().getItems().add(new ItemRequest("200"));
		assertEquals("0", send(detail, "2"));
		// The SUBSYSTEM, TRANSACTION and VERSION fields are expected to be joined into
		// "04/1000/01". With no accounting date set, fcontable is expected to be today's date.
		assertEquals("TER|0|Procesada 03/7002|PC|2|T1|S1|03|7002|01|SIG|null"
				+ "|USUARIO|1|200|null|04/1000/01|" + LocalDate.now() + "|1|1|",
				row(LOG, detail));
		assertNull(row(XML, detail));
		// For FRM the NAME field is expected in informacionadicional. With flag "1" no XML row is
		// expected, unlike the CON case.
		detail = detail("FRM", "03", "7003", "CPERSONA", "X1", "NAME", "LISTA");
		assertEquals("0", send(detail, "1"));
		assertEquals("TER|0|Procesada 03/7003|PC|2|T1|S1|03|7003|01|FRM|null"
				+ "|USUARIO|0|null|null|LISTA|null|1|1|", row(LOG, detail));
		assertNull(row(XML, detail));
	}

	@Test
	public void failsWhenCoreIsSilentMuteOrUnreachable() throws Exception {
		// This socket never accepts, so the connection waits in the backlog and the one-unit
		// timeout ends in FIT022. The message's own response becomes IO-0000.
		ServerSocket silent = new ServerSocket(0);
		Detail detail = detail("CON", "04", "1000");
		assertEquals("FIT022", failure(detail, silent.getLocalPort(), "0"));
		assertEquals("IO-0000", detail.getResponse().getCode());
		assertTrue(row(LOG, detail).startsWith("FIT|FIT022|Timeout en el"
				+ " procesamiento de la transaccion en FIT-BANK|"));
		assertNull(row(XML, detail));
		ServerSocket mute = new ServerSocket(0);
		// Accepts once and writes only the acknowledgement, then never answers; the tests expect
		// CON003 and state COM.
		new Thread(() -> {
			try {
				new ObjectOutputStream(mute.accept().getOutputStream())
						.writeObject("RECIBIDO");
			} catch (Exception e) {
			}
		}).start();
		detail = detail("CON", "04", "1000");
		assertEquals("CON003", failure(detail, mute.getLocalPort(), "0"));
		assertTrue(row(LOG, detail).startsWith("COM|CON003|"));
		mute.close();
		detail = detail("CON", "04", "1000");
		// The closed port refuses the connection, so CON001 is expected. With flag "2" there is no
		// TMESSAGELOG row, but the XML row holds the IO-0000 response.
		assertEquals("CON001", failure(detail, mute.getLocalPort(), "2"));
		assertEquals("IO-0000", detail.getResponse().getCode());
		assertNull(row(LOG, detail));
		assertTrue(row(XML, detail).matches("<detail>[^|]*\\|<detail>.*<response"
				+ " name=\"IO-0000\">Error al comunicar con el core de FIT BANK<.*"));
	}
}
