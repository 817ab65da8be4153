/*
 * Keeps the text typed through the soft keyboard for a GameGLSurfaceView. show seeds the text and
 * length limit and opens the input method, onKey edits the text one key at a time, and hide closes
 * the input method. Enter or back notifies the native side through GameRenderer.onKeyboardFinish.
 * Only characters listed in VALID_KEYS are accepted, and the text must be set by show, setValue or
 * reset before onKey runs.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

public class Keyboard {
	public final static String VALID_KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz 1234567890.#$&*_-+/\\|";

	boolean mIsVisible;
	int mMaxLength;
	String mValue;
	Context mContext;
	GameGLSurfaceView mView;

	/**
	 * One byte per character of VALID_KEYS, all ASCII, so byte i matches VALID_KEYS.charAt(i).
	 */
	public static byte[] VALID_KEYS_VALUES;

	public Keyboard(Context context, GameGLSurfaceView view) {
		mContext = context;
		mView = view;
		mIsVisible = false;
		mMaxLength = 250;

		VALID_KEYS_VALUES = VALID_KEYS.getBytes();
	}

	public void show(String value, int len) {
		// Ignored while already visible, so a repeated show keeps the current text and limit.
		if (!mIsVisible) {
			mIsVisible = true;
			if (value == null) {
				mValue = "";
			} else {
				mValue = value;
			}

			mMaxLength = len;
			InputMethodManager mgr = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			mgr.showSoftInput(mView, InputMethodManager.SHOW_IMPLICIT);
			((InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(mView, 0);

			GLDebug.DBG("KEYBOARD", "Value: " + mValue + " MaxLenght:"
					+ mMaxLength);
		}

	}

	public void hide() {
		if (mIsVisible) {
			mIsVisible = false;

			InputMethodManager mgr = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			mgr.hideSoftInputFromWindow(mView.getWindowToken(), 0);
		}
	}

	public void onKey(int unicodeChar, int keyCode) {
		// proccess key code
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK) {
			GameRenderer.onKeyboardFinish();
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			// delete char handle
			if (mValue.length() > 0) {
				mValue = mValue.substring(0, mValue.length() - 1);
			}
		} else {
			// Keys are dropped once the length reaches mMaxLength, so a limit of 0 or less blocks
			// all input; otherwise unicodeChar is matched against the byte table, e.g. 65 matches index
			// 0 and appends 'A', and unmatched codes are ignored.
			if (mValue.length() < mMaxLength) {
				for (int i = 0; i < VALID_KEYS_VALUES.length; i++) {
					if (VALID_KEYS_VALUES[i] == unicodeChar) {
						mValue += String.valueOf(VALID_KEYS.charAt(i));
						break;
					}
				}
			}

		}

		GLDebug.DBG("KEYBOARD", "Value: " + mValue);
	}

	public boolean isVisible() {
		return mIsVisible;
	}

	public void setValue(String val) {
		// No length check against mMaxLength is made here.
		mValue = val;
	}

	public String getValue() {
		return mValue;

	}

	public void setMaxLength(int len) {
		mMaxLength = len;
	}

	public void reset() {
		mValue = "";
	}

}
