/*
 * Starts the activity under Robolectric with a locale and installed packages taken from system
 * properties, then prints the page URL the WebView loaded, the generated setSaleApp.js and the
 * class of the first view in each ad slot. Packages are registered through install before the
 * activity is built, since the script reflects what is installed at creation.
 */
package com.dalbedex.language;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// アプリの起動: mvn -q test -Dtest=Launch -Dlang=ko -Dinstalled=com.dalbedex.popoplugin02,com.popopipi.trans
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Locale.setDefault(new Locale(System.getProperty("lang", "ja")));
		// The default empty property splits into one empty name, which the isEmpty check skips, as
		// it skips the empty name between doubled commas.
		for (String name : System.getProperty("installed", "").split(",")) {
			if (!name.isEmpty()) install(name, 0);
		}
		POPOActivity activity = Robolectric.buildActivity(POPOActivity.class).setup().get();
		// Five seconds of looper time lets the delayed ad loading run before the slots are read.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
		System.out.println("URL: " + shadowOf((WebView) activity.findViewById(R.id.webViewPOPO)).getLastLoadedUrl());
		System.out.println("setSaleApp.js: " + Files.readString(new File(activity.getFilesDir(), "setSaleApp.js").toPath()));
		for (int id : new int[] {R.id.linearNend, R.id.linearAdmob}) {
			ViewGroup slot = activity.findViewById(id);
			System.out.println(activity.getResources().getResourceEntryName(id) + ": "
					+ (slot.getChildCount() == 0 ? "-" : slot.getChildAt(0).getClass().getName()));
		}
	}

	// 端末にアプリを入れる
	static void install(String packageName, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Passing ApplicationInfo.FLAG_SYSTEM marks the package as a system app.
		info.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
