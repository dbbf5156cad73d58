/*
 * Wraps android.util.Log with per-level switches that are compile-time constants. All of them are
 * false as written, so every method here logs nothing. Each flag ORs in the one before it, so
 * turning on a finer level turns on every coarser one: setting VERBOSE to true makes DEBUG, INFO,
 * WARNING and ERROR true. The TRACE flags chain from VERBOSE in the same way.
 */
package us.nortera.android.sdk;

import android.util.Log;

public class DiceLog {
	public static final boolean VERBOSE = false;
	public static final boolean DEBUG   = VERBOSE || false;
	public static final boolean INFO    = DEBUG   || false;
	public static final boolean WARNING = INFO    || false;
	public static final boolean ERROR   = WARNING || false;

	public static final boolean TRACE_IO          = VERBOSE || false;
	public static final boolean TRACE_PROTOCOL    = TRACE_IO          || false;
	public static final boolean TRACE_SCAN        = TRACE_PROTOCOL    || false;
	public static final boolean TRACE_CONNECTION  = TRACE_SCAN        || false;
	public static final boolean TRACE_STORAGE    = TRACE_CONNECTION  || false;
  public static final boolean TRACE_RESPONSE   = TRACE_STORAGE     || false;
  public static final boolean TRACE_COMMAND    = TRACE_RESPONSE    || false;
  public static final boolean TRACE_CHECKSUM   = TRACE_COMMAND     || false;
  public static final boolean TRACE_TIMING     = TRACE_CHECKSUM    || false;
	private static final boolean TRACE_EXTRA_O = TRACE_TIMING || false;
	private static final boolean TRACE_EXTRA_P = TRACE_EXTRA_O || false;
	private static final boolean TRACE_EXTRA_Q = TRACE_EXTRA_P || false;
	private static final boolean TRACE_EXTRA_R = TRACE_EXTRA_Q || false;
	private static final boolean TRACE_EXTRA_S = TRACE_EXTRA_R || false;

	public static void logVerbose(String tag, String msg) {
		if (VERBOSE) {
			Log.v(tag, msg);
		}
	}

	public static void logDebug(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}


	public static void logInfo(String tag, String msg) {
		if (INFO) {
			Log.i(tag, msg);
		}
	}

	public static void logError(String tag, String msg, Exception throwable) {
		if (ERROR) {
			Log.e(tag, msg, throwable);
		}
	}

	public static void logWarning(String tag, String msg) {
		if (WARNING) {
			Log.w(tag, msg);
		}
	}

	/**
	 * Gated by ERROR, the same switch as logError.
	 */
	public static void logWtf(String tag, String msg) {
		if (ERROR) {
			Log.wtf(tag, msg);
		}
	}
}
