/*
 * Reuses the contact-selection screen to send invites to one mixer, identified by the id given to
 * the constructor. Its select-all button is relabelled INVITE and sends the selected numbers. On
 * the server's reply, success clears the selection and expired sessions log out, while other
 * statuses toast the message; the invite button is then enabled again.
 */
package net.selvebex.selvebex;

import android.view.View;
import android.widget.Toast;

import java.util.List;

import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

public class MixerInviteFragment extends SelectContactsFragment {
	private final String tag = "Mixer Invite Fragment";
    private String mixerId;

    public MixerInviteFragment(String mixerId) {
        super();
        this.mixerId = mixerId;
    }

    @Override
	public void returnToMain() {
		SelvebexMainActivity activity = ((SelvebexMainActivity) getActivity());
		FragmentManagerHelper.hideMixerInvite(activity);
	}

	@Override
	public void sendInviteRequest(final SelvebexMainActivity activity, final List<String> selectedNumbers) {
		// selectedNumbers is the same list the select-all listener passes in, so clearing it on
		// success drops the sent numbers from the selection before the adapter is notified.
		SelvebexServerCalls.inviteFriendToMixer(activity.getAuthToken(), activity.getSessionUserId(), selectedNumbers, mixerId, new JsonCallback() {
			@Override
			public void onResponse(JSONObject response, int statusCode, String... urls) {
				// A 401 toasts and logs out, and the invite button is still enabled afterwards.
				if (statusCode == 401){
					Toast.makeText(activity, "Session expired. Please login again.", Toast.LENGTH_SHORT).show();
					activity.logout();
				} else if (statusCode == 201) {
					try {
						DebugLog.logInfo(tag, response.toString());
						selectedNumbers.clear();
						adapter.notifyDataSetChanged();
						UiUtils.showToast(response.getString("message"), activity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						UiUtils.showToast(response.getString("message"), activity);
					} catch (Exception e) {
						UiUtils.showToast("Bad Connection.", activity);
					}
				}
				// Runs after every status, including 401 and failures to read the message.
				enableInviteButton();
			}
		});
	}

	@Override
	public String getHelpText() {
		return "Send anonymous invites to your phone contacts to join your mixer! Only users from your school can join the mixer.";
	}

	@Override
	public String getSelectAllLabel() {
		return "INVITE";
	}

	@Override
	public View.OnClickListener getSelectAllListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// An empty selection stops here with a toast, and no request is sent.
				if(selectedNumbers.size() < 1){
					UiUtils.showToast("No contacts to invite!", getActivity());
				}
				else {
					sendInvites(selectedNumbers);
				}
			}
		};
	}

}
