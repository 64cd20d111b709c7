// Stand-in for jp.wasabeef.recyclerview.animators.FadeInLeftAnimator (recyclerview-animators 2.x not served).
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the list screens: the default one, which fades added rows in and removed rows
 * out.
 */
public class FadeInLeftAnimator extends DefaultItemAnimator {
	public FadeInLeftAnimator() {
	}
}
