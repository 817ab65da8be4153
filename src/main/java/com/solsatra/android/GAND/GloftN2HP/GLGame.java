/*
 * The game's main activity. It loads the native engine, shows a full-screen GameGLSurfaceView
 * whose renderer drives the engine, and carries the view and the audio through pause and resume.
 * The statics are what the engine and the other screens reach: mThis and m_sInstance are the
 * running game (m_sInstance is null while none runs), SoundsState is the sound choice made on the
 * opening screen.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class GLGame extends Activity {
	static {
		System.loadLibrary("GloftN2HP");
	}

	public static Activity mThis;

	public static GLGame m_sInstance;

	/**
	 * 1: sounds on, 0: sounds off; makeSoundsState stores 1 only for an argument of 1.
	 */
	public static int SoundsState = 1;

	GameGLSurfaceView mGLView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setFlags(flag, flag);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mThis = this;
		m_sInstance = this;

		mGLView = new GameGLSurfaceView(this);
		setContentView(mGLView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
		GLMediaPlayer.suspend();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		// Nothing to bring back before the renderer's first surface has set the audio up.
		if (GLMediaPlayer.m_bInit) {
			GLMediaPlayer.onRecoverAudio();
			GLMediaPlayer.recoverAudio();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mGLView.getRenderer().destroy();
		if (m_sInstance == this)
			m_sInstance = null;
	}

	public static void makeSoundsState(int i) {
		SoundsState = (i == 1) ? 1 : 0;
	}

	/**
	 * Tells the game that the video shown by MyVideoView has ended.
	 */
	public static void GLVideoCompletion() {
		GLMediaPlayer.isVideoEnding = true;
	}

	public static void sendAppToBackground() {
		if (m_sInstance != null)
			m_sInstance.moveTaskToBack(true);
	}

	public static native void nativeInit();
}
