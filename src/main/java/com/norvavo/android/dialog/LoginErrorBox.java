/*
 * Error banner for the login form. showError sets the message, makes the box visible and slides it
 * in; the close button slides it out and hides it when that animation ends. setErrorText sets the
 * text and visibility with no animation, which is how restoreState shows it again.
 */
package com.norvavo.android.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavo.android.ApplauseResources;

public class LoginErrorBox extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {

    TextView errorText;
    View closeButton;

    public LoginErrorBox( Context context ) {
        super( context );
    }

    public LoginErrorBox( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public void showError( int resId ) {
        setErrorText( resId );
        Animation animation = AnimationUtils.loadAnimation( getContext(), ApplauseResources.Animations.applause_slide_in );
        startAnimation( animation );
    }

    public void setErrorText ( int resId ) {

        errorText.setText( resId );
        setVisibility ( VISIBLE );
    }

    @Override
    public void onAnimationEnd( Animation animation ) {
        // Visibility changes only at the end, so the box stays visible while the slide-out plays.
        setVisibility ( GONE );
    }

    @Override
    public void onAnimationRepeat( Animation animation ) {}

    @Override
    public void onAnimationStart( Animation animation ) {}

    @Override
    public void onClick( View v ) {
        Animation animation = AnimationUtils.loadAnimation( getContext(), ApplauseResources.Animations.applause_slide_out );

        // Only the slide-out gets this listener, so the box is hidden after closing but not after
        // showError's slide-in.
        animation.setAnimationListener( this );
        startAnimation( animation );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        errorText = ( TextView ) findViewById( ApplauseResources.Ids.applause_login_error_text );
        closeButton = findViewById( ApplauseResources.Ids.applause_login_error_close );

        closeButton.setOnClickListener( this );
    }
}
