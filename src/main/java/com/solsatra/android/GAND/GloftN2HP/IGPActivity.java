/*
 * Shows a full-screen portrait WebView page whose address is built by filling a URL template with
 * the game language, game code, locale country, device id, manufacturer and model, Android
 * release, a fixed game version and a fixed screen height. If no GLGame instance exists, the
 * activity immediately hands control back to GLGame instead. The back key either steps back in the
 * WebView or returns to GLGame, depending on bHasGoBack, which the page client updates each time a
 * page starts loading. The nested client routes every link itself: some go to an external browser,
 * the back link returns to the game, video links go to a player app, and all others load in place.
 * A loading spinner is shown between page start and page finish.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.solsatra.android.GAND.GloftN2HP.GLUtils.SUtils;

import java.util.List;
import java.util.Locale;

public class IGPActivity extends Activity {
	/**
	 * Set true once onCreate has started the page and false as soon as OnBackKeyReleased runs.
	 */
	public static boolean gIsRunning = false;

	/**
	 * True only while the page being loaded starts with K_GAMEINFORMATIONS_PAGE; in that state
	 * back navigates WebView history instead of leaving.
	 */
	public static boolean bHasGoBack = false;

	/**
	 * Index into both TXT_IGP_LANGUAGES and TXT_LOADING; being static, it survives between
	 * launches and is reused when the launching intent has no extras.
	 */
	public static int currentLanguage = 0;

	static int SCR_W = 480;

	static int SCR_H = 800;

	public static WebView mWebView;

	public static RelativeLayout mView;

	// Link Variables:
	// LANGUAGE: Game language.
	// GAME_CODE: Game code.
	// COUNTRY_DETECTED: Country code of the default locale.
	// UDIDPHONE: Device id.
	// DEVICE_ANDROID: Manufacturer and model.
	// FIRMWARE_ANDROID: Android release.
	// GAME_VERSION: Game version.
	// DEVICE_HEIGHT: Screen height.
	public static String K_LINK_IGP_TEMPLATE = "http://ads.studio.example/redir/android/index.php?from=GAME_CODE&lg=LANGUAGE&udid=UDIDPHONE&d=DEVICE_ANDROID&f=FIRMWARE_ANDROID&ver=GAME_VERSION&country=COUNTRY_DETECTED&height=DEVICE_HEIGHT";

	/**
	 * Filled in by startIGP from K_LINK_IGP_TEMPLATE.
	 */
	public static String K_LINK_IGP = "";

	public static String K_LINK_BACK = "http://signal-back.com";

	public static String K_GAMEINFORMATIONS_PAGE = "http://ads.studio.example/redir/android/index.php?page=gameinformation";

	/**
	 * Parallel to TXT_IGP_LANGUAGES: both arrays must keep the same length and order, because one
	 * language index selects from each.
	 */
	public static int[] TXT_LOADING = { R.string.IGP_LOADING_EN,
			R.string.IGP_LOADING_FR, R.string.IGP_LOADING_DE,
			R.string.IGP_LOADING_IT, R.string.IGP_LOADING_SP,
			R.string.IGP_LOADING_JP, R.string.IGP_LOADING_KR,
			R.string.IGP_LOADING_CN, R.string.IGP_LOADING_BR };

	public static String[] TXT_IGP_LANGUAGES = { "EN", "FR", "DE", "IT", "SP",
			"JP", "KR", "CN", "BR" };

	private Display display;

	public IGPActivity() {
		super();
		// The SUtils context is set on construction, before onCreate runs.
		SUtils.setContext(this);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Without a running game instance nothing is built; control goes straight back to GLGame.
		if (GLGame.m_sInstance == null) {
			OnBackKeyReleased();
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		// The display dimensions are not read; these fixed values size the WebView and fill
		// DEVICE_HEIGHT.
		SCR_W = 800;
		SCR_H = 1232;

		mView = new RelativeLayout(this);
		{
			mWebView = new WebView(this);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setAppCacheEnabled(false);
			mWebView.getSettings().setSupportZoom(false);

			mWebView.getSettings().setDefaultTextEncodingName("utf-8");
			mWebView.getSettings().setLightTouchEnabled(true);
			mWebView.getSettings().setLoadsImagesAutomatically(true);
			mWebView.setWebViewClient(new IGPWebViewClient());
			mWebView.setVerticalScrollBarEnabled(false);

		}

		setContentView(mView);

		Intent i = getIntent();
		int language = 0;

		if (i.getExtras() != null) {
			// Extras without a "language" key give 0, the Bundle default; any out-of-range index,
			// e.g. 9, is then clamped to 0 (EN).
			language = i.getExtras().getInt("language");
		} else {
			language = currentLanguage;
		}
		if (language < 0 || language >= TXT_IGP_LANGUAGES.length)
			language = 0;

		// start the igp
		startIGP(language, "N2HP");
		gIsRunning = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The statics hold this page's views unless a newer page has taken them over.
		if (mView != null && mView.getContext() == this) {
			mWebView.destroy();
			mWebView = null;
			mView = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Tracking MENU lets the system report a long press; all other keys are left unhandled
			// here.
			event.startTracking();
			res = true;
		}

		return res;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key other than back is consumed; back returns false after its handling runs.
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bHasGoBack) {
				mWebView.goBack();
				res = false;
			} else {
				OnBackKeyReleased();
				res = false;
			}

		}

		return res;

	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return true;
	}

	void startIGP(int language, String game_code) {
		Log.d("IGP", "Starting igp..");
		currentLanguage = language;

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String UDID;

		UDID = tm.getDeviceId();

		// A missing device id is replaced by a fixed placeholder, so the udid parameter is never
		// empty.
		if (UDID == null)
			UDID = "GLOFT_EMU_001";
		String country = Locale.getDefault().getCountry();
		Log.d("IGP", "device settings detected..3");
		String deviceType = Build.MANUFACTURER + "_" + Build.MODEL;
		String deviceFW = Build.VERSION.RELEASE;
		Log.d("IGP", "device settings detected..");
		K_LINK_IGP = K_LINK_IGP_TEMPLATE.replace("LANGUAGE",
				TXT_IGP_LANGUAGES[currentLanguage]);
		K_LINK_IGP = K_LINK_IGP.replace("GAME_CODE", game_code);
		K_LINK_IGP = K_LINK_IGP.replace("COUNTRY_DETECTED", country);
		K_LINK_IGP = K_LINK_IGP.replace("UDIDPHONE", UDID);
		K_LINK_IGP = K_LINK_IGP.replace("DEVICE_ANDROID", deviceType);
		K_LINK_IGP = K_LINK_IGP.replace("FIRMWARE_ANDROID", deviceFW);
		K_LINK_IGP = K_LINK_IGP.replace("GAME_VERSION",
				"1.1.8");
		K_LINK_IGP = K_LINK_IGP.replace("DEVICE_HEIGHT", "" + SCR_H);
		// Spaces are stripped from the finished URL, so a model name such as "X 10" is sent as
		// "X10".
		K_LINK_IGP = K_LINK_IGP.replaceAll(" ", "");
		Log.d("IGP HTML", "adding view mWebView...");
		mWebView.loadUrl(K_LINK_IGP);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				SCR_W, SCR_H);
		// The view is added after loadUrl has been called, at the fixed SCR_W by SCR_H size.
		mView.addView(mWebView, params);
		mWebView.requestFocus();

	}

	public void OnBackKeyReleased() {
		
		try {
			gIsRunning = false;
			// GLGame is started and this activity finished before the view is removed; if mView is
			// still null, as on the early return from onCreate, the exception is swallowed after
			// both steps have run.
			Intent i = new Intent(this, GLGame.class);
			startActivity(i);
			finish();
			mView.removeView(mWebView);
		} catch (Exception e) {
		}
	}

	private class IGPWebViewClient extends WebViewClient {
		/**
		 * At most one spinner exists: onPageStarted creates it only when none is showing, and
		 * onPageFinished dismisses it and clears it.
		 */
		ProgressDialog dialog = null;

		public void OpenBrowser(String url) {
			// Null or empty URLs are ignored; failures such as no app handling the URL are only
			// printed.
			if (url == null || url.length() <= 0)
				return;
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri
						.parse(url));
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("IGP HTML", "***************shouldOverrideUrlLoading***********");
			Log.d("IGP HTML", "***************URL:" + url + " *********");

			// Prefixes are tested in order, and returning true means the WebView never navigates
			// on its own; the final branch loads the URL explicitly.
			if (url.startsWith("http://ads.studio.example/redir/?from")) {
				OpenBrowser(url);
			} else if (url.startsWith(K_LINK_BACK)) {
				OnBackKeyReleased();
			}

			else if (url.startsWith("vnd.youtube:")) {
				startYoutube(url);
			} else
				view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("IGP HTML", "***************onPageFinished***********");
			Log.d("IGP HTML", "***************URL:" + url + " *********");

			try {
				if (dialog != null)
					dialog.dismiss();
			} catch (Exception e) {
			}
			dialog = null;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("IGP", "***************onPageStarted***********");
			Log.d("IGP", "***************URL:" + url + " *********");

			if (url.startsWith(K_GAMEINFORMATIONS_PAGE)) {
				bHasGoBack = true;
			} else {
				bHasGoBack = false;
			}

			if (dialog == null) {
				try {
					dialog = new ProgressDialog(IGPActivity.this);
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// The text comes from TXT_LOADING at currentLanguage, so it follows the
					// language chosen in onCreate.
					dialog.setMessage(getString(
							TXT_LOADING[currentLanguage], this));
					dialog.show();
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load, so that page is not shown.
			handler.cancel();
		}
	}

	private void startYoutube(String youtube_url) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(youtube_url));

		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);

		// When no installed app resolves the vnd.youtube: URI, the scheme prefix is stripped, e.g.
		// "vnd.youtube:abc" gives "abc", and that id is opened as a web watch page instead.
		if (list.size() == 0) {
			String youtubeID = youtube_url.replace("vnd.youtube:", "");
			intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://www.youtube.com/watch?v="
							+ youtubeID));
		}
		startActivity(intent);

	}

}
