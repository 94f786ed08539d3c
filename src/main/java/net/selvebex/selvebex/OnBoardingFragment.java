/*
 * Walks the user through six profile steps, one visible at a time: pictures, gender and class
 * year, majors, greek life, organizations, and interests with an about-me text. onCreateView
 * builds the views, fills the tag layouts from the activity's user and option lists, and fills the
 * sections array, whose indexes are the step numbers kept in currentSection. The back and next
 * buttons call previousSection and nextSection, which skip steps according to activity flags and
 * needsGenderOrYear. Picture deletions, drag reorders and gallery uploads go through the activity
 * or the picture-order server call. The last step sends the whole profile with updateProfile and
 * copies the saved values back into the activity's user.
 */
package net.selvebex.selvebex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selvebex.selvebex.api.ApiRequest;
import net.selvebex.selvebex.api.SelvebexServerCalls;
import net.selvebex.selvebex.api.JsonCallback;
import net.selvebex.selvebex.api.NetworkUtils;
import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.FragmentManagerHelper;
import net.selvebex.selvebex.camera.CameraIntentCallback;
import net.selvebex.selvebex.camera.CameraIntentHelper;
import net.selvebex.selvebex.camera.Gallery;
import net.selvebex.selvebex.camera.crop.CropHelper;
import net.selvebex.selvebex.framework.SelvebexUser;
import net.selvebex.selvebex.framework.SelvebexUser.SelvebexTag;
import net.selvebex.selvebex.ui.CircleImageView;
import net.selvebex.selvebex.ui.DynamicGridView;
import net.selvebex.selvebex.ui.HeightSquareFrameLayout;
import net.selvebex.selvebex.ui.MovableListAdapter;
import net.selvebex.selvebex.ui.TagLayout;
import net.selvebex.selvebex.ui.TypefaceArrayAdapter;
import net.selvebex.selvebex.ui.UiUtils;

import org.json.JSONObject;

public class OnBoardingFragment extends Fragment {
	
	/**
	 * The three gender buttons keep their background drawable id as the view tag, and their click
	 * handlers act only while that tag is the gray border, so clicking a button that is already
	 * selected does nothing.
	 */
	private HeightSquareFrameLayout maleButton;
	private HeightSquareFrameLayout femaleButton;
	private HeightSquareFrameLayout customGenderButton;
	
	private TextView maleIconText;
	private TextView femaleIconText;
	private TextView customGenderText;
	
	/**
	 * backButton is hidden on step 0. nextButton is disabled while a step change or the final
	 * profile save is running.
	 */
	private ImageView backButton;
	private RelativeLayout nextButton;
	/**
	 * showNextLabel and showSkipLabel each make exactly one of these two visible, and the other
	 * one gone.
	 */
	private ImageView nextIcon;
	private TextView skipIcon;
	
	private View rootView;
	/**
	 * Host activity, cast once in onCreateView. It owns the user object, the tag option lists,
	 * classYears and the feature flags that decide which steps are skipped.
	 */
	private SelvebexMainActivity mainActivity;
	
	/**
	 * Containers for the six steps. onCreateView also stores them in sections, in step order from
	 * 0 to 5.
	 */
	private LinearLayout profilePicturesSection;
	private DynamicGridView pictureGrid;
	private LinearLayout genderClassYearSection;
	private LinearLayout majorSection;
	private TagLayout majorTagLayout;
	private LinearLayout greekLifeSection;
	private TagLayout greekLifeTagLayout;
    private LinearLayout organizationSection;
    private TagLayout organizationTagLayout;
	private LinearLayout interestsSection;
	private TagLayout interestsTagLayout;
	
	private EditText aboutMeText;
	private LinearLayout[] sections;
	
	/**
	 * Grid of placeholder cells drawn under pictureGrid. A cell is hidden while a picture occupies
	 * the same position, so only the free slots show.
	 */
	private GridView emptyPicturesGrid;
	
	/**
	 * Gender code: -1 means unset, 0 is set by selectFemaleGender, 1 by selectMaleGender and 2 by
	 * selectCustomGender. It starts as the user's saved gender in onCreateView.
	 */
	private int gender;
	
	/**
	 * Text entered in the custom gender dialog. submitProfile blanks it before sending unless
	 * gender is 2.
	 */
	private String customGenderValue;
	
	/**
	 * Non-null once the grid sizing listener has been registered. addGridLayoutListener uses this
	 * to register that listener only once per fragment instance.
	 */
	private ViewTreeObserver gridLayoutObserver;
	
	/**
	 * Set in onCreateView when the user had no year on entry. After the final save it lets the
	 * invite screen open when the activity also has splashPending set.
	 */
	boolean missingYear = false;
	
	/**
	 * Class year as a string. It comes from the user in onCreateView and is replaced by
	 * selectYear. Null or empty means the year is unset, which blocks leaving step 1.
	 */
	private String classYear;
	
	private PictureGridAdapter pictureAdapter;
	private EmptyPictureAdapter emptyPictureAdapter;
	
	private CameraIntentHelper cameraManager;
	
	/**
	 * Last picture-order request. uploadPictures cancels it before sending a new one.
	 */
	private ApiRequest saveRequest;
	
	private TextView aboutMeCharCount;
	    
    /**
     * Number of picture columns. It feeds the movable adapter, the six-cell placeholder count and
     * the row height math in addGridLayoutListener.
     */
    private final int gridColumns = 3;
    
    private final int sectionCount = 6; 
    
    /**
     * Parallel lists filled by addYearIcons. Index i in each list belongs to entry i of
     * mainActivity.classYears.
     */
    private List<TextView> yearLabels = new ArrayList<TextView>();
    private List<HeightSquareFrameLayout> yearIcons = new ArrayList<HeightSquareFrameLayout>();
    /**
     * Becomes true on the first applyGridPadding call, so the padding is computed only once even
     * though every new picture cell triggers that call.
     */
    private boolean gridPaddingAppliedFlag = false;
    
    /**
     * Tell onActivityResult which source the next result comes from. Both are cleared when the
     * upload dialog opens, and one of them is set by the button the user picks.
     */
    private boolean cameraPending;
    private boolean galleryPending;
    
    /**
     * Computed at the end of onCreateView from the loaded gender and year. When false, step 1 is
     * skipped in both directions.
     */
    private boolean needsGenderOrYear;
    
    /**
     * Index of the visible step, from 0 to 5.
     */
    private int currentSection = 0;
    
    public OnBoardingFragment() { }
    
    /**
     * Opens the flow at a given step, for example 5 to show the interests step first. Any value
     * outside 0 to 5 throws before the fragment is used.
     */
    public OnBoardingFragment(int section) {
    	if (section < 0 || section > 5) {
    		throw new IllegalStateException("Edit Profile On Boarding Illegal State from Constructor");
    	}
    	currentSection = section;
    }
    
    /**
     * Adapter for the draggable picture grid. Each cell shows one picture URL as a circle image
     * with a delete button, and gridColumns is passed so the movable adapter knows the row width.
     */
    private class PictureGridAdapter extends MovableListAdapter {
        private LayoutInflater inflater;

        public PictureGridAdapter(Context context, ArrayList<String> items) {
            super(context, items, gridColumns);
            inflater = LayoutInflater.from(context);
        }
        
        private class ViewHolder {
            private ImageView imageView;
            private View deleteButton;
        }

        /**
         * Builds or reuses a cell, loads the URL at this position, and rebinds the delete handler
         * so it refers to the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            
            // New cells are inflated and wired once. Recycled cells take their holder from the
            // view tag instead.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.profile_picture, parent, false);
                
                holder.imageView = (ImageView) convertView.findViewById(R.id.profile_picture);
                
                holder.deleteButton = convertView.findViewById(R.id.delete_button);
                
                // The delete button is made visible in code for every picture cell.
                holder.deleteButton.setVisibility(View.VISIBLE);
                
                final View rowView = convertView; //final copy for the layout listener
                // Runs after the cell's first layout, when widths are known. It passes half the
                // cell width and half the button width to UiUtils.positionRightBottom, lets
                // applyGridPadding use the cell width, and then unregisters itself so it runs once
                // per inflated cell.
                holder.deleteButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                	
                    @Override
                    @SuppressLint("NewApi")
					public void onGlobalLayout() {
                        UiUtils.positionRightBottom(holder.deleteButton, 
                        							rowView.getWidth() / 2, 
                        							holder.deleteButton.getWidth() / 2);
                        applyGridPadding(rowView.getWidth());
                        ViewTreeObserver obs = holder.deleteButton.getViewTreeObserver();
                            
                        // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean). Older
                        // releases only have the deprecated removeGlobalOnLayoutListener.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                           obs.removeOnGlobalLayoutListener(this);
                        } else {
                           obs.removeGlobalOnLayoutListener(this);
                        }
                            
                    }
                    
                });
                
                convertView.setTag(holder);
                
            } else {
                // Recycled views carry the holder set on creation, so no view lookups are
                // repeated.
                holder = (ViewHolder) convertView.getTag();
            }

            String imgURL = (String) getItem(position);
            
            final SelvebexMainActivity activity = (SelvebexMainActivity) OnBoardingFragment.this.getActivity();
            
            UiUtils.loadImageUrlIntoWithView(activity, new CircleImageView.CircleImageTarget(holder.imageView), imgURL, null);
            
            // The listener is replaced on every bind because a recycled cell can now show a
            // different position.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            	
                public void onClick(View view) {
                	
                	// Deletion is refused while the user has one picture or none, so the profile
                	// always keeps at least one picture.
                	if (activity.user.getImageUrls().size() <= 1) {
                		UiUtils.showToast("You must add a new picture before deleting this picture", activity);
                		return;
                	}
                	
                	AlertDialog.Builder deleteConfirmation = UiUtils.createDialogBuilder(activity);
                	deleteConfirmation.setMessage("Delete this picture?")
                		.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                			
                			public void onClick(DialogInterface dialog, int which) {
                				
                				// Uses the position captured when this cell was last bound.
                				removePicture(position);
                				
                			}
                			
                		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                			
                			public void onClick(DialogInterface dialog, int which) {
                				dialog.cancel();
                			}
                			
                		});
                	
                	UiUtils.showStyledDialog(deleteConfirmation);
                	
                }
                
            });
            
            return convertView;
            
        }
        
        /**
         * Removes the picture at index from both the adapter and the user's URL list, then sends
         * the new order to the server. An index out of range changes nothing, but both grids are
         * still refreshed and the upload still runs.
         */
        private void removePicture(int index) {
        	
        	SelvebexMainActivity activity = (SelvebexMainActivity) OnBoardingFragment.this.getActivity();
        	
        	if (index >= 0 && index < activity.user.getImageUrls().size()) {
        		// The URL is read from the user's list before remove(index) runs, because the
        		// removal shifts later entries down and get(index) would then return the next
        		// picture.
        		pictureAdapter.removeItemAndRefresh(activity.user.getImageUrls().get(index));
        		activity.user.getImageUrls().remove(index);
        	}
			
			pictureAdapter.notifyDataSetChanged();
			// The placeholder grid is refreshed too, because which cells are hidden depends on the
			// picture count.
			emptyPictureAdapter.notifyDataSetChanged();
			
			uploadPictures();
        	
        }
        
    }
    
    /**
     * Fixed grid of empty picture slots. Each visible slot opens a dialog to add a photo from the
     * camera or the gallery.
     */
    private class EmptyPictureAdapter extends ArrayAdapter<String> {
    	
    	private LayoutInflater inflater;
    	
    	public EmptyPictureAdapter(Context context) {
    		super(context, R.layout.profile_picture, R.id.profile_picture);
    		inflater = LayoutInflater.from(context);
    	}
    	
    	/**
    	 * Always 2 * gridColumns, that is 6 slots, whatever the picture count.
    	 */
    	public int getCount() {
    		return 2 * gridColumns;
    	}
    	
    	public View getView(int position, View convertView, ViewGroup parent) {
    		
    		final SelvebexMainActivity activity = (SelvebexMainActivity) OnBoardingFragment.this.getActivity();
    		
    		if (convertView == null) {
    			convertView = inflater.inflate(R.layout.empty_profile_picture, parent, false);
    		}
    		
    		// A slot is hidden when a picture sits at the same position. For example, with 2
    		// pictures, slots 0 and 1 are invisible and slots 2 to 5 stay visible.
    		if (position < pictureAdapter.getCount()) {
    			convertView.setVisibility(View.INVISIBLE);
    		}
    		else {
    			convertView.setVisibility(View.VISIBLE);
    		}
    		
    		convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					DebugLog.logInfo("OnBoardingFragment", "Should start upload");
					
					// Both flags are cleared so that only the source the user picks below is
					// marked for onActivityResult.
					cameraPending = false;
					galleryPending = false;
					
					AlertDialog.Builder uploadPhotoAlert = UiUtils.createDialogBuilder(getActivity());
					uploadPhotoAlert.setTitle("Upload Photo");
					uploadPhotoAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
						
					});
					
					uploadPhotoAlert.setNeutralButton("Gallery", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Set before the gallery activity starts, so the later result goes to
							// the gallery branch of onActivityResult. The activity is started with
							// request code 2.
							galleryPending = true;
							
							Intent i = new Intent(getActivity(), Gallery.class);
	    					
							getActivity().startActivityForResult(i, 2);
						}
						
					});
					
					uploadPhotoAlert.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
					
						public void onClick(DialogInterface dialog, int id) {
							// Marks the camera as the pending source, so onActivityResult hands
							// the result to cameraManager.
							cameraPending = true;
							//launch the camera action
							launchCamera();
						}
					});
					
					UiUtils.showStyledDialog(uploadPhotoAlert);
					
				}
    			
    		});
    		
    		return convertView;
    	}
    	
    }
    
    /**
     * Highlights the year icon at index year and grays the rest. The tag mirrors the background so
     * click handlers can tell which icon is selected. year indexes both yearIcons and
     * mainActivity.classYears, which addYearIcons fills in the same order.
     */
    private void selectYear(int year) {
		
		// The icon at index year turns blue and all the others turn gray, so only one year looks
		// selected.
		DebugLog.logInfo("OnBoardingFragment", "Year being set: " + year);
		
		for (int i = 0; i < yearIcons.size(); i++) {
			
			if (i == year) {
				
				yearIcons.get(i).setBackgroundResource(R.drawable.white_oval_blue_border_thin);
				yearIcons.get(i).setTag(R.drawable.white_oval_blue_border_thin);
				yearLabels.get(i).setTextColor(getResources().getColor(R.color.friendsyblue));
				
			}
			else {
				
				yearIcons.get(i).setBackgroundResource(R.drawable.white_oval_gray_border_thin);
				yearIcons.get(i).setTag(R.drawable.white_oval_gray_border_thin);
				yearLabels.get(i).setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
				
			}
			
		}
		// Reads from the same index as the icon, and writes the year into the user right away,
		// before any server save.
		classYear = mainActivity.classYears.get(year);
		mainActivity.user.setYear(classYear);
    }
    
    /**
     * Sends the about-me text, gender, custom gender, class year and the four tag selections to
     * the server. On status 200 it copies the saved profile back into the user and, when
     * closeAfterSave is true, closes the flow. Without a network it shows a toast and re-enables
     * nextButton so the user can try again.
     */
    private void submitProfile(final boolean closeAfterSave) {
        
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            nextButton.setEnabled(true);
            return;
        }
        
        final SelvebexMainActivity activity = (SelvebexMainActivity) getActivity();
        
        //first grab all the tags
        Map<String, ArrayList<String>> tags = new HashMap<String, ArrayList<String>>();
        // The layouts' selectedTags lists are put into the map as they are, under the keys the
        // server call receives.
        tags.put("interests", interestsTagLayout.selectedTags);
        tags.put("majors", majorTagLayout.selectedTags);
        tags.put("greek_life", greekLifeTagLayout.selectedTags);
        tags.put("organizations", organizationTagLayout.selectedTags);
        
        // Only a custom gender (2) sends its text. Any other gender sends an empty string, even if
        // text was entered earlier in the dialog.
        if (gender != 2) { 
        	customGenderValue = "";
        }
        
        DebugLog.logInfo("OnBoardingFragment", "Enter the Server call");
        
        SelvebexServerCalls.updateProfile(activity.getAuthToken(), 
        								  activity.getSessionUserId(), 
        								  aboutMeText.getText().toString(), 
        								  gender, 
        								  customGenderValue,
        								  classYear, 
        								  null, 
        								  tags, 
        								  new JsonCallback() {
			
			@Override
			public void onResponse(JSONObject response, int statusCode,
					String... extras) {
				
				// 401 logs the user out, 200 copies the saved profile back into the user, and 400
				// shows the server message. Any other status re-enables nextButton.
				if (statusCode == 401) {
					Toast.makeText(activity,
							"Session expired. Please login again.",
							Toast.LENGTH_SHORT).show();
					DebugLog.logInfo("OnBoardingFragment",
							"Calling logout from uploadPicture unauthorized");
					// Status 401 logs the user out and skips any further profile handling.
					activity.logout();
				}
				else if (statusCode == 200) {
					
					try {
						
						// A missing "profile", "year" or "gender" key throws and lands in the
						// outer catch, which re-enables nextButton so the user can retry.
						JSONObject profile = response.getJSONObject("profile"); 
						activity.user.setYear(profile.getString("year"));
						activity.user.setGender(profile.getString("gender"));
						// Each tag category is parsed in its own try block. A missing or bad
						// category gets an empty list without affecting the others, and a missing
						// "tags" object empties all four. The setTags slot is 0 for interests, 1
						// for majors, 2 for greek life and 3 for organizations.
						try {
							DebugLog.logInfo("OnBoardingFragment", "is it setting tags?");
							JSONObject tags = profile.getJSONObject("tags");
							ArrayList<SelvebexTag> newTags = new ArrayList<SelvebexTag>();
							
							try {
								for (int i = 0; i < tags.getJSONArray("interests").length(); i++) {
									String tagId = tags.getJSONArray("interests").getString(i);
									DebugLog.logInfo("OnBoardingFragment", tagId);
									// Each tag id from the response is wrapped with the value "1".
									newTags.add(new SelvebexTag(tagId, "1"));
								}
								activity.user.setTags(newTags, 0);
								// A fresh list is started after each setTags, so the next category
								// does not add its ids to the list already given to the user.
								newTags = new ArrayList<SelvebexTag>();
							} catch (Exception e) {
								e.printStackTrace();
								activity.user.setTags(new ArrayList<SelvebexTag>(), 0);
							}
							
							try {
								for (int i = 0; i < tags.getJSONArray("majors").length(); i++) {
									String tagId = tags.getJSONArray("majors").getString(i);
									DebugLog.logInfo("OnBoardingFragment", tagId);
									newTags.add(new SelvebexTag(tagId, "1"));
								}
								activity.user.setTags(newTags, 1);
								newTags = new ArrayList<SelvebexTag>();
							} catch (Exception e) {
								e.printStackTrace();
								activity.user.setTags(new ArrayList<SelvebexTag>(), 1);
							}
							
							
							try {
								for (int i = 0; i < tags.getJSONArray("greek_life").length(); i++) {
									String tagId = tags.getJSONArray("greek_life").getString(i);
									DebugLog.logInfo("OnBoardingFragment", tagId);
									newTags.add(new SelvebexTag(tagId, "1"));
								}
								activity.user.setTags(newTags, 2);
								newTags = new ArrayList<SelvebexTag>();
							} catch (Exception e) {
								e.printStackTrace();
								activity.user.setTags(new ArrayList<SelvebexTag>(), 2);
							}
							
							try {
								for (int i = 0; i < tags.getJSONArray("organizations").length(); i++) {
									String tagId = tags.getJSONArray("organizations").getString(i);
									DebugLog.logInfo("OnBoardingFragment", tagId);
									newTags.add(new SelvebexTag(tagId, "1"));
								}
								activity.user.setTags(newTags, 3);
							} catch (Exception e) {
								e.printStackTrace();
								activity.user.setTags(new ArrayList<SelvebexTag>(), 3);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							DebugLog.logInfo("OnBoardingFragment", "No tags");
							activity.user.setTags(new ArrayList<SelvebexTag>(), 1);
							activity.user.setTags(new ArrayList<SelvebexTag>(), 2);
							activity.user.setTags(new ArrayList<SelvebexTag>(), 3);
							activity.user.setTags(new ArrayList<SelvebexTag>(), 0);
						}
						
						// custom_gender is read only when the gender just saved is 2, so a user
						// with a standard gender keeps their earlier custom value.
						activity.user.setAboutMe(profile.getString("about_me"));
						if (activity.user.getGender() == 2) {
							activity.user.setCustomGender(profile.getString("custom_gender"));
						}
						
						// Redraws the tab that shows the profile, so it reflects the saved values.
						activity.tabsViewPager.refreshMoreTab();
						
						UiUtils.showToast("Updated Profile", activity);
						
	                           if (activity.currentMode == 0
	                        		   && !activity.mysteryMatchEnabled 
	                        		   && !activity.mysteryMatchEnabled 
	                        		   && !activity.user.getYear().equals("")) {
	                        	   // The mystery match status is requested only in mode 0, when
	                        	   // mystery match is not enabled and the saved year is not empty.
	                        	   DebugLog.logInfo("OnBoardingFragment", " checking get MM status");
	                        	   activity.checkMysteryMatchStatus();
	                           }
								
						// Closing hides this flow and marks it as shown. It then may open the
						// locked school screen, and opens the invite screen only when the year was
						// missing on entry and the activity has splashPending set.
						if (closeAfterSave){
							FragmentManagerHelper.hideOnBoarding(activity);
							activity.markOnBoardingShown();
							if (activity.shouldFetchProfile) {
								FragmentManagerHelper.showLockedSchool(activity);
							}
							if (missingYear && activity.splashPending) {
								FragmentManagerHelper.showInviteScreen(activity);
							}
						}
						
					} catch (Exception e) {
						DebugLog.logInfo("OnBoardingFragment", "error on update profile success");
						nextButton.setEnabled(true);
					}
				}
				else if (statusCode == 400) {
					// Status 400 re-enables next and shows the server's message. A response
					// without a message shows nothing.
					nextButton.setEnabled(true);
					try {
						UiUtils.showToast(response.getString("message"), activity);
					} catch (Exception e) { }
				}
				else {
					nextButton.setEnabled(true);
				}
			
			}
			
		});
    }
    
    /**
     * Returns true when the user has no main image URL, when the URL has no slash, or when the
     * part after the last slash contains "default.". For example, ".../img/default.png" gives true
     * and ".../img/a1.jpg" gives false.
     */
    private boolean isDefaultPicture(SelvebexUser user) {
        
    	String imgUrl = user.getImageUrl();
    	
    	if (imgUrl == null) {
    		return true;
    	}
    	
    	DebugLog.logInfo("OnBoardingFragment", "checking for default: " + imgUrl);
    	
        int slash = imgUrl.lastIndexOf("/");
        
        if (slash != -1) {
            if (imgUrl.substring(slash + 1).contains("default.")) {
                return true;
            }
            return false;
        }
        return true;
    }
    
    /**
     * Centers three rows of cells vertically inside pictureGrid by padding the top with half the
     * free height. For example, with a cell width of 200 and a spacing of 10, gridHeight is 620. A
     * grid 700 high then gets a top padding of 40. A grid that is not taller gets no padding at
     * all.
     */
    private void applyGridPadding(int actualWidth) {
    	
    	// The flag is set at the start, so the calculation runs once per fragment even if the grid
    	// height is still zero on that call.
    	if (gridPaddingAppliedFlag == false) {
    		
    		gridPaddingAppliedFlag = true;
    		
    	}
    	else return;
    	
        int gridHeight = actualWidth * 3 + (int) (2.0f * OnBoardingFragment.this.getActivity().getResources().getDimension(R.dimen.edit_pictures_grid_spacing));
        int i = (pictureGrid.getHeight() - gridHeight) / 2;
        
        if (i > 0) {
            pictureGrid.setPadding(
            		(int) OnBoardingFragment.this.getActivity().getResources().getDimension(R.dimen.edit_pictures_padding),
            		i,
            		(int) OnBoardingFragment.this.getActivity().getResources().getDimension(R.dimen.edit_pictures_padding),
            		0);
            
            // The same padding goes on the placeholder grid, so its slots stay lined up under the
            // pictures.
            emptyPicturesGrid.setPadding(
            		(int) OnBoardingFragment.this.getActivity().getResources().getDimension(R.dimen.edit_pictures_padding),
            		i,
            		(int) OnBoardingFragment.this.getActivity().getResources().getDimension(R.dimen.edit_pictures_padding),
            		0);
        }
    }
    
    /**
     * Makes step index visible and sets the back button and the next or skip label for it. Index
     * must be from 0 to 5, or the array access throws. Steps 2 to 5 show "skip" while their tag
     * selection is empty, and steps 0 and 1 always show "next".
     */
    private void showSection(int index) {
    	
    	if (index == 0) {
    		// Step 0 holds the picture grid, so its height listener is registered here. Repeat
    		// calls do nothing once the observer is stored.
    		addGridLayoutListener();
    		backButton.setVisibility(View.INVISIBLE);
    	}
    	else {
    		backButton.setVisibility(View.VISIBLE);
    	}
    	
    	if(index == 1) {
        	sections[1].setClickable(true);
        }
    	
    	if (index == 2) {
    		
    		if (majorTagLayout.selectedTags.isEmpty()) showSkipLabel();
    		else showNextLabel();
    		
    	}
    	else if (index == 3) {
    		
    		if (greekLifeTagLayout.selectedTags.isEmpty()) showSkipLabel();
    		else showNextLabel();
    		
    	}
        else if (index == 4) {
            
            if (organizationTagLayout.selectedTags.isEmpty()) showSkipLabel();
            else showNextLabel();
            
        }
        else if (index == 5) {
    		
    		// Here only the interests selection is checked. The interests click listener and the
    		// about-me text watcher also take the text into account.
    		if (interestsTagLayout.selectedTags.isEmpty()) showSkipLabel();
    		else showNextLabel();
    		
    	}
    	else {
    		showNextLabel();
    	}
    	
    	sections[index].setEnabled(true);
		sections[index].setVisibility(View.VISIBLE);
		
    }
    
    /**
     * GONE removes the step from the layout entirely, so only the visible step takes up space.
     */
    private void hideSection(int index) {
    	
    	sections[index].setEnabled(false);
        sections[index].setVisibility(View.GONE);
    	
    }
    
    /**
     * Registers, once per fragment, a one-shot layout listener that sets both grids to the height
     * of two picture rows once pictureGrid has a width.
     */
    private void addGridLayoutListener() {
    	
    	if (gridLayoutObserver == null) {
    		
    		gridLayoutObserver = pictureGrid.getViewTreeObserver();
    		
    		gridLayoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            	
                @Override
                @SuppressLint("NewApi")
				public void onGlobalLayout() {
                	
                	int fullWidth = pictureGrid.getWidth();
                	int gridMargin = (int) mainActivity.getResources().getDimension(R.dimen.edit_pictures_grid_spacing);
                	// The cell width is what is left after the gaps between columns. For example,
                	// a width of 620 with a margin of 10 gives (620 - 20) / 3 = 200, and a full
                	// height of 2 * 200 + 10 = 410.
                	int pictureWidth = (fullWidth - gridMargin * (gridColumns - 1)) / gridColumns;
                	int fullHeight = pictureWidth * 2 + gridMargin;
                	
                	ViewGroup.LayoutParams params = pictureGrid.getLayoutParams();
                	params.height = fullHeight;
                	pictureGrid.setLayoutParams(params);
                	
                	params = emptyPicturesGrid.getLayoutParams();
                	params.height = fullHeight;
                	emptyPicturesGrid.setLayoutParams(params);
                	
                	// The observer is fetched again from the view here rather than reusing
                	// gridLayoutObserver, because an observer stored earlier may no longer be
                	// alive after the layout.
                	ViewTreeObserver obs = pictureGrid.getViewTreeObserver();
                        
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    	obs.removeOnGlobalLayoutListener(this);
                    } else {
                    	obs.removeGlobalOnLayoutListener(this);
                    }
                        
                }
                
            });
    		
    	}
    	
    }
    
    private void showSkipLabel() {
    	skipIcon.setVisibility(View.VISIBLE);
		nextIcon.setVisibility(View.GONE);
    }
    
    private void showNextLabel() {
    	skipIcon.setVisibility(View.GONE);
		nextIcon.setVisibility(View.VISIBLE);
    }
    
    /**
     * Adds one square icon per class year, at most five, taken from the start of
     * mainActivity.classYears. yearIcons and yearLabels are emptied first and grow by one per
     * icon, so their index i matches entry i of classYears.
     */
    private void addYearIcons() {
    	
    	// The lists are cleared so indexes restart at 0. Views already in the container are not
    	// removed here.
    	yearIcons.clear();
    	yearLabels.clear();
    	
    	DisplayMetrics metrics = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Caps the icon count at 5. For example, 7 years show the first 5, and 3 years show 3.
		int yearCount = mainActivity.classYears.size() < 5 ? mainActivity.classYears.size() : 5;
		
		// Leaves room for two extra icon widths. For example, 1080 pixels with 5 years gives icons
		// 1080 / 7 = 154 pixels wide and high.
		int iconWidth = metrics.widthPixels / (yearCount + 2);
		
		int yearIndex = 0;
		
		DebugLog.logInfo("OnBoardingFragment", yearIndex + "\t" + yearCount);
		
		ViewGroup yearIconContainer = (ViewGroup) rootView.findViewById(R.id.year_icon_container);
		
		for (int yearOffset = 0; yearOffset < yearCount; yearOffset++) {
			
			LayoutInflater layoutInflater = (LayoutInflater) mainActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View yearIcon = layoutInflater.inflate(R.layout.filter_year_icon, null);
			
			HeightSquareFrameLayout yearIconHolder = (HeightSquareFrameLayout) yearIcon.findViewById(R.id.year_icon);
			yearIconHolder.setTag(R.drawable.white_oval_gray_border_thin);
			yearIconHolder.getLayoutParams().width = iconWidth;
			yearIconHolder.getLayoutParams().height = iconWidth;
			
			TextView yearLabelTextView = (TextView) yearIconHolder.findViewById(R.id.year_icon_text);
			// The label is an apostrophe plus the year text from its third character on, so "2019"
			// shows as "'19". Each entry must be at least two characters long, or substring
			// throws.
			yearLabelTextView.setText("'" + mainActivity.classYears.get(yearIndex + yearOffset).substring(2));
			
			final int index = yearOffset;
			
			yearIconHolder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DebugLog.logInfo("OnBoardingFragment", "Year being clicked: " + index);
					// Only a gray icon reacts to a click, so clicking the selected year does not
					// select it again.
					if (yearIcons.get(index).getTag().equals(R.drawable.white_oval_gray_border_thin)) {
						
						OnBoardingFragment.this.selectYear(index);
						
					}
				}
				
			});
			
			yearIcons.add(yearIconHolder);
			yearLabels.add(yearLabelTextView);
			
			
			// Icons are inserted in order at position yearOffset inside the container.
			yearIconContainer.addView(yearIcon, yearOffset, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
		}
		
    }
    
    /**
     * Marks male as selected with a blue tint, a blue border and the blue tag, sets gender to 1,
     * and returns the female and custom buttons to the gray unselected look.
     */
    private void selectMaleGender() {
		
		Drawable maleIcon = getResources().getDrawable(R.drawable.male_blue_icon);
		// SRC_ATOP tints the icon's drawn pixels with the color. The same male icon is tinted gray
		// elsewhere to show it unselected.
		maleIcon.setColorFilter(getResources().getColor(R.color.friendsyblue), PorterDuff.Mode.SRC_ATOP);
		ImageView maleIconImageView = (ImageView) rootView.findViewById(R.id.male_icon);
		maleIconImageView.setImageDrawable(maleIcon);
		
		maleIconText.setTextColor(getResources().getColor(R.color.friendsyblue));
		
		maleButton.setBackgroundResource(R.drawable.white_oval_blue_border_thin);
		maleButton.setTag(R.drawable.white_oval_blue_border_thin);
		
		gender = 1;
		
		Drawable femaleIcon = getResources().getDrawable(R.drawable.female_blue_icon);
		femaleIcon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), PorterDuff.Mode.SRC_ATOP);
		ImageView femaleIconImageView = (ImageView) rootView.findViewById(R.id.female_icon);
		femaleIconImageView.setImageDrawable(femaleIcon);
		
		femaleIconText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
		
		femaleButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
		femaleButton.setTag(R.drawable.white_oval_gray_border_thin);
		
		customGenderButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
		customGenderButton.setTag(R.drawable.white_oval_gray_border_thin);
		
		customGenderText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
		
		Drawable customGenderIcon = getResources().getDrawable(R.drawable.custom_gender_gray);
		customGenderIcon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), PorterDuff.Mode.SRC_ATOP);
		ImageView customGenderIconImageView = (ImageView) rootView.findViewById(R.id.custom_gender_icon);
		customGenderIconImageView.setImageDrawable(customGenderIcon);
		
	}
	
	/**
	 * Mirrors selectMaleGender: female becomes the blue selected button with gender 0, and male
	 * and custom are grayed.
	 */
	private void selectFemaleGender() {
		
		Drawable femaleIcon = getResources().getDrawable(R.drawable.female_blue_icon);
		femaleIcon.setColorFilter(getResources().getColor(R.color.friendsyblue), PorterDuff.Mode.SRC_ATOP);
		ImageView femaleIconImageView = (ImageView) rootView.findViewById(R.id.female_icon);
		femaleIconImageView.setImageDrawable(femaleIcon);
		
		femaleIconText.setTextColor(getResources().getColor(R.color.friendsyblue));
		
		femaleButton.setBackgroundResource(R.drawable.white_oval_blue_border_thin);
		femaleButton.setTag(R.drawable.white_oval_blue_border_thin);
		
		gender = 0;
		
		Drawable maleIcon = getResources().getDrawable(R.drawable.male_blue_icon);
		maleIcon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), PorterDuff.Mode.SRC_ATOP);
		ImageView maleIconImageView = (ImageView) rootView.findViewById(R.id.male_icon);
		maleIconImageView.setImageDrawable(maleIcon);
		
		maleIconText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
		
		maleButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
		maleButton.setTag(R.drawable.white_oval_gray_border_thin);
		
		customGenderButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
		customGenderButton.setTag(R.drawable.white_oval_gray_border_thin);

		customGenderText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
		
		Drawable customGenderIcon = getResources().getDrawable(R.drawable.custom_gender_gray);
		customGenderIcon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), PorterDuff.Mode.SRC_ATOP);
		ImageView customGenderIconImageView = (ImageView) rootView.findViewById(R.id.custom_gender_icon);
		customGenderIconImageView.setImageDrawable(customGenderIcon);
		
	}
	
	/**
	 * Marks custom gender as selected with gender 2 and grays the male and female buttons. It then
	 * opens the dialog asking for the custom text.
	 */
	private void selectCustomGender() {
	
		customGenderButton.setBackgroundResource(R.drawable.white_oval_blue_border_thin);
		customGenderButton.setTag(R.drawable.white_oval_blue_border_thin);
		
		customGenderText.setTextColor(getResources().getColor(R.color.friendsyblue));
		gender = 2;
		
		Drawable customGenderIcon = getResources().getDrawable(R.drawable.custom_gender);
		customGenderIcon.setColorFilter(getResources().getColor(R.color.friendsyblue), PorterDuff.Mode.SRC_ATOP);
		ImageView customGenderIconImageView = (ImageView) rootView.findViewById(R.id.custom_gender_icon);
		customGenderIconImageView.setImageDrawable(customGenderIcon);
		
		Drawable maleIcon = getResources().getDrawable(R.drawable.male_blue_icon);
		maleIcon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), PorterDuff.Mode.SRC_ATOP);
		ImageView maleIconImageView = (ImageView) rootView.findViewById(R.id.male_icon);
		maleIconImageView.setImageDrawable(maleIcon);
		
		maleIconText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
		
		maleButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
		maleButton.setTag(R.drawable.white_oval_gray_border_thin);
		
		Drawable femaleIcon = getResources().getDrawable(R.drawable.female_blue_icon);
		femaleIcon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), PorterDuff.Mode.SRC_ATOP);
		ImageView femaleIconImageView = (ImageView) rootView.findViewById(R.id.female_icon);
		femaleIconImageView.setImageDrawable(femaleIcon);
		
		femaleIconText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
		
		femaleButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
		femaleButton.setTag(R.drawable.white_oval_gray_border_thin);		
		
		promptCustomGender();
		
	}
	
	/**
	 * Shows a dialog for the custom gender text. It cannot be dismissed except through its
	 * buttons, so gender and the button look stay in step. Submit stores the text, and Cancel
	 * unsets gender.
	 */
	private void promptCustomGender() {
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View complimentView = inflater.inflate(R.layout.compliment_view, null);
		
		Typeface tf = UiUtils.getLightTypeface(getActivity().getApplicationContext());
		UiUtils.applyTypefaceRecursively(complimentView, tf);
		
		final EditText complimentText = (EditText) complimentView.findViewById(R.id.compliment_text);
		
		AlertDialog.Builder complimentDialogBuilder = UiUtils.createDialogBuilder(getActivity());
		complimentDialogBuilder
			.setView(complimentView)
				.setMessage("Set your Custom Gender")
				.setCancelable(false)
				.setPositiveButton("Submit",new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog,int id) {
						
						SelvebexMainActivity selvebexMainActivity = (SelvebexMainActivity) getActivity();
						// Gender is set to 2 again on submit, since the dialog's result decides
						// the final value.
						gender = 2;
						String editTextString = complimentText.getText().toString().trim();
						// Blank input, including whitespace only since it is trimmed, is stored as
						// "custom".
						if (editTextString.equals("")) {
							editTextString = "custom";
						}
						customGenderValue = editTextString;
						UiUtils.hideSoftInput(getActivity(), complimentText);
						dialog.cancel();
						
					}
					
				})
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						
						// After cancel no gender is selected. Male and female were already grayed
						// by selectCustomGender, so step 1 will ask for a gender.
						gender = -1;
						
						customGenderButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
						customGenderButton.setTag(R.drawable.white_oval_gray_border_thin);
						
						customGenderText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
						
						Drawable customGenderIcon = getResources().getDrawable(R.drawable.custom_gender_gray);
						customGenderIcon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), PorterDuff.Mode.SRC_ATOP);
						ImageView customGenderIconImageView = (ImageView) rootView.findViewById(R.id.custom_gender_icon);
						customGenderIconImageView.setImageDrawable(customGenderIcon);
					
						UiUtils.hideSoftInput(getActivity(), complimentText);
						dialog.cancel();
						
					}
					
				});
		
		UiUtils.showStyledDialog(complimentDialogBuilder);
		
	}
	
	/**
	 * Moves forward one step, skipping steps that do not apply. Steps 2 and 4 are skipped without
	 * expandedTagsEnabled, step 3 without greekLifeEnabled, and step 1 when gender and year are
	 * already set. Does nothing on the last step.
	 */
	private void nextSection() {
		
		// Does nothing on the last step. Step 5 never meets the skip condition, so the recursion
		// always stops by then.
		if (currentSection < sections.length - 1) {
			
		    hideSection(currentSection);
        	
		    currentSection++;
            
		    // skip sections that do not apply to this user
		    if (((currentSection == 2 || currentSection == 4) && !mainActivity.expandedTagsEnabled) || (currentSection == 3 && !mainActivity.greekLifeEnabled) || (currentSection == 1 && !needsGenderOrYear)) {
            	// A skipped step is passed through by recursion. For example, from step 1 with
            	// expandedTagsEnabled off and greekLifeEnabled on, step 2 is skipped and step 3 is
            	// shown.
            	nextSection();
            }
            else {
            	showSection(currentSection);
            }
		}
		
	}
	
	/**
	 * Steps back one, skipping steps by the same rules as nextSection. Step 0 is never skipped, so
	 * the recursion stops there, and at step 0 nothing happens.
	 */
	private void previousSection() {
		
		if (currentSection != 0) {
		    
		    hideSection(currentSection);
		    
		    currentSection--;
	        
	        if (((currentSection == 2 || currentSection == 4) && !mainActivity.expandedTagsEnabled) || (currentSection == 3 && !mainActivity.greekLifeEnabled) || (currentSection == 1 && !needsGenderOrYear)) {
	        	previousSection();
	        }
	        else {
	        	showSection(currentSection);
	        }
		}
		
	}
	
	private void launchCamera() {
		
		cameraManager.startCameraIntent();
		
	}
	
	/**
	 * Builds the camera helper and its callbacks. A captured image URI is handed to the crop
	 * screen through onUriDiscarded. The other callbacks only show a toast or write a log line.
	 */
	private void initCameraManager() {
		
	    cameraManager = new CameraIntentHelper(getActivity(), new CameraIntentCallback() {
	      @Override
	      public void onStorageUnavailable() {
	        Toast.makeText(getActivity().getApplicationContext(),
	        	"SD Card not mounted", Toast.LENGTH_LONG).show();
	      }

	      @Override
	      public void onUriDiscarded(Uri uri) {
	    	  CropHelper.startCrop(uri, getActivity());
	      }
	      
	      @Override 
	      public void onCaptureError(Exception e) {
	    	Toast.makeText(getActivity().getApplicationContext(), 
	    				   "Error: Something unexpected occurred.",
	    				   Toast.LENGTH_LONG).show();
	    	// String.valueOf turns a null exception message into the text "null" before it is
	    	// logged.
	    	Log.d(this.getClass().getName(), String.valueOf(e.getMessage()));
	      }

	      @Override
	      public void onPhotoCaptured(Date date, Uri uri, int width) {
	    	Log.d("Camera", "on photo uri found");
	      }
	      
	      @Override
	      public void onCaptureCancelled() {
	    	Toast.makeText(getActivity().getApplicationContext(), 
	    				   "Warning: Camera Intent Cancelled",
	    				   Toast.LENGTH_LONG).show();
	      }
	      
	      @Override 
	      public void onCameraUnavailable() {
	    	  Toast.makeText(getActivity().getApplicationContext(), 
	  				   "Error: Could not take photo",
	  				   Toast.LENGTH_LONG).show();
	      }
	      
	      @Override
	      public void onNoPhotoReturned() {
	    	Log.d("Camera", "Photo URI not found");
	      }
	      
	    });
	}
    
    /**
     * Checks the current step before moving on. Step 0 needs at least one picture, step 1 needs
     * both gender and year, and step 5 saves the profile and closes the flow. Next is disabled
     * while nextSection runs. At step 5 it stays disabled until submitProfile's callback
     * re-enables it on failure.
     */
    public void onNextClicked() {
        
    	if (currentSection == 5) {
				
			UiUtils.hideSoftInput(getActivity(), aboutMeText);
			
            nextButton.setEnabled(false);
			submitProfile(true);
			
		}
    	else if (currentSection == 0) {
            
            if (pictureAdapter.getCount() == 0) {
            	
            	UiUtils.showToast("Please set a profile picture.", mainActivity);
            	
            }
            else {
            	
            	nextButton.setEnabled(false);
                nextSection();
                nextButton.setEnabled(true);
                
            }
            
        }
        else if (currentSection == 1) {
            
        	// The toast names exactly what is missing: both values, only the year, or only the
        	// gender.
        	if ((classYear == null || classYear.length() == 0) && gender == -1) {
            	
        		UiUtils.showToast("Please set your gender and class year.", mainActivity);
        		
            }
            else if (classYear == null || classYear.length() == 0) {
            	
            	UiUtils.showToast("Please set your class year.", mainActivity);
            	
            }
        	else if (gender == -1) {
            	
            	UiUtils.showToast("Please set your gender.", mainActivity);
            	
            }
            else {
            	
            	nextButton.setEnabled(false);
            	nextSection();
            	nextButton.setEnabled(true);
            	
            }
            
        }
        else {
        	
        	nextButton.setEnabled(false);
            nextSection();
            nextButton.setEnabled(true);
            
        }
        
    }
    
    /**
     * Rebuilds both grid adapters from the activity's user, the same way onCreateView does. A
     * default picture gives an empty picture list.
     */
    public void setupAdapters(SelvebexMainActivity activity) {
        if (!isDefaultPicture(activity.user)) {
        	DebugLog.logInfo("OnBoardingFragment", "mainImage not Default");
            pictureAdapter = new PictureGridAdapter(activity, (ArrayList) activity.user.getImageUrls());
        } else {
        	DebugLog.logInfo("OnBoardingFragment", "mainImageDefault");
            pictureAdapter = new PictureGridAdapter(activity, new ArrayList<String>());
        }
        
        emptyPictureAdapter = new EmptyPictureAdapter(activity);

        pictureGrid.setAdapter(pictureAdapter);
        emptyPicturesGrid.setAdapter(emptyPictureAdapter);
    	
    }
    
    /**
     * Hides the keyboard and steps back one step. At step 0 nothing else happens.
     */
    public void onBackClicked() {
        UiUtils.hideKeyboard(getActivity());
        
            if (currentSection != 0) {
                
            	if (currentSection == 5) {
            		UiUtils.hideSoftInput(getActivity(), aboutMeText);
            	}
            	
            	backButton.setEnabled(false);
            	previousSection();
            	backButton.setEnabled(true);
            	
            }
    }
    
    /**
     * Looks up the gender buttons, wires their click handlers, and sets all three to the gray
     * unselected look. The gender field keeps whatever value it already holds.
     */
    public void bindViews() {
    	
    	maleButton = (HeightSquareFrameLayout) rootView.findViewById(R.id.male_button);
		maleIconText = (TextView) rootView.findViewById(R.id.male_icon_text);
		
		maleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DebugLog.logInfo("OnBoardingFragment", "male button clicked");
				// The gray tag means "not selected", so clicking the selected button does nothing.
				if (maleButton.getTag().equals(R.drawable.white_oval_gray_border_thin)) {
					
					OnBoardingFragment.this.selectMaleGender();
					
				}
			}
			
		});
		
		femaleButton = (HeightSquareFrameLayout) rootView.findViewById(R.id.female_button);
		femaleIconText = (TextView) rootView.findViewById(R.id.female_icon_text);
		
		femaleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DebugLog.logInfo("OnBoardingFragment", "female button clicked");
				if (femaleButton.getTag().equals(R.drawable.white_oval_gray_border_thin)) {
					
					OnBoardingFragment.this.selectFemaleGender();
					
				}
			}
			
		});
		
		customGenderButton = (HeightSquareFrameLayout) rootView.findViewById(R.id.custom_gender_button);
		customGenderText = (TextView) rootView.findViewById(R.id.custom_gender_text);
		
		customGenderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DebugLog.logInfo("OnBoardingFragment", "custom gender button clicked");
				if (customGenderButton.getTag().equals(R.drawable.white_oval_gray_border_thin)) {
					
					OnBoardingFragment.this.selectCustomGender();
					
				}
			}
			
		});
		
		customGenderButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
		customGenderButton.setTag(R.drawable.white_oval_gray_border_thin);
		
		customGenderText.setTextColor(getResources().getColor(R.color.selvebex_darkGrey));
		
		Drawable customGenderIcon = getResources().getDrawable(R.drawable.custom_gender_gray);
		customGenderIcon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), PorterDuff.Mode.SRC_ATOP);
		ImageView customGenderIconImageView = (ImageView) rootView.findViewById(R.id.custom_gender_icon);
		customGenderIconImageView.setImageDrawable(customGenderIcon);
		
		Drawable maleIcon = getResources().getDrawable(R.drawable.male_blue_icon);
		maleIcon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), PorterDuff.Mode.SRC_ATOP);
		ImageView maleIconImageView = (ImageView) rootView.findViewById(R.id.male_icon);
		maleIconImageView.setImageDrawable(maleIcon);
		
		maleButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
		maleButton.setTag(R.drawable.white_oval_gray_border_thin);
		
		Drawable femaleIcon = getResources().getDrawable(R.drawable.female_blue_icon);
		femaleIcon.setColorFilter(getResources().getColor(R.color.selvebex_darkGrey), PorterDuff.Mode.SRC_ATOP);
		ImageView femaleIconImageView = (ImageView) rootView.findViewById(R.id.female_icon);
		femaleIconImageView.setImageDrawable(femaleIcon);
		
		femaleButton.setBackgroundResource(R.drawable.white_oval_gray_border_thin);
		femaleButton.setTag(R.drawable.white_oval_gray_border_thin);

    }
    
    /**
     * Compares the adapter's items with the user's URL list position by position. A different
     * count counts as a change. For example, an adapter holding [a, b] against a user list [b, a]
     * returns true.
     */
    public boolean picturesChanged() {
        boolean isChanged = false;
        if (pictureAdapter.getCount() == ((SelvebexMainActivity) getActivity()).user.getImageUrls().size()) {
            for (int i = 0; i < ((SelvebexMainActivity) getActivity()).user.getImageUrls().size(); i++) {
                if (!((String) pictureAdapter.getItem(i)).equals(((SelvebexMainActivity) getActivity()).user.getImageUrls().get(i))) {
                    isChanged = true;
                    break;
                }
            }
        } else
            isChanged= true;
        return isChanged;
    }
    
    /**
     * Runs after a drag drop. It copies the adapter's current order into a new list and, only if
     * it differs from the user's list, stores it on the user and uploads it.
     */
    public void savePictures() {
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < pictureAdapter.getCount(); i++) {
            urls.add((String) pictureAdapter.getItem(i));
        }
        if (picturesChanged()) {
        	((SelvebexMainActivity) getActivity()).user.setImageUrls(urls);
        	uploadPictures();
        }
    }
    
    /**
     * Sends the user's current picture order to the server. Without a network it shows a toast and
     * returns before anything else happens.
     */
    public void uploadPictures() {
        
    	if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        
        final SelvebexMainActivity activity = (SelvebexMainActivity) getActivity();
        
        if (saveRequest != null) {
        	// A request still in flight is cancelled before a new one is sent.
        	saveRequest.cancel(true);
        }
        // Dragging is stopped while the request runs, and restarted once the response arrives.
        pictureGrid.stopEditMode();
        saveRequest = SelvebexServerCalls.updatePictureOrder(activity.authToken, activity.userId,
            (ArrayList) activity.user.getImageUrls(),
            new JsonCallback() {

                @Override
                public void onResponse(JSONObject response, int statusCode,
                        String... tags) {
                    if (statusCode == 401) {
                        Toast.makeText(getActivity(),
                                "Session expired. Please login again.",
                                Toast.LENGTH_SHORT).show();
                        activity.logout();
                    } else if (statusCode == 200) {
                        try {
                            // On success the URL list from the response replaces the user's list,
                            // and the adapter is refilled from it, so the grid shows the order the
                            // server saved.
                            activity.user.parseImageUrls(response);
                            pictureAdapter.clearAll();
                            pictureAdapter.appendItems(activity.user
                                    .getImageUrls());
                            pictureAdapter.notifyDataSetChanged();
                            emptyPictureAdapter.notifyDataSetChanged();
                            activity.tabsViewPager.refreshMoreTab();
                            UiUtils.showToast(" Saved ", activity);
                        } catch (Exception e) {
                        	DebugLog.logWarning("OnBoardingFragment", "User get json error");
                        	UiUtils.showToast("Bad Connection.", activity);
                        }
                    } else { 
                        try {

                            // Other status codes show the server's message when it is a valid
                            // string. A response without a message shows a generic error.
                            if (UiUtils.isValidString(response
                                    .getString("message"))) {
                                UiUtils.showToast(
                                        response.getString("message"), activity);   
                            }

                        } catch (Exception e) {
                            UiUtils.showToast("An error occurred. Please try again.", activity);
                        }
                    }
                    pictureGrid.startEditMode(-1);
                }
            }
        );
    }

	/**
	 * Runs after onCreateView, where pictureGrid and cameraManager are set up. It starts
	 * non-wobbling edit mode with -1 and restores the camera helper's saved state.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
        pictureGrid.setWobbleInEditMode(false);
        pictureGrid.startEditMode(-1);
	    cameraManager.restoreInstanceState(savedInstanceState);
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The flags set by the upload dialog decide who handles the result. With neither flag set,
		// the result is ignored.
		if (cameraPending) {
			cameraManager.onActivityResult(requestCode, resultCode, data);
		}
		else if (galleryPending) {
				
			// Stores the gallery's "path" extra on the activity and asks the activity to upload it
			// when someone is logged in. A null data intent throws here, and the catch prints it.
			try {
				//get new image from gallery and set new image for main activity
				mainActivity.pendingPicturePath = data.getStringExtra("path");
				DebugLog.logInfo("OnBoardingFragment", "newImagePath loaded in onActivityResult");
				if (mainActivity.isLoggedIn() && mainActivity.user != null) {
					DebugLog.logInfo("OnBoardingFragment", "upload new picture called from onActivityResult");
					mainActivity.uploadProfilePicture();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logInfo("OnBoardingFragment", "on create view");
        
    	View.OnClickListener onVisibleClick = new View.OnClickListener() {
            
    		public void onClick(View v) {
                FragmentManagerHelper.hideEditProfile((SelvebexMainActivity) getActivity());
            }
            
        };
        
        // Inflates the onboarding layout with no parent, so the view is attached later by the
        // fragment system.
        rootView = inflater.inflate(R.layout.edit_profile_on_boarding, null, true);
        
        mainActivity = (SelvebexMainActivity) getActivity();
        
        // The camera helper is created before onActivityCreated, which restores its state.
        initCameraManager();
        
        aboutMeText = (EditText) rootView.findViewById(R.id.about_me_text);
        aboutMeCharCount = (TextView) rootView.findViewById(R.id.about_me_char_count);
        
        // An about-me value of the literal text "null" is shown as empty.
        if (mainActivity.user.getAboutMe().equals("null")) {
            aboutMeText.setText("");
        } else {
        	aboutMeText.setText(mainActivity.user.getAboutMe());
        }
        
        
        profilePicturesSection = (LinearLayout) rootView.findViewById(R.id.profile_pictures_section);
        genderClassYearSection = (LinearLayout) rootView.findViewById(R.id.gender_class_year_section);
        majorSection = (LinearLayout) rootView.findViewById(R.id.major_section);
        majorTagLayout = (TagLayout) rootView.findViewById(R.id.major_tag_layout);
        majorTagLayout.setTouchEnabled(true);
        //read in the majors
        List<SelvebexTag> majorTags = mainActivity.user.getMajors();
        DebugLog.logInfo("OnBoardingFragment", "Size of majors tags " + majorTags.size()); 
        DebugLog.logInfo("OnBoardingFragment", "Size of all possible major tags " + mainActivity.majorTagOptions.size());
        // Offers all the activity's major options, with the user's saved majors preselected. The
        // selection limits are 3 for majors, 1 for greek life, 5 for organizations and 8 for
        // interests.
        majorTagLayout.addTags(mainActivity.majorTagOptions, majorTags);
        majorTagLayout.setTagsLimit(3);
        majorTagLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Each tag layout click updates the next or skip label only when the layout
				// reports a changed selection, then clears that flag.
				if (majorTagLayout.selectionChanged) {
					
					if (majorTagLayout.selectedTags.isEmpty()) showSkipLabel();
					else showNextLabel();
					
				}
				
				majorTagLayout.selectionChanged = false;
			}
        	
        });

        DebugLog.logInfo("OnBoardingFragment", "major done");
        
        greekLifeSection = (LinearLayout) rootView.findViewById(R.id.greek_life_section);
        greekLifeTagLayout = (TagLayout) rootView.findViewById(R.id.greek_life_tag_layout);
        greekLifeTagLayout.setTouchEnabled(true);
        List<SelvebexTag> greekLifeTags = mainActivity.user.getGreekLife();
        greekLifeTagLayout.addTags(mainActivity.greekLifeTagOptions, greekLifeTags);
        greekLifeTagLayout.setTagsLimit(1);
        greekLifeTagLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (greekLifeTagLayout.selectionChanged) {
					
					if (greekLifeTagLayout.selectedTags.isEmpty()) showSkipLabel();
					else showNextLabel();
					
				}
				
				greekLifeTagLayout.selectionChanged = false;
			}
        	
        });
        
        organizationSection = (LinearLayout) rootView.findViewById(R.id.organization_section);
        organizationTagLayout = (TagLayout) rootView.findViewById(R.id.organization_tag_layout);
        organizationTagLayout.setTouchEnabled(true);
        List<SelvebexTag> organizationTags = mainActivity.user.getOrganizations();
        organizationTagLayout.addTags(mainActivity.organizationTagOptions, organizationTags);
        organizationTagLayout.setTagsLimit(5);
        organizationTagLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (organizationTagLayout.selectionChanged) {
					
					if (organizationTagLayout.selectedTags.isEmpty()) showSkipLabel();
					else showNextLabel();
					
				}
				
				organizationTagLayout.selectionChanged = false;
			}
        	
        });        
        
        interestsSection = (LinearLayout) rootView.findViewById(R.id.interests_section);
        interestsTagLayout = (TagLayout) rootView.findViewById(R.id.interests_tag_layout);
        interestsTagLayout.setTouchEnabled(true);
        List<SelvebexTag> interestTags = mainActivity.user.getInterests();
        interestsTagLayout.addTags(mainActivity.interestTagOptions, interestTags);
        interestsTagLayout.setTagsLimit(8);
        interestsTagLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (interestsTagLayout.selectionChanged) {
					
					// On the last step "skip" shows only when there are no interests and the
					// about-me text is also empty.
					if (interestsTagLayout.selectedTags.isEmpty() && aboutMeText.getText().length() == 0) showSkipLabel();
					else showNextLabel();
					
				}
				
				interestsTagLayout.selectionChanged = false;
			}
        	
        });
        
		// The array order fixes the step numbers that the skip rules in nextSection and
		// previousSection depend on.
		sections = new LinearLayout[6];
		sections[0] = profilePicturesSection;
		sections[1] = genderClassYearSection;
		sections[2] = majorSection;
		sections[3] = greekLifeSection;
		sections[4] = organizationSection;
		sections[5] = interestsSection;
		
		DebugLog.logInfo("OnBoardingFragment", "back and next listeners");
		
		backButton = (ImageView) rootView.findViewById(R.id.back_button);
		nextButton = (RelativeLayout) rootView.findViewById(R.id.next_button);
		nextIcon = (ImageView) rootView.findViewById(R.id.next_icon);
		skipIcon = (TextView) rootView.findViewById(R.id.skip_icon);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackClicked();
			}
			
		});
		
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onNextClicked();
			}
			
		});
		
		DebugLog.logInfo("OnBoardingFragment", "about me listener");
		
		aboutMeText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the characters left out of 150. For example, 40 typed characters show
				// "110". An empty field gets the gray border, and any text gets the blue one.
				aboutMeCharCount.setText("" + (150 - s.length()));
				if (s.length() == 0) {
					aboutMeText.setBackgroundResource(R.drawable.gray_border_square);
					
					// On the last step, emptying the text shows "skip" only when no interests are
					// selected either.
					if (currentSection == 5 && interestsTagLayout.selectedTags.isEmpty()) {
						showSkipLabel();
					}
					
				}
				else {
					aboutMeText.setBackgroundResource(R.drawable.blue_border_square);
					
					if (currentSection == 5) showNextLabel();
					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		});
		
		DebugLog.logInfo("OnBoardingFragment", "setting about me string");
		        
        // The text is set again only when UiUtils.isValidString accepts the saved value.
        if (UiUtils.isValidString(mainActivity.user.getAboutMe())) {
            aboutMeText.setText(mainActivity.user.getAboutMe());
        }
        
		DebugLog.logInfo("OnBoardingFragment", "setting years");
        		
        final TypefaceArrayAdapter yearAdapter = new TypefaceArrayAdapter<String>(mainActivity,
                R.layout.spinner_item, UiUtils.getLightTypeface(mainActivity.getApplicationContext()));
		TypefaceArrayAdapter<String> genderAdapter = new TypefaceArrayAdapter<String>(mainActivity,
                R.layout.spinner_item, UiUtils.getLightTypeface(mainActivity.getApplicationContext()));

		for (int i = 0; i < mainActivity.classYears.size(); i++) {
			yearAdapter.add(mainActivity.classYears.get(i));
		}
        
        Typeface tf = UiUtils.getLightTypeface(getActivity().getApplicationContext());
        // The light typeface is applied to the views that exist now. The year icons are added
        // later by addYearIcons and are not part of this pass.
        UiUtils.applyTypefaceRecursively(rootView, tf);
        
        // Both grids must be looked up before showSection, because step 0 registers the grid
        // layout listener on pictureGrid.
        pictureGrid = (DynamicGridView) rootView.findViewById(R.id.profile_pictures_grid);
        emptyPicturesGrid = (GridView) rootView.findViewById(R.id.empty_pictures_grid);
        
        if (mainActivity.user != null && !isDefaultPicture(mainActivity.user)) {
        	DebugLog.logInfo("OnBoardingFragment", "Has at least one image");
            pictureAdapter = new PictureGridAdapter(mainActivity, (ArrayList) mainActivity.user.getImageUrls());
        } else {
        	DebugLog.logInfo("OnBoardingFragment", "No Images");
            pictureAdapter = new PictureGridAdapter(mainActivity, new ArrayList<String>());
        }
        
        emptyPictureAdapter = new EmptyPictureAdapter(mainActivity);

        pictureGrid.setAdapter(pictureAdapter);
        emptyPicturesGrid.setAdapter(emptyPictureAdapter);
        
        // A drag drop saves and uploads the new order, but only if it changed.
        pictureGrid.setOnDropListener(new DynamicGridView.OnDropListener() {
            
        	@Override
            public void onDrop() {
        		savePictures();
            }
        	
        });
        
        // All steps start hidden and disabled, so only the one shown next is visible.
        for (LinearLayout layout : sections) {
        	layout.setVisibility(View.GONE);
        	layout.setEnabled(false);
        }
        
        // Every creation shows the current step; all steps were hidden just above.
        showSection(currentSection);
        
        //sets up pictureGrid sizing if its the first time showing
        if (currentSection == 0) {
        	// When showSection(0) has already registered the listener, this second call finds
        	// gridLayoutObserver set and does nothing.
        	addGridLayoutListener();
        }
        
        // Gender and year are loaded after the step is shown. bindViews then sets every gender
        // button to look unselected, whatever the loaded value.
        gender = mainActivity.user.getGender();
        classYear = mainActivity.user.getYear();
        
        addYearIcons();
        bindViews();
        
        if (classYear == null || classYear.equals("")) {
        	missingYear = true;
        }
        // Computed once from the values loaded on entry. Setting gender and year later in this
        // fragment does not change it, so step 1 stays reachable.
        needsGenderOrYear = gender == -1 || classYear == null || classYear.length() == 0;
        return rootView;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the camera helper save its state, which onActivityCreated restores.
        cameraManager.onSaveInstanceState(outState);
    }
   
}
