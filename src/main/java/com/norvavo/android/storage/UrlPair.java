package com.norvavo.android.storage;

/**
 * Holds a pair of strings
 */
public class UrlPair {
	public String first;
	public String second;
}
