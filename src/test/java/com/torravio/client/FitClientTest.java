package com.torravio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.stubs.CoreServer;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Envia mensajes por FitClient y revisa la respuesta y las filas del log.
 */
public class FitClientTest {

	private static final String LOG = "SELECT estado, codigoresultado, resultado,"
			+ " ccuenta, cpersona FROM TMESSAGELOG WHERE pk = ?";

	private static final String XML = "SELECT mensajeentrada, mensajesalida"
			+ " FROM TLOGMESSAGESXML WHERE pk = ?";

	private static int port;

	@BeforeClass
	public static void startCore() throws Exception {
		ServerSocket server = new ServerSocket(0);
		port = server.getLocalPort();
		Thread core = new Thread(() -> {
			try {
				CoreServer.serve(server);
			} catch (Exception e) {
			}
		});
		core.setDaemon(true);
		core.start();
	}

	private static Detail detail(String pType, String pSubsystem,
			String pTransaction) {
		Detail detail = new Detail();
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
		return detail;
	}

	/** Columnas de la fila del id separadas por "|", o null sin fila. */
	private static String row(String pSql, String pId) throws Exception {
		try (Connection con = DriverManager.getConnection(
				"jdbc:mariadb://localhost:3306/torravio", "torravio", "torravio");
				PreparedStatement ps = con.prepareStatement(pSql)) {
			ps.setString(1, pId);
			ResultSet rs = ps.executeQuery();
			String row = rs.next() ? "" : null;
			for (int i = 1; row != null
					&& i <= rs.getMetaData().getColumnCount(); i++) {
				row += rs.getString(i) + "|";
			}
			return row;
		}
	}

	@Test
	public void sendsMessageAndLogsIt() throws Exception {
		Detail detail = detail("CON", "04", "1000");
		detail.getFields().add(new Field("CPERSONA", "45"));
		Table table = new Table();
		table.getCriteria().add(new Criterion("CCUENTA", "100"));
		detail.getTables().add(table);
		Detail answer = new FitClient("localhost", port, 10, "1")
				.sendSerializable(detail);
		String id = detail.getMessageId();
		assertEquals("0", answer.getResponse().getCode());
		assertEquals("TER|0|Procesada 04/1000|100|45|", row(LOG, id));
		assertTrue(row(XML, id).matches("<detail messageId=\"" + id
				+ "\".*CCUENTA.*</detail>\\|<detail .*<response name=\"0\">"
				+ "Procesada 04/1000</response></detail>\\|"));
	}
}
