/*
 * Declares an empty public class with no fields or methods.
 */
package cn.beldavel.android.util;

public class Lunar {
}
