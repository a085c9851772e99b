/*
 * Builds a CON message for subsystem 04 and transaction 1000, with a CPERSONA field and a table
 * holding one CCUENTA criterion. It sends the message to the core through FitClient and prints the
 * reply's code and user message.
 */
import com.torravio.client.FitClient;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;

/**
 * Ejemplo: envia un mensaje al core y muestra su respuesta.
 */
public class SendMessage {

	/**
	 * Expects four arguments: host, port, message id and the client's fourth constructor value.
	 * Fewer arguments throw ArrayIndexOutOfBoundsException, and a non-numeric port throws
	 * NumberFormatException.
	 */
	public static void main(String[] pArgs) throws Exception {
		Detail detail = new Detail();
		detail.setMessageId(pArgs[2]);
		detail.setUser("USUARIO");
		detail.setType("CON");
		detail.setSubsystem("04");
		detail.setTransaction("1000");
		detail.getFields().add(new Field("CPERSONA", "1500"));
		Table table = new Table();
		table.getCriteria().add(new Criterion("CCUENTA", "0101000123"));
		detail.getTables().add(table);
		Detail answer = new FitClient(pArgs[0], Integer.parseInt(pArgs[1]),
				100, pArgs[3]).sendSerializable(detail);
		System.out.println(answer.getResponse().getCode() + " "
				+ answer.getResponse().getUserMessage());
	}
}
