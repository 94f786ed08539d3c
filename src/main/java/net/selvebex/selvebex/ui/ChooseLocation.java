/*
 * A pick-a-city panel whose rows come from the city lists held by the hosting
 * SelvebexMainActivity; it makes no server call of its own. The list starts empty. The
 * popular-cities button fills it with activity.popularCities plus a "More..." footer, and that
 * footer swaps in activity.allCities and brings the button back. Both lists share one adapter,
 * which each switch clears and refills. A row tap reports the city name to the shared
 * SearchSelectionCallback with mode 3, and the cancel button or a tap on the chooser layout
 * reports a cancel.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.R;

import org.json.JSONObject;

public class ChooseLocation extends FrameLayout {

    private ChooseDeptGroupSchool.SearchSelectionCallback callback;
    /**
     * Nothing in this class assigns this field, so it stays null and the callbacks receive null as
     * their view argument.
     */
    private EditText searchField;
    private ListView listView;
    private Context context;
    private SelvebexMainActivity activity;
    private String token;
    private String userId;
    /**
     * Holds whichever city list is showing; showLocations clears and refills it on each switch.
     */
    private ArrayAdapter<Location2> adapter;
    private Button popularCitiesButton;
    /**
     * The "More..." row currently attached to the list, or null. Keeping it lets showLocations
     * remove it before building a list, so switching back and forth never stacks footers.
     */
    private View footerView;
    private final String logTag = "ChooseLocation";


    public ChooseLocation(Context context, AttributeSet attrs)  {
        super(context, attrs);
        this.context = context;
        inflateLayout();
        if(!isInEditMode()) {
            initViews();
        }
    }

    /**
     * Reports a cancel to the callback, the same as the cancel button; does nothing without a
     * callback.
     */
    public void dismiss() {
        if(callback != null) {
            callback.onCancel(searchField);
        }
    }

    public void setCallback(ChooseDeptGroupSchool.SearchSelectionCallback callback)
    {
        this.callback = callback;
    }
    ///////////////////////  Private Methods  ///////////////////////

    private void showLocations(boolean fullCallList) {
        // Any old footer comes off first, because the full list must not offer "More..." and the
        // popular list adds a fresh one below.
        if (footerView != null) {
            listView.removeFooterView(footerView);
            footerView = null;
        }
        adapter.clear();
        // false shows the popular cities with a "More..." footer and hides the popular button;
        // true shows every city and shows the button again so the user can go back.
        if (!fullCallList) {
            popularCitiesButton.setVisibility(GONE);

            adapter.addAll(activity.popularCities);

            // The footer reuses the city row layout, with its name set to "More..." and the
            // student count hidden. Its own click listener opens the full list.
            footerView = activity.getLayoutInflater().inflate(R.layout.location_list_item, listView, false);
            TextView tw = (TextView) footerView.findViewById(R.id.location_name);
            tw.setText("More...");
            tw.setTypeface(UiUtils.getLightTypeface(activity.getApplicationContext()));
            footerView.findViewById(R.id.location_num_students).setVisibility(GONE);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLocations(true);
                }
            });
            listView.addFooterView(footerView);
            // The adapter is set again after addFooterView, because older ListView versions only
            // show footers added before setAdapter.
            listView.setAdapter(adapter);
        }
        else {
            popularCitiesButton.setVisibility(VISIBLE);

            adapter.addAll(activity.allCities);
            listView.setAdapter(adapter);
        }
    }

    private void inflateLayout() {
        inflate(context, R.layout.location_chooser, this);
    }

    private void initViews() {
        // The cast throws ClassCastException unless the context is a SelvebexMainActivity. The
        // city lists and the activity used for image loading both come from it.
        activity = (SelvebexMainActivity)context;
        token = activity.getAuthToken();
        userId = activity.getSessionUserId();

        // Applied once to the inflated layout; rows and the footer built later set the light
        // typeface themselves.
        UiUtils.applyTypefaceRecursively(this, UiUtils.getLightTypeface(context.getApplicationContext()));

        FrameLayout chooserLayout = (FrameLayout) findViewById(R.id.chooser_layout);
        chooserLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    callback.onCancel(searchField);
                }
            }
        });

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    callback.onCancel(searchField);
                }
            }
        });


        // The only way into the city lists: until this button is tapped, the list view shows the
        // empty adapter set below.
        popularCitiesButton = (Button) findViewById(R.id.popular_cities_button);
        popularCitiesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocations(false);
            }
        });

        listView = (ListView) findViewById(R.id.entries_list);
        listView.setFastScrollEnabled(true);
        adapter = new LocationAdapter(activity);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the name of the tapped Location2 goes to the callback; its short name,
                // count and image URL are not sent.
                String selection = adapter.getItem(position).getName();

                if(callback != null) {
                    // mode 3 marks a location selection
                    callback.onSelect(3, selection, searchField);
                }
            }
        });
    }


    ///////////////////////  Inner Classes  ///////////////////////

    public static class Location2 {

        /**
         * Values copied from one city JSON object. Any of them may be null when the object lacks a
         * key, as the constructor explains.
         */
        private String name;
        private String shortName;
        private String numInCity;
        private String imageUrl;

        /**
         * short_name is optional and read with optString. getString throws on the first other
         * missing key and the exception is swallowed. That field and every field after it stay
         * null, while the earlier ones keep their values.
         */
        public Location2(JSONObject json) {
            try {
                name = json.getString("name");
                shortName = json.optString("short_name", null);
                numInCity = json.getString("num_in_city");
                imageUrl = json.getString("image_url");
            } catch (Exception e) {

            }
        }

        public String getName() {
            return this.name;
        }

        /**
         * Returns the num_in_city value as text; the adapter shows it only when
         * UiUtils.isValidString accepts it.
         */
        public String getNumStudents() {
            return this.numInCity;
        }

        public String getImageUrl() {
            return this.imageUrl;
        }
    }

    /**
     * Builds each city row from the name, the count when there is one, and a round image when
     * there is an image URL.
     */
    private class LocationAdapter extends ArrayAdapter<Location2> {

        private Context context;

        public LocationAdapter(Context context) {
            super(context, R.layout.location_list_item, R.id.location_name);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            Location2 entry = getItem(position);
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.location_list_item, parent, false);

            TextView textView1 = (TextView) rowView.findViewById(R.id.location_name);
            textView1.setText(entry.getName());
            textView1.setTypeface(UiUtils.getLightTypeface(context.getApplicationContext()));

            TextView textView2 = (TextView) rowView.findViewById(R.id.location_num_students);
            if(UiUtils.isValidString(entry.getNumStudents())) {
                textView2.setVisibility(VISIBLE);
                textView2.setText(entry.getNumStudents());
                textView2.setTypeface(UiUtils.getLightTypeface(context.getApplicationContext()));
            } else {
                textView2.setVisibility(GONE);
            }

            // The image is loaded through a CircleImageTarget on the row's image view. The whole
            // image container is hidden when there is no URL.
            if(UiUtils.isValidString(entry.getImageUrl())) {
                rowView.findViewById(R.id.location_image_container).setVisibility(VISIBLE);
                ImageView imageView = (ImageView) rowView.findViewById(R.id.location_image);
                CircleImageView.CircleImageTarget ctarg = new CircleImageView.CircleImageTarget(imageView);
                UiUtils.loadImageUrlIntoWithView(activity, ctarg, entry.getImageUrl(),null);
            } else {
                rowView.findViewById(R.id.location_image_container).setVisibility(GONE);
            }
            return rowView;
        }
    }
}
