/*
 * Shows a three-slide AppIntro walkthrough for mystery matches. onCreate reads a "school" extra
 * into the first slide's text and hides the skip button. Done closes the screen, and the back
 * button is ignored, so Done is the only way out.
 */
package net.selvebex.selvebex;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

import net.selvebex.selvebex.ui.MysteryMatchIntroFragment;

public class MysteryMatchIntro extends AppIntro {

    private final String title = "Mystery Match Intro";

    private String headline = "Introducing Mystery Matches";
    private String description = "this is a description";

    public MysteryMatchIntro() {}

    @Override
    public void onSlideChanged(final Fragment oldFragment, final Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String school = "college";
        try {
            // With no extras, getExtras returns null, the exception is caught, and "college" is
            // kept. With extras but no "school" key, getString returns null and the text reads
            // "null students".
            school = getIntent().getExtras().getString("school");
        } catch (Exception e) {
            e.printStackTrace();
        }

        addSlide(new MysteryMatchIntroFragment("Introducing Mystery Matches", "Our newest feature, exclusively for " + school + " students!", 1));
        addSlide(new MysteryMatchIntroFragment("How it Works", "We will handpick a new match for you every day starting at 10 AM.", 2));
        addSlide(new MysteryMatchIntroFragment("Getting Started", "Just indicate your matching preference, and we'll take care of the rest!", 3));

        showSkipButton(false);
    }

    // disable back button
    @Override
    public void onBackPressed() {}
}
