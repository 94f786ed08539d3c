/*
 * Shows a list of users from an identify response and logs in with the one tapped, or
 * automatically with the one whose email matches the app configuration. setIdentifyResponse must
 * be called before show, because show attaches the adapter it builds. Once a user is chosen,
 * showProgress swaps the list for a progress row. saveState and restoreState carry the scroll
 * position and the selected user under the keys top, lastposition and user.
 */
package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavo.android.ApplauseResources;
import com.norvavo.android.config.ApplauseConfig;
import com.norvavo.android.details.User;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.protocol.identify.IdentifyResponse;
import com.norvavo.android.ui.UserListAdapter;
import com.norvavo.android.ui.UserListAdapterRow;
import com.norvavo.android.ui.util.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ViewConstructor")
public class QuickLoginDialog extends LoginDialog implements AdapterView.OnItemClickListener {

    /**
     * The same list backs the adapter, so onItemClick can index it by the clicked position.
     */
    List<User> users = new ArrayList<>();

    ApplauseConfig appConfig;
    ImageLoader loginTracker;

    ListView userList;

    TextView subheader;

    LinearLayout progressContainer;
    UserListAdapterRow progressUser;

    UserListAdapter userAdapter;

    /**
     * Set by showProgress; when non-null it is saved under user, so a restored dialog shows
     * progress again.
     */
    User selectedUser = null;

    public QuickLoginDialog(Context context) {
        super(context, ApplauseResources.Layouts.applause_login_quick);
        AppComponentHolder.get().inject(this);
    }

    @Override
    public void setIdentifyResponse(IdentifyResponse identifyResponse) {
        super.setIdentifyResponse(identifyResponse);

        users = identifyResponse.getUsers();

        userAdapter = new UserListAdapter(getContext(), users);
    }

    /**
     * Attempts to find a {@link User} in a given list that uses the email address
     * registered with the {@link ApplauseConfig}.
     *
     * @param users a list of users from the identify service
     * @return the User that is to be used as the current user, or null if none can be found
     */
    User findUser(List<User> users) {
        User foundUser = null;
        if (users != null) {
            if (!TextUtils.isEmpty(appConfig.getEmail())) {
                Iterator<User> iterator = users.iterator();
                while (iterator.hasNext()) {
                    User user = iterator.next();
                    if (appConfig.getEmail().equalsIgnoreCase(user.getEmail())) {
                        foundUser = user;
                        break;
                    }
                }
            }
        }
        return foundUser;
    }


    @Override
    public void show() {
        super.show();

        // Views are looked up only after super.show(), since Dialog.show() runs onCreate on first
        // display.
        userList = (ListView) findViewById(ApplauseResources.Ids.applause_login_users_list);

        userList.setAdapter(userAdapter);
        userList.setOnItemClickListener(this);

        User currentUser = findUser(users);
        // A configured match logs in at once, so the user never has to pick from the list.
        if (currentUser != null) {
            loginWithInfo(currentUser);
        }
    }

    @Override
    protected void restoreState(Bundle savedState) {
        super.restoreState(savedState);

        // getInt returns 0 for a missing key, which restores the top of the list.
        int top = savedState.getInt("top");
        int lastPosition = savedState.getInt("lastposition");
        userList.setSelectionFromTop(lastPosition, top);

        String user = savedState.getString("user");
        if (user != null) {
            selectedUser = User.fromJsonString(user);

            showProgress(selectedUser);
        }
    }

    @Override
    void loginWithInfo(User user) {
        // Records the user and replaces the list with the progress row before login starts.
        showProgress(user);

        loginTracker.shutdown();

        super.loginWithInfo(user);
    }

    void showProgress(User user) {
        // Stored so saveState can persist the choice.
        selectedUser = user;

        userList = (ListView) findViewById(ApplauseResources.Ids.applause_login_users_list);
        userList.setVisibility(View.GONE);

        progressUser = (UserListAdapterRow)
                findViewById(ApplauseResources.Ids.applause_login_progress_user);
        progressUser.setUser(user);

        progressContainer = (LinearLayout)
                findViewById(ApplauseResources.Ids.applause_login_progress_container);
        progressContainer.setVisibility(View.VISIBLE);

        subheader = (TextView) findViewById(ApplauseResources.Ids.applause_header_quick_subheader);
        subheader.setText(ApplauseResources.Strings.applause_login_progress);
    }

    @Override
    protected Bundle saveState() {
        Bundle state = super.saveState();

        int lastPosition = userList.getFirstVisiblePosition();
        state.putInt("lastposition", lastPosition);

        View v = userList.getChildAt(0);
        // v is null when the list shows no rows, and the offset then falls back to 0. Example:
        // item 5 first visible with its top 20 px above the list gives lastposition 5 and top -20,
        // which restoreState passes to setSelectionFromTop.
        int top = (v == null) ? 0 : (v.getTop());
        state.putInt("top", top);

        // With no selection the key is left out, so restoreState keeps the list visible.
        if (selectedUser != null) {
            state.putString("user", selectedUser.toJson().toString());
        }

        return state;
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        User userInfo = users.get(position);

        loginWithInfo(userInfo);
    }
}
