/*
 * Sends an HTTP GET and returns the response body as an InputStream, or null when the status is
 * not accepted. get uses the Apache DefaultHttpClient with its own timeouts, while doGet uses
 * HttpURLConnection and goes through the system default proxy when one is set. The caller reads
 * and closes the returned stream.
 */
package com.ralsadex.navigator.androidlib.tools;

import android.net.Proxy;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtil {
	private static final String tag = "HttpUtil";

	public static InputStream get(String url, int connectTimeout,
			int readTimeout) throws Exception {
		HttpGet request = new HttpGet(url);
		request.setHeader("Accept", "text/html");
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		try {
			HttpResponse res = client.execute(request);
			int statusCode = res.getStatusLine().getStatusCode();
			// Any 2xx code passes, since integer division maps 204 to 2. On success the connection
			// manager stays open so that the returned stream can still be read.
			if (statusCode / 100 == 2) {
				return res.getEntity().getContent();
			}
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			// The client is shut down before the failure is logged and rethrown wrapped in a new
			// Exception.
			client.getConnectionManager().shutdown();
			Logger.e(tag, "exception occured while connect url: " + url);
			e.printStackTrace();
			throw new Exception(e);
		}
		return null;
	}
	
	public static InputStream doGet(String url, int connectTimeout,
			int readTimeout) throws Exception {
		URL mUrl = new URL(url);
		String proxyHost = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		HttpURLConnection conn = null;
		// Proxy.getDefaultPort gives -1 when no proxy is set, so both values are checked before a
		// proxy is built.
		if(proxyHost != null && proxyPort != -1) {
			java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
					new InetSocketAddress(proxyHost,
							proxyPort));
			conn = (HttpURLConnection) mUrl.openConnection(proxy);
			System.out
					.println("Use proxy to connect > " + proxyHost + ":"
							+ proxyPort);
		} else {
			conn = (HttpURLConnection) mUrl.openConnection();
			System.out
					.println("No use proxy to connect > " + proxyHost + ":"
							+ proxyPort);
		}
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setDoInput(true);
		conn.setDoOutput(false);
		conn.setUseCaches(false);
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		conn.connect();
		// Only exactly 200 is accepted here, unlike the 2xx range in get.
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		conn.disconnect();
		return null;

	}
}
