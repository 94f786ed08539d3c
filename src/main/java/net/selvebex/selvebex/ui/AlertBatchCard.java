/*
 * Custom card that inflates its layout, builds a row of ten indicator views, and hides itself when
 * its go area is tapped. Both constructors inflate and then call setup, so setBatchSize can be
 * used right after construction; it shows the first size indicators and writes the matching text.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.R;

/**
 * Card with ten dots, or hearts once valentinesDay is set, showing how many cards remain until
 * the match.
 */
public class AlertBatchCard extends FrameLayout{
    private View[] dots;
    private LinearLayout dotsLayout;
    private TextView matchText;
    private SelvebexMainActivity activity;
    private Context context;
    public AlertBatchCard(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
        setup();
    }

    public AlertBatchCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
        setup();
    }
    private void inflateLayout(){
        View.inflate(context, R.layout.alert_batch_view, this);

    }
    /**
     * Calling setup again appends ten more views to dotsLayout, and the array then tracks only the
     * new ones.
     */
    public void setup(){
        // The view must be created by a SelvebexMainActivity, otherwise this cast throws
        // ClassCastException.
        activity = (SelvebexMainActivity)getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Typeface typeface = UiUtils.getLightTypeface(activity.getApplicationContext());
        UiUtils.applyTypefaceRecursively(this, typeface);
        dotsLayout = (LinearLayout)findViewById(R.id.dots_layout);
        // Ten slots, matching the upper bound setBatchSize clamps to.
        dots = new View[10];
        // Dot or heart is chosen once here; a later change of valentinesDay does not swap
        // existing views.
        for(int i=0;i<10;i++){
            if(activity.valentinesDay){
                dots[i] = inflater.inflate(R.layout.single_heart, dotsLayout, false);
            }
            else{
                dots[i] = inflater.inflate(R.layout.single_dot, dotsLayout, false);
            }
            dotsLayout.addView(dots[i]);
        }
        matchText = (TextView)findViewById(R.id.alert_batch_mutual_text);
        FrameLayout goLayout = (FrameLayout)findViewById(R.id.alert_batch_go);
        goLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the whole card, not just the button; nothing here shows it again.
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sizes outside 1..10 fall back to 10. E.g. size 3 keeps dots 0–2 visible, sets 3–9 to GONE
     * and writes "next 3 cards"; size 0 or 12 shows all ten.
     */
    public void setBatchSize(int size){
        if(size>10 || size<1){
            size = 10;
        }
        for(int i=0;i<10;i++){
            if(i<size){
                dots[i].setVisibility(View.VISIBLE);
            }
            else{
                dots[i].setVisibility(View.GONE);
            }
        }
        matchText.setText("Your match is in the next " + size +" cards!");
    }
}
