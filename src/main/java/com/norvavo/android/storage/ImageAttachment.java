package com.norvavo.android.storage;

import android.text.TextUtils;

import java.io.File;

/**
 * Representation of on-device image attachment.
 */
public class ImageAttachment {

	/** ID of the issue */
	public String issueId;

	/** Path to the captured screenshot */
	public String screenshotPath;

	/** Path to the captured overlay (if any) */
	public String overlayPath;

	/** Path to the merged overlay and screenshot */
	public String mergedPath;

	/** URL of the uploaded attachment */
	public String uploadUrl;

	/** Utility method to calculate the attachment file size. */
	public int getFileSize() {
		return TextUtils.isEmpty(mergedPath) ? 0 : (int) new File(mergedPath).length();
	}

	@Override
	public String toString() {
		return "ImageAttachment{" +
				"issueId='" + issueId + '\'' +
				", screenshotPath='" + screenshotPath + '\'' +
				", overlayPath='" + overlayPath + '\'' +
				", mergedPath='" + mergedPath + '\'' +
				", uploadUrl='" + uploadUrl + '\'' +
				'}';
	}
}
