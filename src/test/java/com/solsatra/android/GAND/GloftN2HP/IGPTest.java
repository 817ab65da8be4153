/*
 * Robolectric tests of IGPActivity, a web page screen opened with a language index passed as an
 * extra. They check the link the activity fills in from its template and how its WebViewClient
 * routes each kind of link. They also check the loading dialog shown between page start and page
 * finish, and what the back key does. A GLGame is started before each test because IGPActivity
 * goes straight back to the game when none is running.
 */
package com.solsatra.android.GAND.GloftN2HP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The IGP page: link template, link routing, loading text and the back key. */
@RunWith(RobolectricTestRunner.class)
public class IGPTest {
	IGPActivity igp;

	@Before
	public void startGame() {
		Robolectric.buildActivity(GLGame.class).setup();
	}

	void open(int language) {
		// setup runs create, start and resume, so the page is already loading when this returns.
		igp = Robolectric.buildActivity(IGPActivity.class, new Intent().putExtra("language", language)).setup().get();
	}

	String nextStarted() {
		Intent next = shadowOf(igp).getNextStartedActivity();
		// A started intent either names a class, when it returns to the game, or carries a URL for
		// an outside viewer; the helper returns whichever one is present.
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getData().toString();
	}

	@Test
	public void fillsTheLinkAndShowsLoadingTextOfTheLanguage() {
		// Language 2 expects the DE code in the link and the German loading text.
		open(2);
		String url = shadowOf(IGPActivity.mWebView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://ads.studio.example/redir/android/index.php?from=N2HP&lg=DE&udid="));
		// The device part is the manufacturer and model joined with an underscore, with spaces
		// removed; f carries the OS release.
		assertTrue(url, url.contains("&d=" + (Build.MANUFACTURER + "_" + Build.MODEL).replace(" ", "") + "&f="
				+ Build.VERSION.RELEASE + "&ver=1.1.8&"));
		assertTrue(url, url.endsWith("&height=1232"));
		// No spaces are left anywhere in the link.
		assertFalse(url.contains(" "));

		WebViewClient client = shadowOf(IGPActivity.mWebView).getWebViewClient();
		client.onPageStarted(IGPActivity.mWebView, url, null);
		// Page start shows a progress dialog, and page finish dismisses it.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("Wird geladen...", shadowOf(loading).getMessage());
		client.onPageFinished(IGPActivity.mWebView, url);
		assertFalse(loading.isShowing());
	}

	@Test
	public void routesLinks() {
		// An index beyond the known languages falls back to EN.
		open(9); // out of range: English
		assertTrue(IGPActivity.K_LINK_IGP.contains("lg=EN"));
		WebViewClient client = shadowOf(IGPActivity.mWebView).getWebViewClient();
		// Redirect links leave the web view for an outside viewer.
		client.shouldOverrideUrlLoading(IGPActivity.mWebView, "http://ads.studio.example/redir/?from=x");
		assertEquals("http://ads.studio.example/redir/?from=x", nextStarted());
		// A vnd.youtube link becomes a YouTube watch URL with the same video id.
		client.shouldOverrideUrlLoading(IGPActivity.mWebView, "vnd.youtube:abc");
		assertEquals("http://www.youtube.com/watch?v=abc", nextStarted());
		// Any other link loads inside the web view itself.
		client.shouldOverrideUrlLoading(IGPActivity.mWebView, "http://other.example/page");
		assertEquals("http://other.example/page", shadowOf(IGPActivity.mWebView).getLastLoadedUrl());
		// Links that start with the back link return to the game and finish this screen.
		client.shouldOverrideUrlLoading(IGPActivity.mWebView, IGPActivity.K_LINK_BACK + "/x");
		assertEquals(GLGame.class.getName(), nextStarted());
		assertTrue(igp.isFinishing());
	}

	@Test
	public void backStepsBackOnGameInformationElseLeaves() {
		open(0);
		WebViewClient client = shadowOf(IGPActivity.mWebView).getWebViewClient();
		String information = IGPActivity.K_GAMEINFORMATIONS_PAGE + "&id=1";
		client.shouldOverrideUrlLoading(IGPActivity.mWebView, information);
		// canGoBack is set by hand because the shadow web view keeps no history.
		shadowOf(IGPActivity.mWebView).setCanGoBack(true);
		client.onPageStarted(IGPActivity.mWebView, information, null);
		// On a game information page that has history, back steps the web view back once and the
		// screen stays open.
		igp.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(igp.isFinishing());
		assertEquals(1, shadowOf(IGPActivity.mWebView).getGoBackInvocations());

		// Page start records the current page, and on any other page back leaves for the game.
		client.onPageStarted(IGPActivity.mWebView, "http://other.example/", null);
		igp.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(GLGame.class.getName(), nextStarted());
		assertTrue(igp.isFinishing());
	}

	@Test
	public void withoutRunningGameReturnsToIt() {
		// With no running game, the screen starts the game and finishes during setup.
		GLGame.m_sInstance = null;
		open(0);
		assertEquals(GLGame.class.getName(), nextStarted());
		assertTrue(igp.isFinishing());
	}
}
