/*
 * One-shot background HTTP request built on AsyncTask. doGet or doPost records the URL, body and
 * method and calls execute(). doInBackground then opens the connection, writes the body if there
 * is one, and reads a 200 reply as either text or raw bytes. Any failure is turned into a numeric
 * code and a user-facing message. onPostExecute runs on the UI thread, closes the connection and
 * calls the listener's onSuccess or onError, never both.
 */
package com.zaldevex.navigator.phone.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpClient extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "HttpClient";
	
	private static final String GET_METHOD = "GET";
	private static final String POST_METHOD = "POST";
	/**
	 * Connect and read timeouts are both 10 seconds. A read timeout surfaces as
	 * TIMEOUT_ERROR_CODE.
	 */
	private static final int    CONNECT_TIMEOUT = 10 * 1000; /* milliseconds */
	private static final int    READ_TIMEOUT = 10 * 1000; /* milliseconds */
	private static final String UTF_ENCODING = "UTF-8";

	private HttpURLConnection connection;
	
	private String url;
	private String data;
	private String method;
	private int    respCode;
	private String error;
	private String responseString;
	private byte[] responseBytes;
	/**
	 * When true, the body is read into responseString and responseBytes stays null. When false,
	 * the body goes into responseBytes and responseString stays "".
	 */
	private boolean isParseResponse;
	private IHttpResponse respListener;
	
	public HttpClient() {
		responseString = "";		
		method = GET_METHOD;
    	isParseResponse = true;
	}

	public HttpClient(boolean isParseResponse) {
		responseString = "";		
		method = GET_METHOD;
    	this.isParseResponse = isParseResponse;
	}

	/**
	 * Returns null when the URL is empty or any setup step throws. doInBackground reports that
	 * null as CONNECT_ERROR_CODE.
	 */
	private HttpURLConnection getConnection() {
		if (!TextUtils.isEmpty(url)) {
			try {
				URL mUrl = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) mUrl
						.openConnection();
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestProperty("Charset", UTF_ENCODING);
				connection.setRequestMethod(method);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				// Content-Length counts UTF-8 bytes, not characters, so a body of two CJK
				// characters is sent as 6.
				if (POST_METHOD.equals(method)) {
					connection.setRequestProperty("Content-Length", data
							.getBytes(UTF_ENCODING).length
							+ "");
				}
				connection.connect();
				return connection;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;

	}
	
	public void doGet(String url) {
		this.url = url;
		execute();
    }
    
    /**
     * The query string is appended after "?" exactly as given, so the caller must URL-encode it.
     */
    public void doGet(String url, String paramStr) {
    	this.url = url + "?" + paramStr;
		execute();
    }
    
    /**
     * Delegates to doGet, so this overload sends a GET with no body.
     */
    public void doPost(String url) {
		doGet(url);
    }
	
	/**
	 * The method must be set before execute(), because getConnection reads it on the background
	 * thread.
	 */
	public void doPost(String url, String data) {
		this.url = url;
		this.data = data;
		this.method = POST_METHOD;
		execute();
    }
	
	/**
	 * Clears the field after disconnecting, so a second call does nothing.
	 */
	public void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
	
	public void setResponseListener(IHttpResponse respListener) {
		this.respListener = respListener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		connection = getConnection();
		if (connection != null) {
			try {
				// A body is written only when data is non-empty. GET requests leave data null and
				// skip this step.
				if (!TextUtils.isEmpty(data)) {
					/* Get xml byte stream */
					byte[] buffer = data.getBytes(UTF_ENCODING);
					/* Get output stream */
					OutputStream output = connection.getOutputStream();
					output.write(buffer);
					output.flush();
					output.close();
					System.out.println("Output xml finished...");
				}
				/* Get server's response code */
				respCode = connection.getResponseCode();
				// Only 200 counts as success. Another 2xx such as 204 reaches the switch with rs
				// 2, hits default, and leaves error null.
				if (respCode == HttpURLConnection.HTTP_OK) {
					/* Get response succeeded */
					if(isParseResponse) {
						responseString = readResponse(connection.getInputStream());
					}
					else {
						responseBytes = readResponseAsBytes(connection.getInputStream());
					}
					return true;
				} else {
					// Integer division gives the status class, so 404 becomes 4 and 503 becomes 5.
					int rs = respCode / 100;
					switch (rs) {
					case 1:
						error = "请求收到,继续处理!稍后再试试吧...";
						break;
					case 3:
						error = "请求被重定向了!稍后再试试吧...";
						break;
					case 4:
						error = "请求包含语法错误或无法实现!稍后再试试吧...";
						break;
					case 5:
						error = "服务器发生错误了!稍后再试试吧...";
						break;
					default:
						break;
					}
					return false;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				error = "发生超时错误啦!稍后再试试吧...";
				respCode = IHttpResponse.TIMEOUT_ERROR_CODE;
			} catch (IOException e) {
				e.printStackTrace();
				error = "发生IO错误啦!稍后再试试吧...";
				respCode = IHttpResponse.IO_ERROR_CODE;
			} catch (Exception e) {
				e.printStackTrace();
				error = "发生未知错误啦!稍后再试试吧...";
				respCode = IHttpResponse.UNKNOWN_ERROR_CODE;
			}
		} else {
			respCode = IHttpResponse.CONNECT_ERROR_CODE;
			error = "网络不给力, 请检查网络";
		}
		return false;

	}

	/**
	 * Runs on the UI thread, so listeners may update views directly.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		closeConnection();
		if (result) {
			if (respListener != null) {
				respListener.onSuccess(responseString, responseBytes);
			}
		} else {
			if (respListener != null) {
				respListener.onError(respCode, error);
			}
		}
	}

	/**
	 * Read the response message;
	 * 
	 * @param in
	 *            the input stream
	 * @return the response message as a string
	 * @throws IOException
	 */
	private String readResponse(InputStream in) throws IOException {
		// readLine drops line terminators, so a multi-line body is returned as one joined line.
		BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));
		StringBuilder builder = new StringBuilder();
		String tmpStr;
		try {
			while ((tmpStr = bufReader.readLine()) != null) {
				builder.append(tmpStr);
			}
		} catch (IOException ex) {
			throw ex;
		} finally {
			in.close();
		}
		return builder.toString();
	}

	/**
	 * Read the response message as byte[];
	 * 
	 * @param in
	 *            the input stream
	 * @return the response message as a byte[]
	 * @throws IOException
	 */
	private byte[] readResponseAsBytes(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Copies in 1 KB chunks until read signals end of stream with -1.
		while((len = in.read(buffer)) > -1 ) {
			baos.write(buffer, 0, len);
		}
		baos.flush();
		in.close();
		return baos.toByteArray();
	}
}
