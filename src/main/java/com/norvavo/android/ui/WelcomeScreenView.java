/*
 * Welcome screen container that finds its confirm button after inflation and exposes it so callers
 * can attach their own click handling; getConfirmButton returns null until inflation has finished.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norvavo.android.ApplauseResources.Ids;

/**
 * Welcome screen view holding a confirm button.
 */
public class WelcomeScreenView extends FrameLayout {

    Button confirmButton;

    public WelcomeScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        confirmButton = (Button) findViewById(Ids.applause_welcome_screen_confirm_btn);
    }
}
