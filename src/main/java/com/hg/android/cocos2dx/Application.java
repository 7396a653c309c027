/*
 * Runs the game as a Cocos2dxActivity whose layout holds the GL view, and publishes itself through
 * a static field so plugin code can reach the activity, its layout and its GL view. Each lifecycle
 * callback and activity result goes to the superclass first and then to PluginRegistry. Key and
 * motion events go to the plugins first and then to the superclass, whose result is returned.
 */
package com.hg.android.cocos2dx;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.hg.android.cocos2dx.hgutil.PluginRegistry;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it holds the GL view in its layout and hands every activity event on to the
 * plugins through PluginRegistry.
 */
public class Application extends Cocos2dxActivity {

	/**
	 * Set by onCreate and never cleared here, so getInstance returns null before the first
	 * onCreate.
	 */
	private static Application instance;

	private RelativeLayout layout;
	private GLSurfaceView glView;

	public static Application getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published before PluginRegistry.onCreate, so plugin code run from it can already call
		// getInstance.
		instance = this;
		setContentView(R.layout.main);
		layout = (RelativeLayout) findViewById(R.id.layout);
		glView = (GLSurfaceView) findViewById(R.id.gl_surfaceview);
		// Runs last, once layout and glView are set; before this their getters return null.
		PluginRegistry.onCreate();
	}

	public DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}

	/** The GL view's width over the display's, so 1 while the GL view fills the screen or is not laid out yet. */
	public float getFixedSizeScale() {
		int width = glView.getWidth();
		return width > 0 ? (float) width / getDisplayMetrics().widthPixels : 1f;
	}

	public GLSurfaceView getGLView() {
		return glView;
	}

	public RelativeLayout getLayout() {
		return layout;
	}

	public void requestFocus() {
		glView.requestFocus();
	}

	public void setKeepScreenOn(final boolean value) {
		// Posted to the UI thread so callers on any thread may use it; the flag takes effect when
		// the runnable runs, not when this method returns.
		runOnUiThread(new Runnable() {
			public void run() {
				glView.setKeepScreenOn(value);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		PluginRegistry.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PluginRegistry.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PluginRegistry.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PluginRegistry.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PluginRegistry.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PluginRegistry.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginRegistry.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The activity's default back handling runs only when onBackClicked returns false.
		if (!PluginRegistry.onBackClicked()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PluginRegistry.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		PluginRegistry.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		PluginRegistry.onGenericMotionEvent(event);
		return super.onGenericMotionEvent(event);
	}
}
