/*
 * Full-screen dialog view that is added directly to the WindowManager instead of being shown
 * through an Android Dialog. The constructor injects dependencies and builds the layout: a
 * clickable background that can dismiss the dialog, plus the given content layout inset by
 * margins. show() attaches the view only while at least one activity is tracked and registers it
 * with the AppStateController; dismiss() removes it and clears that registration. When both width
 * and height change, the view saves subclass state, detaches, rebuilds, reattaches and then
 * restores that state.
 */
package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.state.AppStateController;
import com.norvavo.android.util.SystemUtils;

@SuppressLint ( "ViewConstructor" )
public class ApplauseDialog extends FrameLayout {


    public boolean dismissOnClickOutside = true;
    public boolean dismissOnBack = true;
    public int layoutResId;
    public PopupWindow.OnDismissListener onDismissListener;

    AppStateController manager;
    WindowManager windowManager;
    Handler handler;
    Bundle state = new Bundle();
    Context context;

    public ApplauseDialog( Context context, int layoutResId ) {
        super( context );

        this.layoutResId = layoutResId;

        // Injection runs before buildLayout(). Because buildLayout() is called from this
        // constructor, any subclass override executes before that subclass's own field
        // initializers and constructor body.
        AppComponentHolder.get().inject( this );
        buildLayout();
    }


    public void show() {
        // With no tracked activity the call does nothing and the dialog stays detached.
        if ( AppComponentHolder.get().getLifecycleTracker().getActivityCount() >= 1 ) {
            attachToWindow();
        }
    }

    /**
     * Override in subclasses to be able to restore state correctly.
     * Used by rebuildDelayed() method to rebuild dialog correctly on size change.
     * 
     * @param bundle Bundle in which state is saved.
     */
    protected void restoreState ( Bundle bundle ) {
    }
    
    void buildLayout() {
        // Clears the previous children so that this method can run again during rebuildDelayed
        // without stacking copies.
        removeAllViews();

        FrameLayout background = new FrameLayout( context );
        background.setBackgroundResource( ApplauseResources.Drawables.applause_background );

        // Inflated without a parent; the MATCH_PARENT params and margins below decide its size.
        View layout = LayoutInflater.from( context ).inflate( layoutResId, null );

        addView( background );

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        int marginX = getHorizontalMargin();
        int marginY = getVerticalMargin();

        layoutParams.setMargins( marginX, marginY, marginX, marginY );

        addView( layout, layoutParams );

        // The background fills the frame behind the content, so a click on it lands outside the
        // content area. The dismiss listener is notified before dismiss() runs.
        background.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( dismissOnClickOutside ) {
                    if ( onDismissListener != null ) {
                        onDismissListener.onDismiss();
                    }
                    dismiss();
                }
            }
        } );

        // An empty listener makes the content clickable, so clicks inside it are consumed instead
        // of reaching the background and dismissing the dialog.
        layout.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
            }
        } );
    }

    void rebuildDelayed() {
        // The 10 ms post makes the rebuild run later on the handler, outside the size-change
        // callback that triggered it.
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                // State is saved before dismiss and buildLayout destroy the views. It is restored
                // only after show(), because subclasses look up their views again in show().
                state  = saveState();
                dismiss ();
                buildLayout();
                show();
                restoreState ( state );
            }
        }, 10 );
    }

    // The default keeps nothing; subclasses return whatever their restoreState needs after a
    // rebuild.
    protected Bundle saveState() {
        return new Bundle();
    }

    /**
     * Handles release of the Back key as a back press; other keys are dispatched normally.
     */
    @Override
    public boolean dispatchKeyEvent( KeyEvent event ) {
        boolean dispatched;
        // Only the key release is handled, so each Back press reaches onBackPressed once; the
        // ACTION_DOWN of Back falls through to the default dispatch.
        if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
            onBackPressed();
            dispatched = true;
        } else {
            dispatched = super.dispatchKeyEvent(event);
        }

        return dispatched;
    }

    void attachToWindow() {
        
        // Holds the window type given to the LayoutParams constructor. Below API 22 it stays 0 and
        // no permission check runs.
        int flags = 0;
        WindowManager.LayoutParams params;
        // From API 22 on, the view is added as an overlay window, which needs the overlay
        // permission; without it the dialog is not shown.
        if(SystemUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            boolean canDrawOverlays = AppComponentHolder.get().getPermissionChecker().hasPermission(android.Manifest.permission.SYSTEM_ALERT_WINDOW);
            if(!canDrawOverlays) {
                return;
            }

            // API 26 and later use TYPE_APPLICATION_OVERLAY; API 22 to 25 use TYPE_SYSTEM_ALERT.
            flags = SystemUtils.isSdkAtLeast(Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        params = new WindowManager.LayoutParams( flags );

        // -1 is MATCH_PARENT, so the window covers the screen and the background can catch outside
        // clicks.
        params.height = -1;
        params.width = -1;
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.TRANSPARENT;
        
        try {
          windowManager.addView( this, params );
          // The dialog is registered with the state controller only after addView succeeds; an
          // IllegalStateException skips both steps and leaves the dialog unshown.
          manager.setDialog( this );
        }
        catch ( IllegalStateException e ) {
            // too bad, can't attach to window - nothing we can do about it...
        }
    }

    public void dismiss() {
        detachFromWindow();
    }
    
    void detachFromWindow() {
        try {
            // removeViewImmediate throws IllegalArgumentException for a view that is not attached,
            // so dismissing an unshown dialog does nothing and also skips clearDialog.
            windowManager.removeViewImmediate( this );
            manager.clearDialog( this );
        } catch ( IllegalArgumentException e ) {
            // Nothing we can do about this
        }
    }
    
    
    public boolean getDismissOnClickOutside ( ) {
        return dismissOnClickOutside;
    }
    
    protected int getHorizontalMargin() {
        // getDimension returns pixels as a float, and the cast drops the fraction; for example
        // 12.75 becomes 12.
        return ( int ) context.getResources().getDimension( ApplauseResources.Dimens.applause_dialog_horizontal_margin );
    }

    protected int getVerticalMargin() {
        return ( int ) context.getResources().getDimension( ApplauseResources.Dimens.applause_dialog_vertical_margin );
    }

    public void onBackPressed() {
        // With dismissOnBack false, Back is still consumed by dispatchKeyEvent but has no effect.
        if ( dismissOnBack ) {
            dismiss();
        }
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged( w, h, oldw, oldh );

        // An old size of zero means the first layout, which must not trigger a rebuild. After
        // that, only a change in both dimensions rebuilds: for example 1080x1920 to 1920x1080 on
        // rotation does, while a width-only change does not.
        if ( oldh != 0 && oldw != 0 ) {
            if ( w != oldw && h != oldh ) {
                rebuildDelayed();
            }
        }
    }

    public void setDismissOnBack( boolean dismissOnBack ) {
        this.dismissOnBack = dismissOnBack;
    }

    public void setDismissOnClickOutside ( boolean dismissOnClickOutside ) {
        this.dismissOnClickOutside = dismissOnClickOutside;
    }

    public void setOnDismissListener( PopupWindow.OnDismissListener onDismissListener ) {
        this.onDismissListener = onDismissListener;
    }
}
