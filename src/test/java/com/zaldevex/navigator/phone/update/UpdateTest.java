/*
 * Exercises the app's update check under Robolectric against a server whose offered version each
 * test can set. Each test opens SettingActivity or MainActivity2nd, waits for the version reply,
 * and checks the resulting dialog or toast, the captured DownloadService intent and the install
 * intent that follows. The @Before step stores the account's fid in Settings.System and mounts
 * external storage with room to spare, which tooLittleSpaceDownloadsNothing shrinks.
 * updateAndAccept is the shared path of tapping update and accepting. The download runs only when
 * a test builds DownloadService from the captured intent, and the saved file is then compared with
 * the bytes the intent's url serves.
 */
package com.zaldevex.navigator.phone.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.zaldevex.navigator.phone.MainActivity2nd;
import com.zaldevex.navigator.phone.R;
import com.zaldevex.navigator.phone.SettingActivity;
import com.zaldevex.navigator.phone.StandInRule;
import com.zaldevex.navigator.phone.remotecontrol.storage.SharedPreferencesMgr;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** SettingActivity's "update" row (and the main screen at start): phoneappversion, the dialog, DownloadService, the install intent. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public StandInRule standIn = new StandInRule();
	private final Application app = RuntimeEnvironment.getApplication();
	private final File sdcard = Environment.getExternalStorageDirectory();

	@Before
	public void loggedInWithAnSdCard() {
		Settings.System.putString(app.getContentResolver(), "com.ralsadex.settings.tsp_user_frid", standIn.server.account("fid"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(sdcard, 100000, 50000, 50000); // 4 KB blocks: 195 MB free
	}

	/** Taps "update" and accepts the offered version. */
	private void updateAndAccept() throws Exception {
		// Dialogs from an earlier call stay in the shown list, so the wait below looks for a count
		// above this one rather than for any dialog.
		int dialogs = ShadowAlertDialog.getShownDialogs().size();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.update).performClick();
		StandInRule.awaitMain(() -> ShadowAlertDialog.getShownDialogs().size() > dialogs);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("有新版本V_1.1"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, so a service start or toast is recorded before the
		// caller checks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionIsDownloadedByteForByteAndInstalled() throws Exception {
		updateAndAccept();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals("10001_1.1.apk", download.getStringExtra("fileName"));
		// Robolectric records the start but does not run the service, so the test builds it from
		// the captured intent, with flags 0 and start id 1.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		// An activity start is expected only once the download has finished, and that start is the
		// install intent.
		StandInRule.awaitMain(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The path joins the intent's fileName extra to tcl/cartel/apk under external storage.
		File apk = new File(sdcard, "tcl/cartel/apk/10001_1.1.apk");
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Reads the package again from the url the intent carries, so the saved file must match it
		// byte for byte.
		try (InputStream served = new URL(download.getStringExtra("url")).openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		// After a complete download, the preference keyed by the file name holds 1. A result of -1
		// means it was never written.
		assertEquals(1, SharedPreferencesMgr.getIntValue(app, "10001_1.1.apk", -1));

		// once downloaded, accepting again installs the file at once
		updateAndAccept();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void aPartialFileLeftByAFailedDownloadIsDownloadedAgain() throws Exception {
		updateAndAccept();
		Intent download = shadowOf(app).getNextStartedService();
		File apk = new File(sdcard, "tcl/cartel/apk/10001_1.1.apk");
		apk.getParentFile().mkdirs();
		// Ten zero bytes stand in for a partial file. The assertion below fails unless the service
		// replaces them with the full served body.
		Files.write(apk.toPath(), new byte[10]);
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		StandInRule.awaitMain(() -> shadowOf(app).peekNextStartedActivity() != null);
		try (InputStream served = new URL(download.getStringExtra("url")).openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	/** The server offers this version; tapping "update" says the app is up to date. */
	private void offeredVersionIsNotNewer(String versionName) throws Exception {
		standIn.server.offerVersion(versionName, 1);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.update).performClick();
		// A package that is not newer yields a toast instead of a dialog, so the wait is on the
		// toast.
		StandInRule.awaitMain(() -> ShadowToast.getLatestToast() != null);
		assertEquals("智能互联已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void noNewerVersionSaysSo() throws Exception {
		offeredVersionIsNotNewer("1.0");
	}

	@Test
	public void anOlderVersionWithMorePartsIsNotOffered() throws Exception {
		offeredVersionIsNotNewer("0.9.9");
	}

	@Test
	public void tooLittleSpaceDownloadsNothing() throws Exception {
		// 1000 free blocks of 4 KB is about 3.9 MB, which the app rejects. Accepting then ends in
		// a toast, and no service is started.
		ShadowStatFs.registerStats(sdcard, 100000, 1000, 1000);
		updateAndAccept();
		assertEquals("SD卡剩余空间过小, 下载失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void theMainScreenOffersTheNewerVersionAtStart() throws Exception {
		Robolectric.buildActivity(MainActivity2nd.class).setup(); // FragmentOthers checks as it starts
		StandInRule.awaitMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("有新版本V_1.1"));
	}

	@Test
	public void downloadCompleteMarksAPendingDownload() {
		// The stored 0 under the download id marks the download as pending. The broadcast carries
		// the same id as a long, and the receiver must turn the value to 1.
		SharedPreferencesMgr.saveIntValue(app, "42", 0);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 42L));
		// Broadcasts are delivered on the main looper, so it is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, SharedPreferencesMgr.getIntValue(app, "42", -1));
	}
}
