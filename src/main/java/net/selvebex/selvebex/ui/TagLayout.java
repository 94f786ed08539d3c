/*
 * Lays out selectable tag chips in wrapping rows and tracks which tags are picked. onMeasure
 * measures each visible child, groups the children into Row objects that fit the width inside the
 * padding, and stores that list. onLayout then walks the same children and rows, placing them left
 * to right and wrapping when the next child would pass the right padding. Chips are added from
 * strings or from a user's tag lists. Tapping a chip calls toggleTag, which updates tagViews and
 * selectedTags and keeps the count within tagsLimit, while touchEnabled lets this view swallow all
 * touches.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.selvebex.selvebex.SelvebexMainActivity;
import net.selvebex.selvebex.R;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.framework.SelvebexUser.SelvebexTag;

@SuppressWarnings("javadoc")
public class TagLayout extends ViewGroup{

	private final String tagName = "TagLayout";
	private ArrayList<SelvebexTagView> tagViews = new ArrayList<SelvebexTagView>();
	/**
	 * Holds the text of each selected tag in the order it was selected, and callers read it
	 * directly.
	 */
	public ArrayList<String> selectedTags = new ArrayList<String>();
	/**
	 * toggleTag sets selectionChanged to true and back to false when the limit refuses a
	 * selection, and nothing here resets it after a toggle that succeeds.
	 */
	public boolean selectionChanged = false,touchEnabled=true;
	private final int horizontalSpacing,verticalSpacing;
	public SelvebexMainActivity activity;
	/**
	 * Maximum number of selected tags. With a value of 1, a tap on an unselected chip clears the
	 * others first, so the chips act as a single choice.
	 */
	private int tagsLimit = 8;
	/**
	 * Rows from the last onMeasure. onLayout needs at least one row, which onMeasure always adds,
	 * and it reads this list on each layout.
	 */
	private List<Row> rows = Collections.emptyList();

	public TagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a SelvebexMainActivity, or this cast throws. Tag views read the user
		// and the typeface through this field.
		activity = (SelvebexMainActivity) getContext();


		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RowLayout);
		// Spacing falls back to 12 pixels when the attribute is not set.
		horizontalSpacing = a.getDimensionPixelSize(R.styleable.RowLayout_android_horizontalSpacing,12);
		verticalSpacing = a.getDimensionPixelSize(R.styleable.RowLayout_android_verticalSpacing,12);


		// The TypedArray must be recycled once its values are read.
		a.recycle();

	}

	/**
	 * Turns a child's layout width or height into a measure spec against the space inside the
	 * padding.
	 */
	private int makeChildMeasureSpec(int childDim, int maxParentDim, int myParentMode) {
		if (childDim == LayoutParams.MATCH_PARENT) {
			// Child wants to take up all of the space
			return MeasureSpec.makeMeasureSpec(maxParentDim, MeasureSpec.EXACTLY);
		}
		if (childDim == LayoutParams.WRAP_CONTENT) {
			// Child wants to take up as much space as it needs
			final int unspecifiedMode;
			// WRAP_CONTENT children are capped at the available size with AT_MOST, unless this
			// view is itself unconstrained.
			if (myParentMode == MeasureSpec.UNSPECIFIED) {
				unspecifiedMode = MeasureSpec.UNSPECIFIED;
			} else {
				unspecifiedMode = MeasureSpec.AT_MOST;
			}
			return MeasureSpec.makeMeasureSpec(maxParentDim, unspecifiedMode);
		}
		// Child wants to take up a fixed number of pixels
		return MeasureSpec.makeMeasureSpec(childDim, MeasureSpec.EXACTLY);
	}

	private List<View> getLayoutChildren() {

		// Collects the children that are not GONE.
		final List<View> children = new ArrayList<View>();
		
		for(int i = 0; i < getChildCount(); i++){
			final View c = getChildAt(i);
			if (c.getVisibility() == View.GONE) {
				continue;
			}
			children.add(c);
		}
		return children;
	}
	
	
	public void removeAllTags(){
		// This does not request a layout. The removed tags leave tagViews and selectedTags too.
		removeAllViewsInLayout();
		tagViews.clear();
		selectedTags.clear();
	}
	public void setTouchEnabled(Boolean b){
		touchEnabled = b;
	}
	
	/**
	 * Adds one chip that starts selected when the current user's tags contain the same text. The
	 * chip goes into neither tagViews nor selectedTags, so clearSelection does not reach it.
	 */
	public void addTag(String text){


		List<SelvebexTag> list = activity.user.getAllTags();
		Boolean isSelected = false;
		for(SelvebexTag t:list){
			if(t.tagName.equals(text)){
				isSelected = true;
			}
		}
		SelvebexTagView one = new SelvebexTagView(getContext(),text, isSelected);
		// Only chips added here get the smaller text size of 10.
		one.setTextSize();

		addView(one);
	}


	/**
	 * Adds one chip per string, then selects each chip whose text matches a name in selectedList
	 * and records the match in selectedTags. Example: tags a, b, c with selectedList b give three
	 * chips, only b highlighted, and selectedTags holds b.
	 */
	public void addTags(List<String> tags, List<SelvebexTag> selectedList){

		for(String text:tags){
			SelvebexTagView one = new SelvebexTagView(getContext(),text, false);
			tagViews.add(one);
			addView(one);
		}
		for(SelvebexTagView v:tagViews){
			for(SelvebexTag t: selectedList){
				if(v.tagText.equals(t.tagName)){
					selectedTags.add(t.tagName);
					v.select();
				}
			}
		}
	}
	
	/**
	 * Shows the chips for one category of user u and highlights those the current activity user
	 * also has. Categories 0 to 3 pick interests, majors, greek life and organizations, and any
	 * other value throws. selectedTags is not changed here, so these highlighted chips do not
	 * count against tagsLimit.
	 */
	public void addUserTags(SelvebexUser u, int category) {
		List<SelvebexTag> tags;
		List<SelvebexTag> activityTags;
		switch(category){
			case 0:
				tags=u.getInterests();
				activityTags=activity.user.getInterests();
				break;
			case 1:
				tags=u.getMajors();
				activityTags=activity.user.getMajors();
				break;
			case 2: 
				tags=u.getGreekLife();
				activityTags=activity.user.getGreekLife();
				break;
			case 3:
				tags=u.getOrganizations();
				activityTags=activity.user.getOrganizations();
				break;
			default:
				throw new IllegalArgumentException("Tag Category must be legal");
		}
		if(tags.size()>0){
			for(SelvebexTag t:tags){
				SelvebexTagView one = new SelvebexTagView(getContext(),t.tagName, false);
				tagViews.add(one);
				addView(one);
			}
			for(SelvebexTagView v:tagViews){
				for(SelvebexTag t: activityTags){
					if(v.tagText.equals(t.tagName)){
						v.select();
					}
				}
			}
		}
	}
	
	/**
	 * Flips one chip between selected and deselected. Selecting checks the limit first: with
	 * tagsLimit 8 and eight texts already in selectedTags, a ninth tap shows a toast, sets
	 * selectionChanged back to false and leaves the chip unselected.
	 */
	public void toggleTag(SelvebexTagView tag){
		selectionChanged = true;
		if(!tag.selected){
			tagViews.add(tag);
			if(selectedTags.size()>=tagsLimit){
				// Any limit of 1 or less gets the fixed one-tag wording.
				UiUtils.showToast(tagsLimit>1?"You can't select more than "+tagsLimit+" tags.":"You can't select more than 1 tag.", getContext());
				selectionChanged=false;
			}else{selectedTags.add(tag.tagText);
			tag.select();
			}	
		}else if(tag.selected){
			// Deselecting removes the chip and the first occurrence of its text from selectedTags.
			tagViews.remove(tag);
			selectedTags.remove(tag.tagText);
			tag.deselect();
		}
	}
	
	/**
	 * Deselects the chips held in tagViews and empties selectedTags, while chips added through
	 * addTag keep their look.
	 */
	public void clearSelection(){
		for(SelvebexTagView v:tagViews){
			v.deselect();
		}
		selectedTags.clear();
	}

	/**
	 * A non-static inner view, so each chip can read activity and tagsLimit and call toggleTag and
	 * clearSelection on its TagLayout.
	 */
	public class SelvebexTagView extends FrameLayout {


		public TextView label;
		public String tagText;
		public FrameLayout frame;
		private Context context;
		public boolean selected = false;
		private View content;
		private OnClickListener clickListener;
		public Typeface typeface;
		private final String logTag="SelvebexTagView";

		/**
		 * The flag is set before select(), which sets it too, so the chip's look and flag agree
		 * from the start.
		 */
		public SelvebexTagView(Context context, String text, Boolean isSelected) {
			super(context);
			this.context = context;
			inflateViews();
			setText(text);
			selected = isSelected;
			if(isSelected){
				select();
			}
		}

		private void inflateViews() {
			// Inflating with this chip as root attaches the layout to the chip and returns the
			// chip, so content is this view and the lookups search inside it.
			content = View.inflate(context, R.layout.selvebex_tag_layout, this);
			label = (TextView)content.findViewById(R.id.tag_text);
			frame = (FrameLayout)content.findViewById(R.id.tag_frame);
			// The typeface comes through the outer TagLayout's activity and is applied to every
			// view inside the chip.
			typeface=UiUtils.getLightTypeface(activity.getApplicationContext());
			UiUtils.applyTypefaceRecursively(content, typeface);

		}



		public void select(){
			// Selected chips get the friendsyblue background with white text, and deselect
			// restores the grey background with black text.
			frame.setBackgroundResource(R.color.friendsyblue);
			label.setTextColor(getResources().getColor(R.color.white));
			selected=true;
		}
		public void deselect(){
			frame.setBackgroundColor(Color.parseColor("#e0e0e0"));
			label.setTextColor(getResources().getColor(R.color.selvebex_black));
			selected=false;
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			
			// Children get touches only while no click listener is set, and once one is set the
			// chip takes each touch into its own onTouchEvent.
			return clickListener != null;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Only ACTION_UP acts, so one tap toggles once, and returning true for every event
			// keeps the gesture coming to this chip.
			if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_UP) {
				DebugLog.logInfo(logTag, "action UP");
				// With a limit of 1, selecting a new chip first clears the others, so the tap
				// swaps the selection instead of hitting the limit.
				if(!selected && tagsLimit==1){
					clearSelection();
				}
				// content is this chip, so its parent is the TagLayout, and performClick there
				// runs the layout's click listener after the toggle.
				toggleTag(this);
				((View)content.getParent()).performClick();
			}

			return true;
		}

		@Override
		public void setOnClickListener(OnClickListener listener) {
			super.setOnClickListener(listener);
			// The listener is kept so onInterceptTouchEvent can tell whether one is set.
			this.clickListener = listener;
		}


		public void setText(String text) {
			this.tagText=text;
			label.setText(text);
		}
		
		public void setTextSize(){
			label.setTextSize(10);
		}


	}
	
	protected int getHorizontalPadding(){
		return getPaddingLeft() + getPaddingRight();
	}

	protected int getVerticalPadding(){
		return getPaddingTop() + getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Swallow touches when touch is disabled
		return !touchEnabled;
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The right edge a child may reach, in this view's coordinates.
		int layoutWidth = getMeasuredWidth() - getPaddingRight();
		int xPos = getPaddingLeft();
		int yPos = getPaddingTop();

		Iterator<Row> iRows = rows.iterator();
		// onMeasure adds at least one Row, so this first next() has a row to return.
		Row currentRow = iRows.next();

		for(View child: getLayoutChildren()){
			
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();

			// If we can't fit on the current row, go to the next one
			if(xPos + childWidth > layoutWidth){
				xPos = getPaddingLeft();
				// The next row starts below the tallest child of the finished row plus
				// verticalSpacing, and the iterator advances only while rows remain.
				yPos += currentRow.maxHeight + verticalSpacing;
				if(iRows.hasNext()) currentRow = iRows.next();
			}

			child.layout(xPos, yPos, xPos + childWidth, yPos + childHeight);

			// Example: with width 300, no padding, spacing 12 and chips 140 wide, the first chip
			// goes at x 0 and the second at 152. The third would end at 444, past 300, so it wraps
			// to x 0.
			xPos += childWidth + horizontalSpacing;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// The space for children excludes padding; with UNSPECIFIED the size may be 0, which is
		// why Row ignores maxWidth in that mode.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getHorizontalPadding();
		int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - getVerticalPadding();

		// Measure all the children, and arrange them into rows.
		List<Row> rowList = new ArrayList<Row>();
		// The list starts with one row, so it is never empty, even with no children.
		Row currentRow = new Row(maxWidth, widthMode);
		rowList.add(currentRow);

		for(View child: getLayoutChildren()){
			LayoutParams lp = child.getLayoutParams();
			// Figure out what our children want to be. 
			final int childWidthSpec = makeChildMeasureSpec(lp.width,  maxWidth, widthMode);
			final int childHeightSpec = makeChildMeasureSpec(lp.height,  maxHeight, heightMode);
			child.measure(childWidthSpec, childHeightSpec);

			// Figure out where we are and what size our child wants to be
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();

			// See if we need to switch to a new row.
			if(currentRow.wouldOverflow(childWidth)){
				currentRow = new Row(maxWidth, widthMode);
				rowList.add(currentRow);
			}

			currentRow.addChild(childWidth, childHeight);
		}

		// Get the width/height that we plan to use 
		int measuredWidth = 0;
		int measuredHeight = 0;

		for(int i = 0; i < rowList.size(); i++){
			Row r = rowList.get(i);

			measuredHeight += r.getHeight();

			// Spacing goes only between rows, so two rows 40 high with spacing 12 give 92.
			if(i < rowList.size() - 1)
				measuredHeight += verticalSpacing;

			measuredWidth = Math.max(measuredWidth, r.getWidth());
		}

		// With EXACTLY the given size wins; otherwise the widest row plus padding is used.
		measuredWidth =  widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : getHorizontalPadding() + measuredWidth;
		measuredHeight =  heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : getVerticalPadding() + measuredHeight;

		setMeasuredDimension(measuredWidth, measuredHeight);
		// Kept for onLayout, which places the children row by row after this measure pass.
		rows = Collections.unmodifiableList(rowList);
	}

	/**
	 * Tracks the width used and the tallest child of one row during onMeasure.
	 */
	private final class Row {
		private final int maxWidth;
		/**
		 * The parent's width measure mode. With UNSPECIFIED a row never overflows, so all children
		 * share one row.
		 */
		private final int widthMode;
		private int maxHeight;
		private int width;

		public Row(int maxWidth, int widthMode){
			this.maxWidth = maxWidth;
			this.widthMode = widthMode;
		}

		/**
		 * The first child adds no spacing: with spacing 12, widths 50 then 60 give 50 and then
		 * 122.
		 */
		private int widthWith(int childWidth) {
			return width == 0
					? childWidth 
							: width + horizontalSpacing + childWidth;
		}

		public int getHeight() {
			return maxHeight;
		}

		public void addChild(int w, int h){
			width = widthWith(w);
			maxHeight = Math.max(maxHeight, h);
		}

		public boolean wouldOverflow(int childWidth){
			return widthMode != MeasureSpec.UNSPECIFIED &&
					widthWith(childWidth) > maxWidth;
		}

		public int getWidth() {
			return width;
		}
	}

	/**
	 * Takes effect on the next tap, and tags already selected beyond a lowered limit stay
	 * selected.
	 */
	public void setTagsLimit(int tagsLimit) {
		this.tagsLimit = tagsLimit;
	}

	/**
	 * Returns the live list, so changes by the caller affect toggleTag and clearSelection.
	 */
	public ArrayList<SelvebexTagView> getSelvebexTags() {
		return tagViews;
	}
	
	

}
