package com.norvavo.android.dialog;

import android.content.Context;
import android.view.View;

import com.norvavo.android.ApplauseResources;

/**
 * Dialog shown for a disabled build. Its only button kills the application process;
 * it cannot be dismissed with Back or by clicking outside.
 */
public class DisableAppDialog extends AlertDialog implements View.OnClickListener {

    public DisableAppDialog( Context context ) {
        super( context );

        setTitleText ( ApplauseResources.Strings.applause_disabled_build_title );
        setBodyText ( ApplauseResources.Strings.applause_disabled_build_body );
        // This dialog is its own listener, so the button goes straight to onClick below.
        setPositiveButton ( ApplauseResources.Strings.applause_disabled_build_kill_button, this );

        setDismissOnBack ( false );
        setDismissOnClickOutside ( false );
    }

    @Override
    public void onClick( View v ) {
        // Ends the whole process at once; nothing after this runs.
        android.os.Process.killProcess( android.os.Process.myPid() );
    }
}
