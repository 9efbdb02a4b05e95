/*
 * Serves a simple line-based request and reply protocol on a server socket until that socket is
 * closed. It accepts one client at a time and reads its commands line by line. It answers
 * "getAccount" with the signed-in user's ID and "getDeviceName" with the name given to the
 * constructor. ProofingService builds one listener per server socket, runs it on its background
 * executor, and stops it by closing that socket.
 */
package com.gt.gtint.free.proofing;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.gt.gtint.free.debug.log.DpsLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import static com.gt.gtint.free.debug.log.DpsLogCategory.PROOFING;

/**
 * A {@link Runnable} that handles listening and responding to client socket connections.
 */
public class MDnsSocketListenerRunnable implements Runnable {

	private final ServerSocket _socket;
	private final AdobeUXAuthManager _uxAuthManager;
	private final String _deviceName;

	public MDnsSocketListenerRunnable(final ServerSocket socket, final String deviceName) {

		_uxAuthManager = AdobeUXAuthManager.getSharedAuthManager();
		_socket = socket;
		_deviceName = deviceName;
	}

	@Override
	public void run() {

		// stopMDnsService closes the server socket from another thread, which makes a blocked
		// accept throw; the outer catch logs that and this check then ends the loop.
		while (!_socket.isClosed()) {
			DpsLog.d(PROOFING, "Listening for client connections on port %d", _socket.getLocalPort());

			BufferedReader reader = null;
			PrintWriter writer = null;

			try {
				// Blocks until a client connects; because clients are served one at a time, a
				// second client waits until the first one disconnects.
				final Socket client = _socket.accept();
				DpsLog.d(PROOFING, "Connected to client %s", client);

				reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
				// Autoflush is on, so each println reaches the client at once without an explicit
				// flush.
				writer = new PrintWriter(client.getOutputStream(), true);

				// isConnected stays true after a close, so in practice this loop ends once one of
				// the close calls below makes isClosed true.
				while (client.isConnected() && !client.isClosed()) {
					try {
						final String command = reader.readLine();

						// A null line means the client closed its side of the stream, and closing
						// our socket here is what ends the inner loop.
						if (command == null) {
							DpsLog.d(PROOFING, "No more client commands. Closing client connection.");
							client.close();
						} else {
							switch (command) {

								case "getAccount":
									final String accountName = _uxAuthManager.getUserProfile().getAdobeID();
									DpsLog.d(PROOFING, "getAccount: %s", accountName);
									writer.println(accountName);
									break;

								case "getDeviceName":
									DpsLog.d(PROOFING, "getDeviceName: %s", _deviceName);
									writer.println(_deviceName);
									break;

								// No reply line is written for an unknown command.
								default:
									DpsLog.w(PROOFING, "Unrecognized command %s", command);
									break;
							}
						}

					} catch (final IOException ex) {
						DpsLog.e(PROOFING, ex);

						// Any read or write failure drops this client, and the outer loop goes
						// back to accept the next one.
						if (!client.isClosed()) {
							client.close();
						}
					}
				}

			} catch (final IOException ex) {
				DpsLog.e(PROOFING, ex);

			} finally {

				// Runs once per client and closes the streams opened for it, whether the client
				// ended normally or with an error.
				if (reader != null) {
					try {
						reader.close();
					} catch (final IOException ex) {
						DpsLog.e(PROOFING, ex);
					}
				}

				if (writer != null) {
					writer.close();
				}
			}
		}

		DpsLog.d(PROOFING, "Socket connection closed on port %d", _socket.getLocalPort());
	}
}
