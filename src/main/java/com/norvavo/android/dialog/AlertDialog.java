/*
 * Generic alert built on ApplauseDialog with an optional title, body and up to two buttons, all
 * hidden until they are set. Each setter records its string resource id (and its listener) before
 * updating the view, and show() replays every recorded value. Because of this replay, content
 * survives the rebuild that ApplauseDialog performs on a size change, which recreates these views
 * hidden.
 */
package com.norvavo.android.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvavo.android.ApplauseResources;

public class AlertDialog extends ApplauseDialog {
    /**
     * Assigned in buildLayout, which the superclass constructor calls before this class's field
     * initializers run; giving these fields an initializer would overwrite the views found there.
     */
    public TextView titleView;
    public TextView bodyView;
    public Button positiveButton;
    public Button negativeButton;
    
    /**
     * A resource id of 0 or below counts as unset, so show() skips that part.
     */
    private int titleTextRes;
    private int bodyTextRes;
    private int positiveTextRes;
    private View.OnClickListener positiveListener;
    private int negativeTextRes;
    private View.OnClickListener negativeListener;

    public AlertDialog ( Context context ) {
        super ( context, ApplauseResources.Layouts.applause_dialog_generic );
    }

    @Override
    public void show() {
        // The window is attached first; the replays below then apply the recorded content to the
        // views created by the latest buildLayout.
        super.show();

        if(titleTextRes > 0) {
            setTitleText(titleTextRes);
        }

        if(bodyTextRes > 0) {
            setBodyText(bodyTextRes);
        }
        
        if(positiveTextRes > 0) {
            setPositiveButton(positiveTextRes, positiveListener);
        }

        if(negativeTextRes > 0) {
            setNegativeButton(negativeTextRes, negativeListener);
        }
    }

    @Override
    void buildLayout() {
        // Rebuilds the frame and inflates the generic layout; the lookups below depend on it.
        super.buildLayout();

        titleView = ( TextView ) findViewById( ApplauseResources.Ids.applause_generic_dialog_title );
        // Every part starts hidden, so unset parts take no space; each setter makes its own part
        // visible.
        titleView.setVisibility( View.GONE );

        bodyView = ( TextView ) findViewById( ApplauseResources.Ids.applause_generic_dialog_body );
        bodyView.setVisibility( View.GONE );

        positiveButton = ( Button ) findViewById( ApplauseResources.Ids.applause_generic_dialog_positive_btn );
        positiveButton.setVisibility( View.GONE );

        negativeButton = ( Button ) findViewById( ApplauseResources.Ids.applause_generic_dialog_negative_btn );
        negativeButton.setVisibility( View.GONE );
    }

    public void setBodyText ( int resId ) {
        bodyTextRes = resId;
        bodyView.setText ( resId );
        bodyView.setVisibility( View.VISIBLE );
    }

    public void setNegativeButton ( int resId, View.OnClickListener listener ) {

        // A null listener throws IllegalArgumentException before the button text or visibility
        // changes.
        negativeTextRes = resId;
        negativeListener = listener;

        if ( listener == null ) {
            throw new IllegalArgumentException ( "Button onClickListener can't be null" );
        }

        negativeButton.setText ( resId );
        negativeButton.setVisibility( View.VISIBLE );
        negativeButton.setOnClickListener ( listener );
    }

    public void setPositiveButton ( int resId, View.OnClickListener listener ) {

        // Same rule as the negative button: the listener must be non-null.
        positiveTextRes = resId;
        positiveListener = listener;

        if ( listener == null ) {
            throw new IllegalArgumentException ( "Button onClickListener can't be null" );
        }

        positiveButton.setText ( resId );
        positiveButton.setVisibility( View.VISIBLE );
        positiveButton.setOnClickListener ( listener );
    }

    public void setTitleText ( int resId ) {
        titleTextRes = resId;
        titleView.setText ( resId );
        titleView.setVisibility( View.VISIBLE );
    }
    
}
