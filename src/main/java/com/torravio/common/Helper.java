/*
 * Keeps one Hibernate session per thread, set by the caller, and runs saves, lookups and
 * transaction steps against it. setSession must come first: until then getSession returns null and
 * every other method except closeSession throws NullPointerException. commitTransaction and
 * rollbackTransaction need an earlier beginTransaction on the same session.
 */
package com.torravio.common;

import java.io.Serializable;

import org.hibernate.Session;

/**
 * Acceso a la sesion de Hibernate del hilo actual.
 */
public final class Helper {

	private static final ThreadLocal<Session> SESSION = new ThreadLocal<>();

	public static void setSession(Session pSession) {
		SESSION.set(pSession);
	}

	public static Session getSession() {
		return SESSION.get();
	}

	public static void closeSession() {
		if (SESSION.get() != null) {
			SESSION.get().close();
		}
		// Removing the entry after closing keeps a reused thread from later picking up a closed
		// session.
		SESSION.remove();
	}

	public static void beginTransaction() {
		getSession().beginTransaction();
	}

	public static void commitTransaction() {
		getSession().getTransaction().commit();
	}

	public static void rollbackTransaction() {
		getSession().getTransaction().rollback();
	}

	public static void save(Object pBean) {
		getSession().save(pBean);
	}

	public static void saveOrUpdate(Object pBean) {
		getSession().saveOrUpdate(pBean);
	}

	public static Object getBean(Class<?> pClass, Serializable pKey) {
		return getSession().get(pClass, pKey);
	}
}
