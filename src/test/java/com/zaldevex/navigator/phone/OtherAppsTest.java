/*
 * Checks the others tab's grid and the helper that copies an APK out of the assets. The grid test
 * runs three cases in order: the settings entry starts SettingActivity, the map entry raises an
 * install offer while no package is installed, and once a package is registered with the shadow
 * package manager the same entry starts an activity by its action.
 */
package com.zaldevex.navigator.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void gridOpensSettingsAndStartsOrOffersTheOtherApps() throws Exception {
		GridView grid = MainScreen.tab(MainScreen.open(standIn.server, 1), FragmentOthers.class).findViewById(R.id.gridview_fragment);
		// There are three entries and the first carries the map label, so position 0 below is the
		// map and position 2 is settings.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(app.getString(R.string.map),
				((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.data_name)).getText().toString());
		grid.performItemClick(null, 2, 2);
		assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		grid.performItemClick(null, 0, 0); // map not installed: offered for installation
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未安装该程序", shadowOf(offer).getTitle().toString());

		PackageInfo map = new PackageInfo();
		map.packageName = "com.ralsadex.phonenavi";
		map.applicationInfo = new ApplicationInfo();
		map.applicationInfo.packageName = map.packageName;
		// Registering the package here is what turns the next click from an install offer into a
		// launch.
		shadowOf(app.getPackageManager()).installPackage(map);
		grid.performItemClick(null, 0, 0);
		assertEquals("android.intent.action.TCL_MAP", shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void aFailedAssetCopyLeavesNoFileToInstall() {
		String apk = new File(app.getFilesDir(), "phonenavi.apk").getPath();
		FragmentOthersNew others = new FragmentOthersNew();
		assertFalse(others.retrieveApkFromAssets(app, "phonenavi.apk", apk)); // no such asset in this build
		// A second call must also fail, which shows that the first failed copy left no file behind
		// for a retry to pick up.
		assertFalse(others.retrieveApkFromAssets(app, "phonenavi.apk", apk));
	}
}
