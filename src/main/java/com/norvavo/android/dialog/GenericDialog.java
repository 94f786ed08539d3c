/*
 * Builds a two-button confirmation dialog whose message comes from getTitleRes, which subclasses
 * override to change the text. onCreate fills the body and the button labels. The negative button
 * only dismisses, while the positive button's behaviour is supplied through setPositiveListener.
 */
package com.norvavo.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvavo.android.ApplauseResources;

public class GenericDialog extends Dialog implements View.OnClickListener {

    TextView bodyText;
    Button negativeButton;
    protected Button positiveButton;

    public GenericDialog(Context context) {
        super(context);
    }

    /**
     * The returned string is shown in the body view, because onCreate hides the title view.
     */
    protected int getTitleRes() {
        return ApplauseResources.Strings.applause_delete_screenshot_title;
    }

    /**
     * positiveButton is assigned in onCreate, so call this only after the dialog has been created,
     * for example after show().
     */
    public void setPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setContentView(ApplauseResources.Layouts.applause_dialog_generic);
        findViewById(ApplauseResources.Ids.applause_generic_dialog_title).setVisibility(View.GONE);

        bodyText = (TextView) findViewById(ApplauseResources.Ids.applause_generic_dialog_body);
        bodyText.setText(getTitleRes());

        negativeButton = (Button) findViewById(ApplauseResources.Ids.applause_generic_dialog_negative_btn);
        negativeButton.setText(ApplauseResources.Strings.applause_delete_screenshot_negative);
        negativeButton.setOnClickListener(this);

        positiveButton = (Button) findViewById(ApplauseResources.Ids.applause_generic_dialog_positive_btn);
        // No listener is set here, so the positive button does nothing, and does not dismiss,
        // until setPositiveListener supplies one.
        positiveButton.setText(ApplauseResources.Strings.applause_delete_screenshot_positive);

        setCancelable(true);
    }

}
