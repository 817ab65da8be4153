/*
 * Drives the native game renderer from the GLSurfaceView render thread. When the surface is
 * created, the Java-side resource loader, media player and game native layer are initialised in
 * that order, and only then the native renderer. Surface size changes are forwarded to the native
 * side. Each frame calls nativeRender and then sleeps to hold roughly 30 frames per second. A
 * single static Keyboard, created by the constructor, backs the static helpers that report its
 * visibility, return its text and show or hide it, so the constructor must run before any of them
 * is called.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.Display;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

class GameRenderer implements GLSurfaceView.Renderer {
	public static final int FPS = 30;
	public static final boolean LIMIT_FPS = true;
	/**
	 * Integer division, so each frame is budgeted 1000 / 30 = 33 ms.
	 */
	public static final int FRAME_TIME = 1000 / FPS;
	
	/**
	 * Set by the constructor and cleared by destroy; onSurfaceCreated casts it to Activity, so it
	 * must be an Activity and still set when the surface is created.
	 */
	public static Context mContext = null;
	
	static Keyboard mKeyboard;
	public static int rendercount=0;

	public GameRenderer(Context context, GameGLSurfaceView view) {
		mContext = context;
		mKeyboard = new Keyboard(mContext, view);

	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();

		// The measured width and height are only logged here; nativeInit below receives fixed
		// arguments instead.
		GLDebug.INFO("Screen: ", "W: " + w + ", H:" + h);

		GLResLoader.init();

		GLMediaPlayer.init();

		GLGame.nativeInit();

		nativeInit(1280,720,8);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLDebug.WARN("GameRenderer", "onSurfaceChanged w:" + width + ", h:"
				+ height);
		nativeResize(width, height);
	}

	public void surfaceDestroyed(GL10 gl) {
		GLDebug.WARN("GameRenderer", "surfaceDestroyed");
		nativeDestroy();
	}

	public void onDrawFrame(GL10 gl) {
		
		long _start = System.currentTimeMillis();
		// Both flags are one-shot: the first frame drawn after either is set logs it and resets it
		// to false.
		if(GameGLSurfaceView.bIsPaused)
		{
			System.out.println("***************onDrawFrame*****bISPaused*******");
			GameGLSurfaceView.bIsPaused=false;
		}
		if(GameGLSurfaceView.bIsResume)
		{
			System.out.println("***************onDrawFrame*****bIsResume*******");
			GameGLSurfaceView.bIsResume=false;
		}
		
		
		
		nativeRender();
		
		rendercount++;
		System.out.println("*********nativeRender()*******"+rendercount);
		
		
		// try to save some cpu
		if (LIMIT_FPS) {
			// Only time spent in nativeRender and the logging counts toward the budget, e.g. a 20
			// ms frame sleeps 13 ms, while a 40 ms frame gives a negative value and no sleep, so
			// slow frames are never made up; an interrupted sleep is ignored.
			long _dt = System.currentTimeMillis() - _start;
			long sleep_time = FRAME_TIME - _dt;

			if (sleep_time > 0) {
				try {
					Thread.sleep(sleep_time);
				} catch (Exception e) {
				}
			}
		}

	}
	
	public void destroy(){
		mContext = null;
		
	}
	
	/**
	 * Uses whatever EGL display and draw surface are current on the calling thread, so it only
	 * swaps correctly on the thread that owns the GL context.
	 */
	public static void swapEGLBuffers() {
		EGL10 m_egl10 = (EGL10) EGLContext.getEGL();
		EGLDisplay m_eglDisplay = m_egl10.eglGetCurrentDisplay();
		EGLSurface m_eglSurface = m_egl10.eglGetCurrentSurface(EGL10.EGL_DRAW);
		m_egl10.eglSwapBuffers(m_eglDisplay, m_eglSurface);
	}

	public Keyboard getKeyboard() {
		return mKeyboard;
	}

	public static int isKeyboardVisible() {
		if (mKeyboard.isVisible())
			return 1;
		else
			return 0;
	}

	/**
	 * Trims surrounding whitespace and encodes with the platform default charset; this throws if
	 * the keyboard text is still null, since Keyboard only sets it in show, setValue or reset.
	 */
	public static byte[] getKeyboardText() {
		String aux = mKeyboard.getValue();
		return aux.trim().getBytes();
	}

	/**
	 * Any nonzero visible shows the keyboard with value as its starting text and len as its limit;
	 * a show while already visible is ignored by Keyboard.
	 */
	public static void setKeyboard(int visible, String value, int len) {
		if (visible != 0)
			mKeyboard.show(value, len);
		else {
			mKeyboard.hide();
		}
	}

	// native methods
	private native void nativeDestroy();
	private static native void nativeInit(int w, int h, int bpp);
	private static native void nativeResize(int w, int h);
	private static native void nativeRender();
	public static native void onKeyboardFinish();

}
