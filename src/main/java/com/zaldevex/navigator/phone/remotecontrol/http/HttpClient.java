/*
 * Sends one HTTP GET or POST on a background thread through AsyncTask and hands the body or an
 * error message to an IHttpResponse listener on the main thread. A doGet or doPost call stores the
 * url, optional form data and method, then calls execute. doInBackground opens the connection via
 * getConnection, writes any data and reads a 200 response with readResponse. onPostExecute then
 * closes the connection and calls the listener. Because an AsyncTask instance runs only once, each
 * HttpClient serves a single request, and the listener should be set before the call.
 */
package com.zaldevex.navigator.phone.remotecontrol.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.zaldevex.navigator.phone.remotecontrol.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient extends AsyncTask<Void, Void, Boolean> {
    private String url;
    private String data;
    private String method = "GET";
    private IHttpResponse respListener;

    private String response;
    private String error;
    private HttpURLConnection connection;

    private static final String TAG = "RemoteControl";

    /**
     * Returns null when url is empty or opening fails; doInBackground turns that null into the
     * network error message.
     */
    private HttpURLConnection getConnection() {
        HttpURLConnection urlConnection = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                URL mUrl = new URL(url);
                urlConnection = (HttpURLConnection) mUrl.openConnection();
                urlConnection.setConnectTimeout(6000);
                urlConnection.setReadTimeout(6000);
                urlConnection.setDoInput(true);
                // Output is enabled only for POST, so a request body can be written only after
                // doPost(url, data).
                urlConnection.setDoOutput("POST".equals(method));
                urlConnection.setUseCaches(false);
                urlConnection.setRequestProperty("Charset", "UTF-8");
                urlConnection.setRequestMethod(method);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            } catch (Exception e) {
                LogUtils.d(TAG, e.getMessage());
                e.printStackTrace();
                urlConnection = null;
            }
        }
        return urlConnection;
    }

    public void doGet(String url) {
        this.url = url;
        execute();
    }

    public void doGet(String url, String paramStr) {
        this.url = url + "?" + paramStr;
        execute();
    }

    /**
     * Sends without a body; method stays GET, so this request goes out as a GET.
     */
    public void doPost(String url) {
        doGet(url);
    }

    public void doPost(String url, String data) {
        this.url = url;
        this.data = data;
        this.method = "POST";
        execute();
    }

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
                // The body length is counted in UTF-8 bytes, not characters: "a=é" is 3 characters
                // but 4 bytes.
                if (!TextUtils.isEmpty(data)) {
                    byte[] bytes = data.getBytes("utf-8");
                    connection.setRequestProperty("Content-Length", bytes.length + "");
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(bytes);
                    outputStream.flush();
                    outputStream.close();
                    System.out.println("Output xml finished...");
                }
                // Any status other than 200 returns false without setting error.
                if (connection.getResponseCode() == 200) {
                    response = readResponse(connection.getInputStream());
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                error = "发生错误啦!稍后再试试呗...";
            }

        } else {
            error = "亲, 网络不给力啊!";
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        closeConnection();
        if (result) {
            if (respListener != null) {
                respListener.onSuccess(response);
            }
        } else {
            if (respListener != null) {
                respListener.onError(100, error);
            }
        }
    }

    private String readResponse(InputStream in) throws IOException {
        // Uses the platform default charset, and readLine drops line breaks, so a body of "a\nb"
        // comes back as "ab".
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));
        String str = null;
        StringBuilder builder = new StringBuilder();
        try {
            while ((str = bufReader.readLine()) != null) {
                builder.append(str);
            }
        } catch (IOException e) {
            LogUtils.d(TAG, e.getMessage());
            throw e;
        } finally {
            in.close();
        }
        String respContent = builder.toString();
        LogUtils.d(TAG, respContent);
        return respContent;
    }
}
