package com.torravio.common;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Fechas de la base de datos, leidas con la sesion del Helper.
 */
public final class ApplicationDates {

	/**
	 * Both queries need Helper.setSession first on this thread, or getSession gives null and the
	 * call throws.
	 */
	public static Timestamp getDBTimestamp() {
		return (Timestamp) Helper.getSession()
				.createSQLQuery("SELECT CURRENT_TIMESTAMP").uniqueResult();
	}

	public static Date getDBDate() {
		return (Date) Helper.getSession()
				.createSQLQuery("SELECT CURRENT_DATE").uniqueResult();
	}
}
