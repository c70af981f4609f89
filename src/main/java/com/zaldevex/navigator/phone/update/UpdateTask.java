/*
 * Asks a version server whether a newer build of an installed package exists and reports the
 * answer to a listener. Construction reads the package's version and app id, takes host, port and
 * user id from Settings.System, and builds the query URL once. doUpdateTask starts the AsyncTask:
 * doInBackground fetches the XML reply, parses it into newVersion and compares version names.
 * onPostExecute then hands newVersion and hasNewVersion to the listener on the main thread, so the
 * listener must be set before the background work ends.
 */
package com.zaldevex.navigator.phone.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.zaldevex.navigator.phone.utils.MD5;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Settings.System keys; an empty host or port falls back to ip_def or port_def, but the user
	 * id has no fallback.
	 */
	public static final String HTTP_HOST = "com.ralsadex.settings.tsp_http_host";
	public static final String HTTP_PORT = "com.ralsadex.settings.tsp_http_port";
	public static final String USER_FRID = "com.ralsadex.settings.tsp_user_frid";
	/**
	 * Fixed by buildUrl at construction, so settings changed later are not seen by this instance.
	 */
	private String uri = "";
	/**
	 * Stays empty unless the caller or a nonzero manifest meta-data value supplies an id; the
	 * query then sends an empty appid.
	 */
	private String appId = "";
	private String packageName;
	private String versionName;
	private String appName;
	private int versionCode;
	private Context context;
	private OnCheckVerListener onCheckVerListener;
	private static String ip_def = "update.server.example";
	private static String port_def = "80";
	/**
	 * Written by doInBackground and read by onPostExecute; they carry the result between the two
	 * threads.
	 */
	private boolean hasNewVersion = false;
	private AppVersion newVersion = null;

	public interface OnCheckVerListener {
		void onCheck(AppVersion appVersion, boolean hasNew);
	}

	public void setOnCheckVerListener(OnCheckVerListener onCheckVerListener) {
		this.onCheckVerListener = onCheckVerListener;
	}

	public UpdateTask(Context context) {
		init(context, "", "");
	}

	public UpdateTask(Context context, String appId, String packageName) {
		init(context, appId, packageName);
	}

	private void init(Context context, String appId, String packageName) {
		this.context = context;
		// A null or empty package name means the app running this code.
		if (TextUtils.isEmpty(packageName)) {
			this.packageName = context.getPackageName();
		} else {
			this.packageName = packageName;
		}

		// A failure here, such as an unknown package or a manifest without meta-data (metaData is
		// then null), is only printed, and the URL is still built from whatever was set.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(this.packageName, 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			appName = packageInfo.applicationInfo.loadLabel(
					context.getPackageManager()).toString();
			System.out.println("App name ---> " + appName);
			if (TextUtils.isEmpty(appId)) {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(this.packageName,
								PackageManager.GET_META_DATA);

				// Bundle.getInt returns the default 0 when the key is absent or not an int, and 0
				// counts as no id.
				int id = appInfo.metaData.getInt("appid", 0);
				if (id != 0) {
					this.appId = "" + id;
				}
			} else {
				this.appId = appId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("Version --> " + this.packageName + "_V"
				+ versionName + "_" + versionCode + "_" + this.appId);
		buildUrl();
	}

	private void buildUrl() {
		String host = getServerIp();
		String port = getServerPort();
		String frid = getUserFrid();
		String apad = MD5.hash(frid);
		// Placeholders in order: host, port, user id, its MD5.hash value and app id, inserted
		// without URL encoding.
		String formatStr = "http://%1$s:%2$s/tsphttp/phoneappversion?frid=%3$s&apad=%4$s&appid=%5$s";
		uri = String.format(formatStr, host, port, frid, apad, appId);
		System.out.println("Url --> " + uri);
	}

	private String getUserFrid() {
		String frid = Settings.System.getString(context.getContentResolver(),
				USER_FRID);
		System.out.println("User-frid >>>>>" + frid);
		return frid;
	}

	private String getServerIp() {
		String host = Settings.System.getString(context.getContentResolver(),
				HTTP_HOST);
		System.out.println("Server-host >>>>>" + host);
		if (TextUtils.isEmpty(host)) {
			host = ip_def;
		}
		return host;
	}

	private String getServerPort() {
		String port = Settings.System.getString(context.getContentResolver(),
				HTTP_PORT);
		System.out.println("Server-port >>>>>" + port);
		if (TextUtils.isEmpty(port)) {
			port = port_def;
		}
		return port;
	}

	/**
	 * An AsyncTask executes only once, so a second call on the same instance throws
	 * IllegalStateException; use a new UpdateTask for each check.
	 */
	public void doUpdateTask() {
		execute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(uri);
			conn = (HttpURLConnection) url.openConnection();

			// On a timeout the catch below runs, newVersion stays null and the listener receives
			// null and false.
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);

			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			int resCode = conn.getResponseCode();
			if (resCode == 200) {
				InputStream in = conn.getInputStream();
				parseResponse(in);
			}

			if (newVersion != null) {
				System.out.println(newVersion);
				// Example: server 1.2.10 against installed 1.2.3 gives 1002010 minus 1002003,
				// which is 7, so an update is reported.
				int compareVerVal = VersionCompareUtil.compareVersion(
						newVersion.getVerName(), versionName);
				if (compareVerVal > 0) {
					System.out.println("Has new version : "
							+ newVersion.getVerName());
					hasNewVersion = true;
				} else {
					System.out.println("Has't new version : "
							+ newVersion.getVerName());
					// Clearing it makes the listener receive null whenever the server version is
					// equal or older.
					newVersion = null;
					hasNewVersion = false;
				}
			} else {
				System.out.println(appId + " has't new version");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * Each item start tag creates a new AppVersion, so if there are several items, only the last
	 * remains. Child tags seen while newVersion is null are skipped. Malformed XML or a
	 * non-numeric app or verid value resets newVersion to null, and the stream is closed in every
	 * case.
	 */
	private void parseResponse(InputStream in) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("item".equals(tag)) {
						newVersion = new AppVersion();
					} else if ("app".equals(tag)) {
						if (newVersion != null) {
							newVersion.setAppId(Integer.parseInt(parser
									.nextText()));
						}
					} else if ("vername".equals(tag)) {
						if (newVersion != null) {
							newVersion.setVerName(parser.nextText());
						}
					} else if ("verid".equals(tag)) {
						if (newVersion != null) {
							newVersion.setVerCode(Integer.parseInt(parser
									.nextText()));
						}
					} else if ("uri".equals(tag)) {
						if (newVersion != null) {
							newVersion.setDownloadUrl(parser.nextText());
						}
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			newVersion = null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The app and package names are attached only here; without a listener the result is dropped.
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (onCheckVerListener != null) {
			if (newVersion != null) {
				newVersion.setAppName(appName);
				newVersion.setPackageName(packageName);
			}
			onCheckVerListener.onCheck(newVersion, hasNewVersion);
		}
	}
}
