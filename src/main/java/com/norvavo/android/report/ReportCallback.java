/*
 * Two no-argument callbacks, one for success and one for failure.
 */
package com.norvavo.android.report;

public interface ReportCallback {

    void onSuccess();

    void onFailure();

}
