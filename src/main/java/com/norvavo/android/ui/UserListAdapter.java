/*
 * Lists User objects with the applause_user layout, reusing rows and letting each
 * UserListAdapterRow bind its user and load the avatar.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norvavo.android.ApplauseResources.Layouts;
import com.norvavo.android.details.User;

import java.util.List;

public class UserListAdapter extends ArrayAdapter<User> {

    public UserListAdapter(Context context, List<User> list) {
        super(context, Layouts.applause_user, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(Layouts.applause_user, parent, false);
        }
        // The cast requires the layout's root view to be a UserListAdapterRow.
        UserListAdapterRow row = (UserListAdapterRow) convertView;
        row.setUser(getItem(position));
        return row;
    }
}
