package com.quareto.custobuyerapp;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;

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

	/** Opens the home screen for the stored user and waits for its sync (MyAppData, then SyncData). */
	static void homeSync() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		NotificationFixtures.settle();
		NotificationFixtures.settle();
	}
}
