package com.norvavo.android.screenshot;

/**
 * Interface for listening to the results of the screenshot capturing process.
 */
public interface ScreenshotListener {

    /**
     * Receives the outcome of a capture as a path string.
     */
    public void onResult(String path);
}
