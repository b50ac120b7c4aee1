/*
 * Static logging entry points; the one-argument i, d and w pass TAG on to their two-argument
 * forms, and e has only the tagged form.
 */
package peltevel.conductorlite.DownloadLibrary.util;

/**
 * 默认log方法
 * Logging is disabled: all output methods are no-ops.
 */
public class L {

	private static final String TAG = "MultiThreadDownload";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
	}

	public static void e(String tag, String msg) {
	}

}
