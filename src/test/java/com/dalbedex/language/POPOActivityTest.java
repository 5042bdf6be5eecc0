/*
 * Checks the activity under Robolectric: which asset page it loads for the default locale, what
 * setSaleApp.js says for each set of installed packages, which URLs leave the WebView, the back
 * key, the exit dialog, the script bridge and the delayed ads. Each check sets the locale and any
 * installs before building the activity, because the page, the script and the ad network are
 * chosen when it starts.
 */
package com.dalbedex.language;

import static com.dalbedex.language.Launch.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import net.nend.android.NendAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class POPOActivityTest {
	/**
	 * The order matters: index i belongs to package com.dalbedex.popoplugin0(i+1), so "abuse" is
	 * popoplugin01 and "typing" is popoplugin05.
	 */
	private static final String[] ADDONS = {"abuse", "grammar1", "grammar2", "proverb", "typing"};

	private POPOActivity start(String lang) {
		Locale.setDefault(new Locale(lang));
		return Robolectric.buildActivity(POPOActivity.class).setup().get();
	}

	private static WebView webView(POPOActivity activity) {
		return activity.findViewById(R.id.webViewPOPO);
	}

	private static String js(POPOActivity activity) throws Exception {
		return Files.readString(new File(activity.getFilesDir(), "setSaleApp.js").toPath());
	}

	@Test
	public void opensThePageOfTheLanguageWithScriptStorageAndBridge() throws Exception {
		// Each pair maps a locale to its page folder; French has no folder of its own and gets the
		// English one, "koen".
		String[][] pages = {{"ja", "koja"}, {"ko", "jako"}, {"en", "koen"}, {"fr", "koen"}};
		for (String[] page : pages) {
			POPOActivity activity = start(page[0]);
			WebView webView = webView(activity);
			assertEquals("file:///android_asset/www/" + page[1] + "/popo.html", shadowOf(webView).getLastLoadedUrl());
			// Opening the asset after stripping the prefix, for example "www/koja/popo.html",
			// proves the page exists and not just that the URL was built.
			activity.getAssets().open(shadowOf(webView).getLastLoadedUrl().substring("file:///android_asset/".length())).close();
			assertTrue(webView.getSettings().getJavaScriptEnabled());
			assertTrue(webView.getSettings().getDomStorageEnabled());
			assertTrue(webView.getSettings().getDatabaseEnabled());
			assertTrue(shadowOf(webView).getJavascriptInterface("popoActivity") instanceof POPOActivity.JsAdapter);
			// A one-element array lets the lambda store the quota it is handed; the expected 5 *
			// 1024 * 1024 is 5242880 bytes.
			long[] quota = {0};
			shadowOf(webView).getWebChromeClient().onExceededDatabaseQuota("", "", 0, 0, 0, q -> quota[0] = q);
			assertEquals(5 * 1024 * 1024, quota[0]);
		}
	}

	@Test
	public void graysEveryIconAndLinksToTheMarketWithNoAddOn() throws Exception {
		String js = js(start("ja"));
		// With nothing installed the trans icon is "transgray_on", while each add-on icon below is
		// "gray_off", and every icon links to its market page.
		assertTrue(js.contains("popoicon_transgray_on.png") && js.contains("market://details?id=com.popopipi.trans"));
		for (int i = 0; i < ADDONS.length; i++) {
			assertTrue(js.contains("popoicon_" + ADDONS[i] + "gray_off.png"));
			assertTrue(js.contains("market://details?id=com.dalbedex.popoplugin0" + (i + 1)));
		}
	}

	@Test
	public void lightsUpInstalledAddOns() throws Exception {
		// Flags of 0 install all five add-ons and the trans app as ordinary apps.
		for (int i = 1; i <= 5; i++) install("com.dalbedex.popoplugin0" + i, 0);
		install("com.popopipi.trans", 0);
		String js = js(start("ja"));
		// Once everything is installed, no gray icon and no market link may remain.
		assertFalse(js.contains("gray") || js.contains("market://"));
		for (String addon : ADDONS) {
			assertTrue(js.contains("popoicon_" + addon + "_on.png") && js.contains("location.href='" + addon + ".html'"));
		}
		// The trans icon then reads "trans_off" and opens the trans app by its own URL scheme.
		assertTrue(js.contains("popoicon_trans_off.png") && js.contains("location.href='popopipi.trans://'"));
	}

	@Test
	public void showsTheTransIconOfTheLanguage() throws Exception {
		install("com.popopipi.trans", 0);
		// The trans icon follows the locale: Korean gets "ko_trans_on", while English and French
		// share "en_trans_off".
		assertTrue(js(start("ko")).contains("popoicon_ko_trans_on.png"));
		assertTrue(js(start("en")).contains("popoicon_en_trans_off.png"));
		assertTrue(js(start("fr")).contains("popoicon_en_trans_off.png"));
	}

	@Test
	public void passesOverSystemApps() throws Exception {
		install("com.dalbedex.popoplugin01", ApplicationInfo.FLAG_SYSTEM);
		install("com.popopipi.trans", ApplicationInfo.FLAG_SYSTEM);
		String js = js(start("ja"));
		// System apps do not light the icons: both stay gray, and abuse shows "abusegray_on"
		// rather than the "abusegray_off" seen with nothing installed.
		assertTrue(js.contains("popoicon_abusegray_on.png") && js.contains("popoicon_transgray_on.png"));
	}

	@Test
	public void handsOutsideLinksToOtherApps() {
		POPOActivity activity = start("ja");
		WebView webView = webView(activity);
		// Market, custom scheme, mail, phone and web URLs must each be taken from the WebView and
		// started as ACTION_VIEW with the same data.
		String[] urls = {"market://details?id=com.dalbedex.popoplugin01", "popopipi.trans://",
				"mailto:popo@example.com", "tel:0123456789", "http://example.com/"};
		for (String url : urls) {
			assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(url, intent.getDataString());
		}
		// A local asset page stays in the WebView, so nothing is started.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/www/koja/abuse.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backGoesBackAPageWithHistory() {
		POPOActivity activity = start("ja");
		WebView webView = webView(activity);
		// Two history entries mean one back press leaves nothing to go back to.
		shadowOf(webView).pushEntryToHistory("file:///android_asset/www/koja/popo.html");
		shadowOf(webView).pushEntryToHistory("file:///android_asset/www/koja/abuse.html");
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(webView.canGoBack());
	}

	@Test
	public void asksBeforeItCloses() {
		POPOActivity activity = start("ja");
		// Finishing does not close the activity at once; it shows a Japanese confirmation dialog.
		activity.finish();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("確認", shadowOf(dialog).getTitle().toString());
		assertEquals("終了しますか？", shadowOf(dialog).getMessage().toString());
		assertEquals("いいえ", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs what the click posted before the finishing state is checked.
		shadowOf(activity.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		activity.finish();
		// The second finish raises a new dialog, so the latest one is fetched again.
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("はい", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void answersThePageScript() throws Exception {
		POPOActivity activity = start("ja");
		// The page reaches the activity through the bridge named "popoActivity"; calling
		// popoMethod directly stands in for a script call.
		POPOActivity.JsAdapter bridge = (POPOActivity.JsAdapter) shadowOf(webView(activity)).getJavascriptInterface("popoActivity");
		bridge.popoMethod("twit", "POPO!");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertEquals("POPO!", intent.getStringExtra(Intent.EXTRA_TEXT));
		// "mart" opens the given market URL, and the new-task flag is required.
		bridge.popoMethod("mart", "market://details?id=com.popopipi.trans");
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.popopipi.trans", intent.getDataString());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// "reload" rewrites setSaleApp.js from the current installs, so the add-on installed after
		// start now links to abuse.html.
		install("com.dalbedex.popoplugin01", 0);
		bridge.popoMethod("reload", "");
		assertTrue(js(activity).contains("abuse.html"));
		// An unknown command starts nothing.
		bridge.popoMethod("other", "");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void showsTheAdOfTheLanguageAfterFiveSeconds() {
		POPOActivity ja = start("ja");
		ViewGroup nend = ja.findViewById(R.id.linearNend);
		// The ad waits five seconds: at four the nend slot is still empty, one more second adds
		// the NendAdView, and Japanese never fills the AdMob slot.
		shadowOf(ja.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, nend.getChildCount());
		shadowOf(ja.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(nend.getChildAt(0) instanceof NendAdView);
		assertEquals(0, ((ViewGroup) ja.findViewById(R.id.linearAdmob)).getChildCount());

		POPOActivity en = start("en");
		shadowOf(en.getMainLooper()).idleFor(Duration.ofSeconds(5));
		AdView adView = (AdView) ((ViewGroup) en.findViewById(R.id.linearAdmob)).getChildAt(0);
		// English uses AdMob with a test request, whose placeholder text is "AdMob (test)", and
		// leaves the nend slot empty.
		assertEquals("AdMob (test)", adView.getText().toString());
		assertEquals(0, ((ViewGroup) en.findViewById(R.id.linearNend)).getChildCount());
	}
}
