package com.zaldevex.navigator.phone;

import android.provider.Settings;

import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.system.SettingUtil;
import com.zaldevex.standin.StandInServer;

import org.junit.rules.ExternalResource;

/** Starts the stand-in server on this machine and points the app's settings at it, as a login would. */
public class StandInRule extends ExternalResource {
	public StandInServer server;

	@Override
	protected void before() throws Throwable {
		server = new StandInServer();
		server.start();
		SettingUtil.HTTP_DEF_HOST = SettingUtil.TCP_DEF_HOST = "127.0.0.1";
		SettingUtil.HTTP_DEF_PORT = String.valueOf(server.httpPort());
		SettingUtil.TCP_DEF_PORT = String.valueOf(server.tcpPort());
		android.content.ContentResolver cr = App.getContext().getContentResolver();
		Settings.System.putString(cr, "com.ralsadex.settings.tsp_http_host", SettingUtil.HTTP_DEF_HOST);
		Settings.System.putString(cr, "com.ralsadex.settings.tsp_http_port", SettingUtil.HTTP_DEF_PORT);
		Settings.System.putString(cr, "com.ralsadex.settings.tsp_tcp_host", SettingUtil.TCP_DEF_HOST);
		Settings.System.putString(cr, "com.ralsadex.settings.tsp_tcp_port", SettingUtil.TCP_DEF_PORT);
	}

	/** Idles the main looper until the condition holds (background HTTP/TCP work runs on real threads); at most 10 s. */
	public static void awaitMain(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		throw new AssertionError("condition not met within 10 s");
	}

	@Override
	protected void after() {
		server.stop();
	}
}
