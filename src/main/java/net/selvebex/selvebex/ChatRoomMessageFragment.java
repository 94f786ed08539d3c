/*
 * Shows one chat room message (sender photo, text and like count) along with the room's name and
 * icon. The caller hands over the data through setRoom before the view is built, and onCreateView
 * fills the layout from it. Tapping anywhere on the view closes the fragment through the shared
 * fragment helper, and with no data it shows an error and closes itself.
 */
package net.selvebex.selvebex;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.framework.ChatRoomMessage;
import net.selvebex.selvebex.ui.UiUtils;

public class ChatRoomMessageFragment extends Fragment {
    /**
     * Set only through setRoom; nothing here restores these values from savedInstanceState, so
     * without a setRoom call before the view is built, room is null.
     */
    private ChatRoomMessage room;
    private String iconUrl;
    private String roomName;

    public void setRoom(ChatRoomMessage room, String iconUrl, String roomName) {
        this.room = room;
        this.iconUrl = iconUrl;
        this.roomName = roomName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflate, final ViewGroup container,
            Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflate.inflate(R.layout.chatroom_message_display, container, false);
        // The light typeface is applied to the whole inflated tree before any text is filled in.
        Typeface tf = UiUtils.getLightTypeface(getActivity().getApplicationContext());
        UiUtils.applyTypefaceRecursively(v, tf);
        if( room != null ) {
            ImageView messagePhoto = (ImageView)v.findViewById(R.id.message_photo);
            TextView messageBody = (TextView)v.findViewById(R.id.message_body);
            TextView numLikes = (TextView)v.findViewById(R.id.num_likes);
            DebugLog.logInfo("ChatRoomMessageDisplay", "url: " + room.getSenderImageUrl());
            UiUtils.loadImage(getActivity(), messagePhoto, room.getSenderImageUrl());
            messagePhoto.setVisibility(View.VISIBLE);
            messageBody.setText(room.getMessageContent());
            // Adding the count to an empty string turns it into text for the label.
            numLikes.setText("" + room.getNumLikes());
            
            TextView roomNameView = (TextView)v.findViewById(R.id.room_name);
            ImageView roomIcon = (ImageView)v.findViewById(R.id.room_icon);
            roomNameView.setText(roomName);
            UiUtils.loadImage(getActivity(), roomIcon, iconUrl);
        } else {
            UiUtils.showToast("An error occurred. Please try again later.", getActivity());
            FragmentManagerHelper.hideChatRoomMessage((SelvebexMainActivity)getActivity());
        }

        // A tap anywhere on the message view closes it, in both the filled and the error case.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManagerHelper.hideChatRoomMessage((SelvebexMainActivity)getActivity());
            }
        });

        return v;
    }

}
