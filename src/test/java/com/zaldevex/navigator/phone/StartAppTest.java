/*
 * Provides launch, which other tests share: it finds a launcher entry by its label and builds that
 * activity from the resolved intent. The test starts the package's launch activity, checks that it
 * is the login screen, and renders its window into a PNG under target/screens. Native graphics
 * mode makes the drawing produce real pixels.
 */
package com.zaldevex.navigator.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The README's start command: opens the manifest's launcher activity and writes a picture of its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	/** The screen the launcher lists under that label, started by the intent the package manager resolves for it. */
	public static <T extends Activity> ActivityController<T> launch(Class<T> cls, int label) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Only activities of this package that declare MAIN with the LAUNCHER category are
		// considered.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo entry : pm.queryIntentActivities(main, 0)) {
			// Labels are compared as resolved strings and the first match wins, so the launcher
			// label must equal the resource text exactly.
			if (RuntimeEnvironment.getApplication().getString(label).equals(entry.loadLabel(pm).toString())) {
				// If the label matches but belongs to another class, the test fails here instead
				// of launching the wrong screen.
				assertEquals(cls.getName(), entry.activityInfo.name);
				// The component is set on the same intent, so the activity receives an explicit
				// launcher intent.
				return Robolectric.buildActivity(cls, main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name));
			}
		}
		throw new AssertionError("the launcher lists no " + RuntimeEnvironment.getApplication().getString(label));
	}

	@Test
	public void launcherShowsItsScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The manifest decides which class starts, through the package manager's launch intent,
		// and the assertion below then pins that class to LoginActivity.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		assertEquals(LoginActivity.class, cls);
		assertEquals(activity.getString(R.string.login), ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
		View decor = activity.getWindow().getDecorView();
		// The decor is laid out to the bitmap's 480 by 800 size, because a view that has never
		// been laid out has no size to draw into.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File out = new File("target/screens/launcher.png");
		// Creates the screens folder when it is missing. The path is relative to the working
		// directory the tests run from.
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		// The only check on the picture is that the file is not empty.
		assertTrue(out.length() > 0);
	}
}
