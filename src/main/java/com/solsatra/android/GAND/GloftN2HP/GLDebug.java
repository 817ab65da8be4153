/*
 * Static logging helpers that forward a module name and a message to debugMessage, each tagged
 * with its level constant.
 */
package com.solsatra.android.GAND.GloftN2HP;

public class GLDebug {

	public static final int LOG_DEBUG   = 0;
	public static final int LOG_INFO    = 1;
	public static final int LOG_WARN    = 2;
	public static final int LOG_ERROR   = 3;
	public static final int LOG_VERBOSE = 4;

	public static final boolean DEBUG = false;

    public static void DBG(String module, String message) {
        GLDebug.debugMessage(LOG_DEBUG, module, message);
    }

    public static void INFO(String module, String message) {
        GLDebug.debugMessage(LOG_INFO, module, message);
    }

    public static void WARN(String module, String message) {
        GLDebug.debugMessage(LOG_WARN, module, message);
    }

    public static void ERR(String module, String message) {
        GLDebug.debugMessage(LOG_ERROR, module, message);
    }

	/**
	 * The body is empty, so every helper returns without output whatever DEBUG holds.
	 */
	public static void debugMessage(int type, String module, String message) {
	}
}
