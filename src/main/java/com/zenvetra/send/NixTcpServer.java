package com.zenvetra.send;

import com.zenvetra.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The agent's TCP server on the device's loopback, for the agent's other profile. Each line it
 * receives is logged.
 */
public class NixTcpServer {

	public static final int PORT = 7474;
	private static Thread listener;

	public static synchronized void listen() {
		if (listener != null) {
			return;
		}
		listener = new Thread("NixTcpServer") {
			@Override
			public void run() {
				try (ServerSocket server = new ServerSocket(PORT, 5, InetAddress.getByName("127.0.0.1"))) {
					while (!isInterrupted()) {
						try (Socket socket = server.accept();
								BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"))) {
							Logger.logInfo("NixTcpServer received: " + reader.readLine());
						}
					}
				} catch (Exception e) {
					Logger.logError(e);
				}
			}
		};
		listener.start();
	}
}
