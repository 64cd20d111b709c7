// Stand-in for com.daimajia.swipe.util.Attributes (AndroidSwipeLayout; com.daimajia.swipe:library not served).
package com.daimajia.swipe.util;

public class Attributes {
	/** Single: at most one row open at a time. Multiple: rows open independently. */
	public enum Mode {
		Single, Multiple
	}
}
