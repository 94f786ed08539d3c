/*
 * Declares the three server calls the code makes: login, fetching messages and uploading an image
 * attachment. OFFLINE_API implements them for when the INTERNET permission is missing. Each of its
 * methods logs the endpoint path and the reason, then throws ApiException, so callers take their
 * normal failure path.
 */
package com.norvavo.android.protocol;

import com.norvavo.android.logging.Logger;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.protocol.login.LoginSession;
import com.norvavo.android.storage.ImageAttachment;
import com.norvavo.android.util.RandomSource.Marker;

import java.io.IOException;

import org.json.JSONObject;

public interface ApiInterface {

    public LoginResponse login(LoginSession session, String developerData, String deviceData) throws ApiException;

    public JSONObject fetchMessages(String state) throws ApiException;

    public void uploadAttachment(ImageAttachment attachment, Marker marker) throws ApiException;


    // mock API used when we're missing permission to access API

    public static final ApiInterface OFFLINE_API = new ApiInterface() {

        @Override public LoginResponse login(LoginSession session, String developerData, String deviceData) throws ApiException {
            logUnavailable("device/login");
            // The log runs before the throw, so the skipped target shows up in the logs even if
            // the caller swallows the exception.
            throw new ApiException("Missing android.permission.INTERNET permission");
        }

        @Override public JSONObject fetchMessages(String state) throws ApiException {
            logUnavailable("device/messages");
            throw new ApiException("Missing android.permission.INTERNET permission");
        }

        @Override public void uploadAttachment(ImageAttachment attachment, Marker marker) throws ApiException {
            logUnavailable("api/v2/attachments/upload/");
            throw new ApiException("Missing android.permission.INTERNET permission");
        }


        // error logging helpers

        void logUnavailable(String target) {
            // Writes two info lines under the APPLAUSE_API tag: first the target path, then the
            // missing-permission reason.
            Logger.logInfo("APPLAUSE_API", "Can't run target: " + target);
            Logger.logInfo("APPLAUSE_API", "Missing android.permission.INTERNET permission");
        }

    };


    /**
     * Extending IOException lets callers that catch IOException handle API failures as well.
     */
    public static class ApiException extends IOException {
        public ApiException(String detailMessage) {
            super(detailMessage);
        }
    }

}
