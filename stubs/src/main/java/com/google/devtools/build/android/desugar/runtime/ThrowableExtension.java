// Stand-in for com.google.devtools.build.android.desugar.runtime.ThrowableExtension (desugar runtime, left in decompiled code).
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
	private ThrowableExtension() {
	}

	public static void printStackTrace(Throwable t) {
		t.printStackTrace();
	}
}
