/*
 * Row showing a user's name and avatar. setUser shows a placeholder avatar, then requests the
 * image if both an avatar URL and an injected loader exist. onBitmapLoaded applies the result only
 * when its URL still matches the current user, so a recycled row ignores late results meant for
 * its previous user.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavo.android.ApplauseResources.Drawables;
import com.norvavo.android.ApplauseResources.Ids;
import com.norvavo.android.details.User;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.ui.util.ImageLoader;

public class UserListAdapterRow extends LinearLayout implements ImageLoader.BitmapCallback {

    /**
     * Set by the inject call in the constructor; when null, only the placeholder avatar is shown.
     */
    ImageLoader imageLoader;

    User user;

    ImageView avatar;

    TextView nameView;

    public UserListAdapterRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppComponentHolder.get().inject(this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String requestUrl) {
        // Drops null bitmaps and results for a URL this row no longer shows.
        if (bitmap != null && requestUrl.equals(user.getAvatar())) {
            avatar.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatar = (ImageView) findViewById(Ids.applause_user_avatar);
        nameView = (TextView) findViewById(Ids.applause_user_name);
    }

    public void setUser(User user) {
        this.user = user;
        nameView.setText(this.user.getName());
        avatar.setImageResource(Drawables.applause_avatar);
        if (this.user.getAvatar() != null && imageLoader != null) {
            imageLoader.load(this.user.getAvatar(), this);
        }
    }
}
