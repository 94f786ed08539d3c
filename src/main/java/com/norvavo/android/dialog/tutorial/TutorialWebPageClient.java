package com.norvavo.android.dialog.tutorial;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.protocol.model.SplashMessage;

/**
 * Shows the splash message page in a WebView behind a progress view, and sends clicked links to an
 * external viewer.
 */
public class TutorialWebPageClient extends WebViewClient {

    /**
     * reference to context for resource access
     */
    Context context = AppComponentHolder.get().getContext();

    /**
     * content view to display the loaded web page on
     */
    WebView webView;

    /**
     * progress view to show until the loaded web page is displayed
     */
    View progressView;

    /**
     * Initiate a new client with a {@link WebView}
     * 
     * @param view The view displaying the web page
     * @param progress The progress-bar to show until the web page is displayed
     */
    public TutorialWebPageClient(WebView view, View progress) {
        webView = view;
        progressView = progress;
    }

    /**
     * loads the url of the given model into the web view
     */

    public void loadContent(SplashMessage model) {

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");

        // model.url is loaded as given. TutorialPagerAdapter calls this only for WELCOME, which
        // exists only for complete messages.
        webView.loadUrl(model.url);

        webView.setBackgroundColor(context.getResources().getColor(
                ApplauseResources.Colors.applause_lightBlue));
        webView.setWebViewClient(this);

        // get progress changes of web view and hide progress bar view when done
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a fully loaded page swaps the progress view for the web view; partial
                // progress changes nothing.
                if (newProgress == 100) {
                    progressView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * opens every clicked link in an external activity instead of the web view
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // needed to start an activity from a non-activity context
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // identifies the calling application to the browser
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no installed app can handle this link
        }

        // Returning true stops the WebView from loading the url itself.
        return true;
    }
}
