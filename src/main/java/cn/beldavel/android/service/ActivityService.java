/*
 * Declares an empty class with no fields or methods.
 */
package cn.beldavel.android.service;

public class ActivityService { 
}
