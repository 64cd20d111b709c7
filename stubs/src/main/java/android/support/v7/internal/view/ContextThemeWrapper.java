// Stand-in for android.support.v7.internal.view.ContextThemeWrapper (appcompat <= 22; moved to android.support.v7.view in 23).
package android.support.v7.internal.view;

import android.content.Context;

public class ContextThemeWrapper extends android.support.v7.view.ContextThemeWrapper {
	public ContextThemeWrapper(Context base, int themeResId) {
		super(base, themeResId);
	}
}
