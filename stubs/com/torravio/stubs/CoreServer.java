package com.torravio.stubs;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * STAND-IN del core (FIT-SERVER), un host que no se reconstruye. Por
 * conexion lee el Detail, confirma, lee "OK", lo responde con codigo "0" y
 * lee "OK"; la que se corta se descarta.
 */
public class CoreServer {

	public static void main(String[] pArgs) throws Exception {
		serve(new ServerSocket(Integer.parseInt(pArgs[0])));
	}

	public static void serve(ServerSocket pServer) {
		while (!pServer.isClosed()) {
			try (Socket socket = pServer.accept()) {
				ObjectOutputStream out = new ObjectOutputStream(
						socket.getOutputStream());
				ObjectInputStream in = new ObjectInputStream(
						socket.getInputStream());
				Detail detail = (Detail) in.readObject();
				out.writeObject("RECIBIDO");
				in.readObject();
				detail.setResponse(new GeneralResponse("0", "Procesada "
						+ detail.getSubsystem() + "/" + detail.getTransaction()));
				out.writeObject(detail);
				in.readObject();
			} catch (Exception e) {
			}
		}
	}
}
