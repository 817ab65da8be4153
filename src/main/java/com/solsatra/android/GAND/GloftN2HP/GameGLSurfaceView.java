/*
 * The game's GL view: creates the GameRenderer that drives the engine, records pause and resume
 * for the renderer's next frame, and sends key presses to the renderer's Keyboard while it shows.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

public class GameGLSurfaceView extends GLSurfaceView {
	public static boolean bIsPaused = false;
	public static boolean bIsResume = false;

	GameRenderer mRenderer;

	public GameGLSurfaceView(Context context) {
		super(context);
		mRenderer = new GameRenderer(context, this);
		setRenderer(mRenderer);
		// The soft keyboard types into this view.
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public GameRenderer getRenderer() {
		return mRenderer;
	}

	@Override
	public void onPause() {
		super.onPause();
		bIsPaused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		bIsResume = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mRenderer.surfaceDestroyed(null);
		super.surfaceDestroyed(holder);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Keyboard keyboard = mRenderer.getKeyboard();
		if (keyboard.isVisible()) {
			keyboard.onKey(event.getUnicodeChar(), keyCode);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
