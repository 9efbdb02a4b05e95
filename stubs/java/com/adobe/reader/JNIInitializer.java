// Stand-in for the maker's PDF reader loader com.adobe.reader.JNIInitializer (loads the native reader engine).
package com.adobe.reader;

/**
 * Loads the native reader engine. This stand-in carries no such engine, so initialisation always
 * fails and the app takes its other PDF path (MuPDFCore).
 */
public final class JNIInitializer {
	private JNIInitializer() {
	}

	/** Whether the native reader engine at soPath is ready; never, in this stand-in. */
	public static boolean ensureInit(String soPath) {
		return false;
	}
}
