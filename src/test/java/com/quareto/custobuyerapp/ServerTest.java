package com.quareto.custobuyerapp;

import org.junit.BeforeClass;

import stubserver.StubServer;

/**
 * Base of the tests: one server stand-in for the whole run, and the app pointed at it before any
 * of its classes read the setting.
 */
public abstract class ServerTest {

	@BeforeClass
	public static void startServer() {
		if (System.getProperty("custo.domain") == null) {
			StubServer server = StubServer.start(0);
			System.setProperty("custo.httpPrefix", "http://");
			System.setProperty("custo.domain", server.domain());
		}
	}
}
