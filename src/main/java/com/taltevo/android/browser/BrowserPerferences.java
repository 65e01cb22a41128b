/*
 * Holds the preference key that records whether the browser disclaimer was accepted.
 */
package com.taltevo.android.browser;

public class BrowserPerferences {

    public static final String KEY_DISCLAIMER_ACCEPTED = "key_disclaimer_accepted";
}
