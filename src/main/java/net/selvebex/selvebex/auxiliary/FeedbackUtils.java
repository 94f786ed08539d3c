/*
 * Shows a rating dialog over the main activity that points to the app's store listing, built from
 * its package name. When the dialog reports feedback, an email chooser opens with the recipient,
 * subject and a prompt filled in. If no app can take the email, a toast says so.
 */
package net.selvebex.selvebex.auxiliary;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.ui.UiUtils;

import rating.dialog.lib.RatingDialog;
import rating.dialog.lib.RatingDialogListener;

public class FeedbackUtils {


    public static void showFeedbackDialog(final SelvebexMainActivity mainActivity) {
        final String url = "http://play.google.com/store/apps/details?id=" + mainActivity.getPackageName();
        RatingDialog dialog = new RatingDialog(mainActivity, url);
        dialog.setTitle("Tell us what you think!")
                .setCancelable(false)
                .setListener(new RatingDialogListener() {
                    @Override
                    public void onFeedback(int which) {
                        // The which argument is not read, so every feedback choice leads to the
                        // same email. The message/rfc822 type limits ACTION_SEND to apps that
                        // handle email-style messages.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                "Problem with Selvebex");
                        emailIntent.putExtra(Intent.EXTRA_TEXT,
                                "Tell us what went wrong with your Selvebex experience:\n\n");
                        try {
                            // createChooser asks every time. startActivity throws
                            // ActivityNotFoundException when nothing can handle the intent.
                            mainActivity.startActivity(Intent.createChooser(emailIntent,
                                    "Tell us what went wrong with your Selvebex experience..."));
                        } catch (ActivityNotFoundException e) {
                            // cannot send email for some reason
                            UiUtils.showToast("There are no email clients installed.", mainActivity);
                        }
                    }
                }).setThreshold(3).showAfter(0);

    }
}
