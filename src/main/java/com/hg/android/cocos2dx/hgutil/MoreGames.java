/*
 * Shows a full-screen overlay with a web view and a play button on top of the game layout, and
 * keeps a local copy of its web content in the app cache. displayMoreGames builds the overlay on
 * the UI thread and loads index.html from the cache directory when one exists; otherwise it closes
 * at once. Closing by button, Back or controller keys goes through onPlayButtonClicked, which
 * starts a low-priority background thread to refresh the cache, notifies native code and removes
 * the views. The refresh downloads an .md5 file first and fetches and unpacks the zip only when
 * that hash differs from the stored one.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hg.android.cocos2dx.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Registered as a lifecycle listener only to re-focus the play button on resume; all other
 * callbacks are empty.
 */
public class MoreGames implements IActivityLifecycleListener {

	public final static String TAG = "MoreGames";

	public static final String BACKEND_KEY_PLATFORM = "moregames.platform";

	/**
	 * Set by init from backend data, defaulting to "android"; it forms the last path segment of
	 * the zip URL.
	 */
	private static String platform;
	/**
	 * Zip URL recorded by displayMoreGames and cleared once an update thread is started for it, so
	 * each display queues at most one refresh.
	 */
	private static String moreGamesCacheUrl = null;
	/**
	 * Last refresh thread, checked with isAlive so that two never run at the same time.
	 */
	private static Thread moreGamesCacheUpdater = null;

	public final static String CACHE_SUBDIR = "moregames";

	/**
	 * Views of the open overlay, null while it is closed; onPlayButtonClicked clears them and
	 * onResume checks playButton.
	 */
	private static ViewGroup moreGamesLayout;
	private static WebView webView;
	private static ImageButton playButton;

	private static MoreGames moreGamesInstance;

	private static native void jniFireOnPlayButtonClicked(String moduleIdentifier);

	/**
	 * Background task that replaces the cache directory contents with a downloaded zip when the
	 * server hash changes.
	 */
	private static class MoreGamesCacheUpdater extends Thread {
		private final String url;

		public MoreGamesCacheUpdater(String url) {
			setPriority(Thread.MIN_PRIORITY);
			this.url = url;
		}

		@Override
		public void run() {
			Log.i(TAG, "start downloading " + url);
			// The hash URL comes from the zip URL, lowercased with ".zip" replaced by ".md5", so
			// ".../android.zip" becomes ".../android.md5".
			byte[] md5data = download(url.toLowerCase(Locale.US).replace(".zip", ".md5"));
			if (md5data == null) {
				Log.e(TAG, "failed to load moregames md5 hash.");
				return;
			}
			// Normalized the same way as getCachedHash, so the two strings can be compared
			// directly.
			String md5_expected = new String(md5data).toLowerCase(Locale.US).trim();

			// A matching hash skips the zip download entirely.
			if (md5_expected.equals(getCachedHash())) {
				// hash is the same as current cache
				Log.i(TAG, "moregames hash is up to date.");
				return;
			}

			byte[] zipdata = download(url);
			if (zipdata == null) {
				Log.e(TAG, "failed to load moregames cache.");
				return;
			}
			// The zip is rejected unless its computed hash matches the downloaded one, so a
			// partial or corrupted download leaves the old cache untouched.
			String md5_computed = computeMd5(zipdata).toLowerCase(Locale.US).trim();
			if (!md5_expected.equals(md5_computed)) {
				Log.e(TAG, "md5 hash failed. Has " + md5_computed + ", expected: " + md5_expected);
				return;
			}

			// delete old cache
			File cachedir = getMoreGamesCacheDir();
			// The old cache is removed only after the new zip has been verified.
			if (cachedir.exists()) {
				for (File file : cachedir.listFiles()) {
					file.delete();
				}
				cachedir.delete();
			}
			cachedir.mkdirs();

			// unzip contents
			try {
				ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipdata));

				byte[] buffer = new byte[1024];

				ZipEntry entry;
				// Each file entry is streamed from the in-memory zip into the cache directory;
				// parent directories are created as needed.
				while ((entry = zip.getNextEntry()) != null) {
					if (!entry.isDirectory()) {
						try {
							File file = new File(cachedir, entry.getName());
							// skip entries that would be written outside the cache directory
							if (file.getCanonicalPath().startsWith(cachedir.getCanonicalPath() + File.separator)) {
								file.getParentFile().mkdirs();
								FileOutputStream out = new FileOutputStream(file);
								try {
									int len;
									// zip.read stops at the end of the current entry, so each file
									// receives exactly its own bytes.
									while ((len = zip.read(buffer)) > 0) {
										out.write(buffer, 0, len);
									}
								} finally {
									out.close();
								}
							} else {
								Log.e(TAG, "skipping moregames zip entry outside cache #" + entry.getName());
							}
						} catch (IllegalArgumentException e) {
							Log.e(TAG, "store moregames zip #" + entry.getName(), e);
						} catch (IOException e) {
							Log.e(TAG, "store moregames zip #" + entry.getName(), e);
						}
					}
					zip.closeEntry();
				}
			} catch (IOException e) {
				// Returning here means the md5 file is never written, so getCachedHash yields ""
				// and the next run downloads again.
				Log.e(TAG, "store moregames zip", e);
				return;
			}

			// store hash file
			try {
				// The hash file is written last, only after unpacking finished; getCachedHash
				// later reads these raw bytes and normalizes them.
				FileOutputStream out = new FileOutputStream(new File(cachedir, "md5"));
				out.write(md5data);
				out.close();
			} catch (IOException e) {
				Log.e(TAG, "store moregames md5", e);
				return;
			}

			Log.i(TAG, "stored moregames cache. hash=" + md5_computed + ", size=" + zipdata.length);
		}
	}

	/**
	 * Creates the singleton listener once but registers it on every call; platform is read under
	 * the key "<identifier>.moregames.platform".
	 */
	public static void init(String identifierScope, String identifier, HashMap<String, String> data) {
		if (moreGamesInstance == null) {
			moreGamesInstance = new MoreGames();
		}
		PluginRegistry.registerActivityLifecycleListener(moreGamesInstance);

		platform = Utility.getStringProperty(identifier + "." + BACKEND_KEY_PLATFORM, data, true, "android");
	}

	/**
	 * Unregisters and drops the listener; views already on screen are left as they are.
	 */
	public static void dispose(String identifierScope) {
		PluginRegistry.unregisterActivityLifecycleListener(moreGamesInstance);
		moreGamesInstance = null;
	}

	/**
	 * All work runs on the UI thread; with no app cache directory it only notifies native code.
	 */
	public static void displayMoreGames(final String identifierScope) {
		final Activity mainActivity = Application.getInstance();

		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				File cachedir = getMoreGamesCacheDir();
				if (cachedir == null) {
					fireOnPlayButtonClicked(identifierScope);
					return;
				}

				// The URL built here ends in ".zip", which sends the code down the cache path
				// below instead of loading it directly.
				String webviewURL = String.format(Locale.US, "https://more.games-portal.example/" + platform + ".zip", mainActivity.getPackageName());
				boolean shouldLoadURL = true;
				if (webviewURL.toLowerCase(Locale.US).endsWith(".zip")) {
					moreGamesCacheUrl = webviewURL;
					// With no cached index.html the overlay closes immediately, and that close
					// queues the download so a later display can show the content.
					if (!isCacheAvailable()) {
						// cache is not available yet - close right away, which starts the cache update
						onPlayButtonClicked(identifierScope);
						return;
					}

					// The page then comes from local files, and the zip URL stays pending so that
					// closing the overlay refreshes the cache for next time.
					shouldLoadURL = false;
				}

				RelativeLayout mainLayout = (RelativeLayout) mainActivity.findViewById(R.id.layout);

				LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				moreGamesLayout = (ViewGroup) inflater.inflate(R.layout.moregames, null, false);

				playButton = (ImageButton) moreGamesLayout.findViewById(R.id.playButton);

				// Display metrics are used unless, on KitKat and later, the GL view exists; its
				// size then replaces them.
				DisplayMetrics dm = mainActivity.getResources().getDisplayMetrics();
				int displayWidth = dm.widthPixels;
				int displayHeight = dm.heightPixels;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					View view = Application.getInstance().getGLView();
					if (view != null) {
						displayHeight = view.getHeight();
						displayWidth = view.getWidth();
					}
				}

				// The button spans the short side and keeps its background's aspect ratio: a
				// 100x200 image on a 1920x1080 landscape screen gets width
				// round(100*1080/200)=540, full height, at the right edge; in portrait it is full
				// width with height scaled the same way.
				if (displayWidth > displayHeight) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round((float) (playButton.getBackground().getIntrinsicWidth() * displayHeight) / playButton.getBackground().getIntrinsicHeight()), displayHeight);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					playButton.setLayoutParams(params);
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayWidth, Math.round((float) (playButton.getBackground().getIntrinsicHeight() * displayWidth) / playButton.getBackground().getIntrinsicWidth()));
					playButton.setLayoutParams(params);
				}

				playButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onPlayButtonClicked(identifierScope);
					}
				});

				// Back and the common gamepad buttons close the overlay while the button has
				// focus; other keys pass through unhandled.
				playButton.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean handled = false;
						switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
							case KeyEvent.KEYCODE_BUTTON_A:
							case KeyEvent.KEYCODE_BUTTON_B:
							case KeyEvent.KEYCODE_BUTTON_C:
							case KeyEvent.KEYCODE_BUTTON_X:
							case KeyEvent.KEYCODE_BUTTON_Y:
							case KeyEvent.KEYCODE_BUTTON_Z:
							case KeyEvent.KEYCODE_BUTTON_START:
							case KeyEvent.KEYCODE_BUTTON_SELECT:
								onPlayButtonClicked(identifierScope);
								handled = true;
								break;
						}
						return handled;
					}
				});

				// make the button focusable so that controller key events reach it
				playButton.setFocusableInTouchMode(true);
				playButton.requestFocus();

				webView = (WebView) moreGamesLayout.findViewById(R.id.webView);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setVerticalScrollbarOverlay(true);
				webView.setHorizontalScrollbarOverlay(true);

				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						// Load errors are shown as a short toast with their description.
						Toast.makeText(mainActivity, description, Toast.LENGTH_SHORT).show();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// File URLs, such as pages inside the cache, stay in the web view; every
						// other link is handed to an external app.
						if (url != null && url.startsWith("file://")) {
							return false;
						}

						boolean handled = false;
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mainActivity.startActivity(intent);
							handled = true;
						} catch (ActivityNotFoundException exception) {
							// no app handles market links - fall back to an http URL
							if (url != null && url.startsWith("market://")) {
								String httpUrl = url.replace("market://", "http://play.google.com/store/apps/");
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mainActivity.startActivity(intent);
									handled = true;
								} catch (ActivityNotFoundException exception2) {
									// no app handles the fallback URL either
								}
							}
						}

						// Returning false when no app took the link lets the web view load it
						// itself.
						return handled;
					}
				});

				// Only Back is handled while the web view has focus, leaving other keys for the
				// page.
				webView.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean handled = false;
						switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
								onPlayButtonClicked(identifierScope);
								handled = true;
								break;
						}
						return handled;
					}
				});

				mainLayout.addView(moreGamesLayout);

				if (shouldLoadURL) {
					// load URL from server
					webView.loadUrl(webviewURL);
				} else {
					// load index.html from cache
					String html = "index.html";
					html += "?source=" +  mainActivity.getPackageName();
					// The wrapper page redirects at once to "index.html?source=<package name>",
					// and the base URL below makes that relative path resolve inside the cache
					// directory.
					html = "<html><head><meta http-equiv=\"refresh\" content=\"0 ; URL=" + html + "\"></head><body style=\"background-image: url('back.gif');\"></body></html>";

					webView.loadDataWithBaseURL("file://" + getMoreGamesCacheDir() + "/", html, "text/html", "UTF-8", null);
				}

				// navigating left from the webView focuses the button
				webView.setNextFocusLeftId(R.id.playButton);

				// navigating right from the button focuses the webView
				playButton.setNextFocusRightId(R.id.webView);
			}
		});
	}

	/**
	 * Shared close path for the button, keys and the no-cache case; the view teardown is skipped
	 * when no overlay is open.
	 */
	private static void onPlayButtonClicked(String identifierScope) {
		// A new updater starts only when a URL is pending and no earlier thread is still running;
		// otherwise the pending URL is kept for a later close.
		if (moreGamesCacheUrl != null && (moreGamesCacheUpdater == null || !moreGamesCacheUpdater.isAlive())) {
			// start MoreGamesCacheUpdater in background, one at a time
			moreGamesCacheUpdater = new MoreGamesCacheUpdater(moreGamesCacheUrl);
			moreGamesCacheUpdater.start();
			moreGamesCacheUrl = null;
		}

		// Native code is notified before the views are removed.
		fireOnPlayButtonClicked(identifierScope);

		Activity mainActivity = Application.getInstance();

		// remove webview again
		if (moreGamesLayout != null) {
			RelativeLayout mainLayout = (RelativeLayout) mainActivity.findViewById(R.id.layout);
			mainLayout.removeView(moreGamesLayout);

			if (webView != null) {
				// The web view is destroyed only after it has been detached from the layout.
				webView.destroy();
				webView = null;
			}

			playButton = null;
			moreGamesLayout = null;
		}

		// focus on parent view since we just removed the MoreGames webview which previously had focus
		Application.getInstance().requestFocus();
	}

	/**
	 * The cache counts as usable only when index.html exists, since that is the page the overlay
	 * redirects to.
	 */
	private static boolean isCacheAvailable() {
		File cachedir = getMoreGamesCacheDir();
		if (cachedir == null || !cachedir.exists()) {
			return false;
		}

		File indexFile = new File(cachedir, "index.html");
		if (!indexFile.exists()) {
			return false;
		}

		return true;
	}

	/**
	 * Returns null when the app has no cache directory; the subdirectory itself is not created
	 * here.
	 */
	private static File getMoreGamesCacheDir() {
		File appCacheDir = Application.getInstance().getCacheDir();
		return (appCacheDir != null ? new File(appCacheDir, CACHE_SUBDIR) : null);
	}

	/**
	 * Returns the stored hash lowercased and trimmed, or "" when the directory or md5 file is
	 * missing or unreadable.
	 */
	public static String getCachedHash() {
		File cachedir = getMoreGamesCacheDir();
		if (!cachedir.exists()) {
			return "";
		}

		try {
			FileInputStream in = new FileInputStream(new File(cachedir, "md5"));
			try {
				byte[] data = readFromStream(in);
				return new String(data).toLowerCase(Locale.US).trim();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "get cached hash", e);
		}
		return "";
	}

	/**
	 * Reads until read returns no more bytes and returns everything collected.
	 */
	private static byte[] readFromStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];

		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}

		byte[] data = out.toByteArray();
		out.close();
		return data;
	}

	/**
	 * Returns the whole response body, or null on any I/O error, including HTTP error statuses
	 * that make getInputStream throw.
	 */
	private static byte[] download(String url) {
		byte[] data;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.connect();

			InputStream in = connection.getInputStream();
			data = readFromStream(in);
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "MoreGames WebActivity: download " + url, e);
			data = null;
		} finally {
			if (connection != null) connection.disconnect();
		}
		return data;
	}

	/**
	 * Formats each digest byte as two lowercase hex digits via "%02x", so a byte of 10 becomes
	 * "0a" and the result has 32 characters; returns "" if MD5 is unavailable.
	 */
	private static String computeMd5(byte[] data) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(data);
			byte[] messageDigestMD5 = messageDigest.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigestMD5) {
				hexString.append(String.format("%02x", aMessageDigest));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "compute MD5 Hash", e);
			return "";
		}
	}

	// +++++ Native Interface +++++

	public static void fireOnPlayButtonClicked(String identifierScope) {
		// Also called directly by displayMoreGames when there is no cache directory.
		jniFireOnPlayButtonClicked(identifierScope);
	}

	// +++++ IActivityLifecycleListener callbacks +++++

	@Override
	public void onCreate() {}

	@Override
	public void onStart() {}

	@Override
	public void onRestart() {}

	@Override
	public void onResume() {
		// Re-focuses the button when the activity returns, so controller keys reach its key
		// listener again.
		if (playButton != null) {
			playButton.requestFocus();
		}
	}

	@Override
	public void onPause() {}

	@Override
	public void onStop() {}

	@Override
	public void onDestroy() {}
}
