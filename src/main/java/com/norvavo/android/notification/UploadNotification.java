/*
 * Common base type for the upload progress notification variants.
 */
package com.norvavo.android.notification;

abstract public class UploadNotification extends BaseNotification {
}
