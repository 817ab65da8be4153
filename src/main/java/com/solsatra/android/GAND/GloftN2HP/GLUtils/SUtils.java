package com.solsatra.android.GAND.GloftN2HP.GLUtils;

import android.content.Context;

/*
 * Keeps the context of the screen that set it last, for the helpers that need one.
 */
public class SUtils {
	static Context mContext;

	public static void setContext(Context context) {
		mContext = context;
	}
}
