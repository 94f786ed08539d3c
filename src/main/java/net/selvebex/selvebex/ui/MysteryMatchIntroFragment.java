/*
 * One slide of an intro sequence that shows a title, a description, a logo and a background
 * colour. The constructor stores its values in the argument bundle, and onCreateView reads them
 * back, so a slide rebuilt by the system through the no-argument constructor shows the same
 * content. The 1-based index picks the logo and colour from two parallel arrays.
 */
package net.selvebex.selvebex.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.selvebex.selvebex.R;
import net.selvebex.selvebex.auxiliary.DebugLog;

public class MysteryMatchIntroFragment extends Fragment {

    private final String tag = "Mystery Match Fragment";
    private String title;
    private String description;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;
    private LinearLayout layout;
    /**
     * Parallel to colors, and both are read with the same index, so the two arrays must stay the
     * same length.
     */
    private int[] logoResources = {R.drawable.mystery_match_logo,
            R.drawable.ic_alarm_white_48dp,
            R.drawable.ic_check_white_48dp};
    private String[] colors = {"#ff5050",
            "#e69900",
            "#208000"};
    private int index;

    /** The system rebuilds a recreated slide with this, and its arguments hold the values. */
    public MysteryMatchIntroFragment() {
        super();
    }

    /**
     * Writes the values only into the arguments Bundle, not into fields, so they survive when the
     * fragment is recreated.
     */
    public MysteryMatchIntroFragment(String title, String description, int index){
        super();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", description);
        args.putInt("index", index);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logInfo(tag, "onCreateView");
        // index starts at 1
        this.index = getArguments().getInt("index") - 1;
        this.title = getArguments().getString("title");
        this.description = getArguments().getString("description");

        // inflate the view so that the views are created
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.mm_intro_fragment, container, false);

        // init views
        titleView = (TextView) rootView.findViewById(R.id.mmintro_title);
        descriptionView = (TextView) rootView.findViewById(R.id.mmintro_description);
        imageView = (ImageView) rootView.findViewById(R.id.mmintro_image);
        layout = (LinearLayout) rootView.findViewById(R.id.mmintro_layout);

        // set values
        layout.setBackgroundColor(Color.parseColor(colors[index]));
        titleView.setText(title);
        descriptionView.setText(description);
        imageView.setImageResource(logoResources[index]);

        return rootView;
    }
}
