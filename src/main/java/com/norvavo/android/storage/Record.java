package com.norvavo.android.storage;

import org.json.JSONObject;

/**
 * Hold the url and the rowId of a record
 */
public class Record{
	public static final JSONObject EMPTY_JSON = new JSONObject();
	public UrlPair attachment;
	public long rowId;
}
