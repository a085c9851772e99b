package com.torravio.client;

/**
 * Enumeración que informa el estado del mensaje en el momento de procesamiento.<br>
 * <ul>
 * <li><b>FIT:</b> Pasó por el FIT-SERVER.</li>
 * <li><b>COM:</b> Terminado el procesamiento de la transaccionn y listo para
 * enviar al cliente.</li>
 * <li><b>TER:</b> Terminada la comunicacion Cliente-Servidor.</li>
 * </ul>
 * 
 */
public enum FitStatesTypes {

	/** FIT: Pasó por el FIT-SERVER */
	FIT,
	/** COM: Terminado el procesamiento de la transaccionn y listo para enviar al cliente */
	COM,
	/** TER: Terminada la comunicacion Cliente-Servidor */
	TER;
}
