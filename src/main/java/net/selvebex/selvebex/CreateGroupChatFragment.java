/*
 * Holds a single text box for naming a new group chat; the host reads the entered name through
 * getChatName. The layout is inflated without attaching it to the container, and only the title
 * view gets the light typeface.
 */
package net.selvebex.selvebex;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.selvebex.selvebex.ui.UiUtils;

public class CreateGroupChatFragment extends Fragment {
	private View rootView;
	private EditText chatNameInput;

	public CreateGroupChatFragment() {

	}

	/**
	 * Returns the text with surrounding spaces trimmed, so "  Study group " becomes "Study group".
	 * onCreateView must have run first.
	 */
	public String getChatName() {
		return chatNameInput.getText().toString().trim();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.create_group_chat_view, container, false);

		chatNameInput = (EditText) rootView.findViewById(R.id.chat_name_input);

		// Set the title typeface
		UiUtils.applyTypefaceRecursively(
				rootView.findViewById(R.id.create_group_title),
				UiUtils.getLightTypeface(getActivity().getApplicationContext()));
        return rootView;
	}
}
