/*
 * Reuses the generic confirmation dialog, changing only the message shown in its body to the
 * delete-video text.
 */
package com.norvavo.android.dialog;

import android.content.Context;

import com.norvavo.android.ApplauseResources;

public class DeleteVideoDialog extends GenericDialog {

    public DeleteVideoDialog(Context context) {
        super(context);
    }

    @Override
    protected int getTitleRes() {
        return ApplauseResources.Strings.applause_delete_video_title;
    }
}
