package com.huawei.itv;

import itvstub.ItvStubServer;

import java.io.IOException;

/**
 * Starts the stand-in server of stubs/ once per test class loader, on a free port, and points the app
 * at it through the itv.server property. Call start() before the app's ItvURL class loads.
 */
public class TestServer {

	private static ItvStubServer server;

	public static synchronized String start() {
		if (server == null) {
			try {
				server = ItvStubServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("itv.server", server.baseUrl());
		}
		return server.baseUrl();
	}

	/** The running stand-in, for reading its state (sign-in codes, favourites, reports). */
	public static ItvStubServer stub() {
		start();
		return server;
	}
}
