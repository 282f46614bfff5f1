/*
 * Performs blocking HTTP GETs with the Apache client and returns the whole response body,
 * inflating it when the server labels it gzip. fetchBytesWithHeaders does the work, and the other
 * fetch methods wrap it. The text variants decode the bytes with the platform default charset.
 * Checked I/O failures, including a non-200 status, leave these methods undeclared through
 * sneakyThrow. randomToken builds a short random string from a fixed byte table.
 */
package com.wellenix.lib;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public final class HttpUtil {
	public static final String DEFAULT_USER_AGENT = "client";

	/**
	 * Connect timeout is 30 s and socket read timeout is 15 s; the connection-manager wait reuses
	 * the socket value.
	 */
	private static final int CONNECT_TIMEOUT_MS          = 30 * 1000;
	private static final int SOCKET_TIMEOUT_MS           = 15 * 1000;
	private static final long CONN_MANAGER_TIMEOUT_MS    = SOCKET_TIMEOUT_MS;

	public static final int LARGE_BUFFER_SIZE    =   2 * 1024;
	/**
	 * Read chunk size: 2048 / 4 = 512 bytes.
	 */
	public static final int BUFFER_SIZE          =   LARGE_BUFFER_SIZE / 4;

	private static final byte[] CHARSET_TABLE = {
							        91,  33, 35, 42, 40, 45, 46, 32, 58,
		65, 71, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79,
		80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99,100,101,102,
		103,104,105,106,107,108,109,110,111,112,113,114,115,116,117,118,119,
		120,121,122,48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47, 77, 83,
		87, 59,126, 63, 95, 41, 36, 93, 37
	};

	/**
	 * Length is nextInt(7) + 5, so 5 to 11 characters. Each random byte is masked to 0..255 and
	 * reduced modulo the table length, so every index lands inside the table. The seed is the
	 * uptime in milliseconds.
	 */
	public static String randomToken() {
		final Random random = new Random(SystemClock.elapsedRealtime());
		final byte[] bytes = new byte[ random.nextInt(7) + 5 ];
		random.nextBytes(bytes);

		final byte[] table = CHARSET_TABLE;
		for (int i=bytes.length-1, len=table.length; i>=0; --i)
			bytes[i] = table[ (bytes[i] & 0xFF) % len ];

		return new String(bytes);
	}

	/**
	 * Decodes with the platform default charset; fetchTextBody does the same.
	 */
	public static String fetchText(String url, String userAgent, String[] headers) {
		return new String(fetchBytesWithHeaders(url, userAgent, headers));
	}

	public static byte[] fetchBytes(String url, String userAgent) {
		return fetchBytesWithHeaders(url, userAgent, null);
	}

	public static String fetchTextBody(String url, String userAgent, String[] headers) {
		return new String(fetchBytesWithHeaders(url, userAgent, headers));
	}

	/**
	 * headers holds flat name/value pairs. Any status other than 200 throws ClientProtocolException, and
	 * IOExceptions reach the caller unchecked.
	 */
	public static byte[] fetchBytesWithHeaders(String url, String userAgent, String[] headers) {
		try {
			// Declared outside the inner try so the finally block can close whatever was opened
			// before a failure.
			InputStream is = null;
			GZIPInputStream gs = null;
			HttpEntity entity = null;

			try {
				String ua = userAgent;
				if (ua == null) ua = DEFAULT_USER_AGENT;

				final HttpGet httpGet = new HttpGet(url);
				httpGet.setHeader("User-Agent", ua);

				if (headers != null) {
					// Stopping at length - 1 keeps headers[i+1] in bounds. A trailing name without a
					// value is ignored, so a length of 5 sets two headers.
					for (int i=0, n=headers.length-1; i<n; i+=2)
						httpGet.setHeader(headers[i], headers[i+1]);
				}

				final BasicHttpParams params = new BasicHttpParams();
				params.setLongParameter("http.conn-manager.timeout", CONN_MANAGER_TIMEOUT_MS);
				params.setIntParameter("http.socket.timeout", SOCKET_TIMEOUT_MS);
				params.setIntParameter("http.connection.timeout", CONNECT_TIMEOUT_MS);

				final DefaultHttpClient client = new DefaultHttpClient(params);
				final HttpResponse response = client.execute(httpGet);
				final StatusLine statusLine = response.getStatusLine();

				// ClientProtocolException is an IOException, so it reaches the outer catch and is
				// rethrown unchecked.
				if (statusLine.getStatusCode() != HttpStatus.SC_OK)
					throw new ClientProtocolException("Bad response: " + statusLine.toString());

				entity = response.getEntity();
				is = entity.getContent();

				InputStream zs = is;
				final Header contentEncoding = entity.getContentEncoding();
				// Reads go through the GZIP wrapper only when Content-Encoding is gzip in any
				// letter case; otherwise the raw stream is read as is.
				if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue()))
					zs = gs = new GZIPInputStream(is);

				int n;
				byte[] buf = new byte[BUFFER_SIZE];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((n=zs.read(buf)) != -1)
					baos.write(buf, 0, n);

				return baos.toByteArray();
			} finally {
				// Closes the gzip wrapper before its underlying stream, then consumes the entity.
				if (gs != null) gs.close();
				if (is != null) is.close();
				if (entity != null) entity.consumeContent();
			}
		} catch (IOException e) {
			// passes the checked I/O failure on without declaring it
			throw HttpUtil.<RuntimeException>sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
