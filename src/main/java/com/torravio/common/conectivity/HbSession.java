/*
 * Builds one Hibernate session factory lazily from the default configuration resource and opens
 * new sessions from it. Each session opened here belongs to the caller, who must close it.
 */
package com.torravio.common.conectivity;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Unica fabrica de sesiones de Hibernate, creada desde hibernate.cfg.xml.
 */
public final class HbSession {

	private static HbSession instance;

	private final SessionFactory factory;

	private HbSession() {
		this.factory = new Configuration().configure().buildSessionFactory();
	}

	/**
	 * Synchronized, so two threads calling at once cannot both build a factory.
	 */
	public static synchronized HbSession getInstance() {
		if (instance == null) {
			instance = new HbSession();
		}
		return instance;
	}

	public Session openSession() {
		return this.factory.openSession();
	}
}
