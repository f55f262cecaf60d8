package com.brabevo.util;

import com.brabevo.vfs.EncryptedFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves encrypted files decrypted, on this device's loopback only, so that the media player can
 * play them from http://localhost:PORT/video/NAME.
 */
public class HttpServer {

	private static HttpServer running;

	private final Map<String, EncryptedFile> files = new ConcurrentHashMap<String, EncryptedFile>();
	private final Map<String, String> mimeTypes = new ConcurrentHashMap<String, String>();
	private final Server server;

	private HttpServer(int port) {
		server = new Server(port);
	}

	/**
	 * Starts the server on the port, or returns the one that already runs.
	 */
	public static synchronized HttpServer start(int port) throws IOException {
		if (running == null || !running.server.isAlive()) {
			HttpServer httpServer = new HttpServer(port);
			httpServer.server.start();
			running = httpServer;
		}
		return running;
	}

	/**
	 * Stops serving and frees the port; the next start opens it again.
	 */
	public void stop() {
		server.stop();
	}

	/**
	 * Serves the file's decrypted content at /video/NAME, in place of what was there.
	 */
	public void addFile(String name, EncryptedFile file, String mimeType) {
		String path = "/video/" + name;
		mimeTypes.put(path, mimeType);
		files.put(path, file);
	}

	private class Server extends NanoHTTPD {

		Server(int port) {
			super("localhost", port);
		}

		@Override
		public Response serve(IHTTPSession session) {
			EncryptedFile file = files.get(session.getUri());
			if (file == null) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
			}
			try {
				InputStream content = file.openInputStream();
				return newChunkedResponse(Response.Status.OK, mimeTypes.get(session.getUri()), content);
			} catch (IOException e) {
				return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Cannot decrypt");
			}
		}
	}
}
