package com.quareto.custobuyerapp.serverfiles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a form POST and reads its reply. It keeps one connection at a time, opened by
 * sendPostRequest and closed by disconnect.
 */
public class HttpUtility {

	private static HttpURLConnection httpConn;

	/**
	 * Posts params, URL-encoded as application/x-www-form-urlencoded, to requestURL.
	 */
	public static HttpURLConnection sendPostRequest(String requestURL,
			Map<String, String> params) throws IOException {
		URL url = new URL(requestURL);
		httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setUseCaches(false);
		httpConn.setDoInput(true);
		httpConn.setDoOutput(true);
		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		StringBuilder requestParams = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (requestParams.length() > 0) {
					requestParams.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				requestParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				requestParams.append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		OutputStreamWriter writer = new OutputStreamWriter(httpConn.getOutputStream(), "UTF-8");
		writer.write(requestParams.toString());
		writer.flush();
		writer.close();
		return httpConn;
	}

	/**
	 * Gives the first line of the reply, or null when the reply is empty.
	 */
	public static String readSingleLineRespone() throws IOException {
		if (httpConn == null) {
			throw new IOException("Connection is not opened");
		}
		InputStream inputStream = httpConn.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		String response = reader.readLine();
		reader.close();
		return response;
	}

	/**
	 * Closes the connection, if one is open.
	 */
	public static void disconnect() {
		if (httpConn != null) {
			httpConn.disconnect();
			httpConn = null;
		}
	}
}
