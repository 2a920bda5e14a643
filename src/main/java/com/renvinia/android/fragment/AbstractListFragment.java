/*
 * Base for list screens that keeps the wanted top-bar state in its own fields and pushes all of it
 * to the MainListTopBar view through refreshTopBar. Setters called before the bar exists are
 * therefore not lost: onActivityCreated finds the bar and applies the stored state. The same
 * callback loads a fade-in and a fade-out animation whose listeners switch the visibility of the
 * views held in mCurrentFadeInView and mCurrentFadeOutView. It also inflates a header cell.
 * setListHeaderViewText updates that cell and calls the abstract headerViewTextChanged only when
 * the text actually differs.
 */
package com.renvinia.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvinia.CLZStringUtils;
import com.renvinia.R;
import com.renvinia.android.main.MainListTopBar;
import com.renvinia.android.main.MainListTopBarInt;

import gnu.trove.list.TIntList;

public abstract class AbstractListFragment extends RoboORMSherlockFragment implements MainListTopBarInt {
	private static final String LOG = "AbstractListFragment";
	
	protected static final String INSTANCE_STATE_VIEW_MODE			= "INSTANCE_STATE_VIEW_MODE";
	
	protected static final String INSTANCE_STATE_CURRENT_SELECTION	= "INSTANCE_STATE_CURRENT_SELECTION";
	protected int mCurrentSelection = -1;
	protected Animation mFadeOutAnimation;
	protected Animation mFadeInAnimation;
	/**
	 * Both fade views are set to null by their listener when the animation ends, so each run needs
	 * its view assigned again before it starts.
	 */
	protected View mCurrentFadeOutView;
	protected View mCurrentFadeInView;
	
	private MainListTopBar.MainListTopBarListener mMainListTopBarListener;
	
	private MainListTopBar mTopBar;
	/**
	 * Wanted top-bar state, kept here so it outlives a missing mTopBar and is re-applied in full
	 * by every refreshTopBar call.
	 */
	private boolean mTopBarVisible = false;
	private String mTopBarText = "";
	private boolean mTopBarBackButtonVisible = true;
	private boolean mTopBarFolderButtonVisible = false;
	private boolean mTopBarChangeViewButtonVisible = false;
	private boolean mTopBarSortingButtonVisible = false;
	
	protected ViewMode mViewMode;
	/**
	 * Each mode carries its own icon and the icon of the other mode: LIST uses the list icon with
	 * thumbs as opposing, and COVERWALL the reverse.
	 */
	public enum ViewMode {
		LIST("LIST", R.drawable.ic_view_list, R.drawable.ic_view_thumbs),
		COVERWALL("COVERWALL", R.drawable.ic_view_thumbs, R.drawable.ic_view_list);
		
		private String mIdentifier;
		private int mMenuIconResID;
		private int mOpposingIconResID;
		
		private ViewMode(String identifier, int menuIconResID, int opposingIconResID) {
			mIdentifier = identifier;
			mMenuIconResID = menuIconResID;
			mOpposingIconResID = opposingIconResID;
		}
		
		/**
		 * The comparison is called on the constant's identifier, so a null or unknown value such
		 * as "GRID" matches nothing and falls back to LIST.
		 */
		public static ViewMode viewModeForIdentifier(String identifier) {
			if (LIST.getIdentifier().equals(identifier)) {
				return LIST;
			} else if (COVERWALL.getIdentifier().equals(identifier)) {
				return COVERWALL;
			}
			
			return getDefaultViewMode();
		}
		
		public static ViewMode getDefaultViewMode() {
			return LIST;
		}
		
		public String getIdentifier() {
			return mIdentifier;
		}
		
		public int getMenuIconResID() {
			return mMenuIconResID;
		}
		
		public int getOpposingIconResID() {
			return mOpposingIconResID;
		}
	}
	
	protected LinearLayout mHeaderCell;
	protected TextView mHeaderCellTextView;
	protected FrameLayout mHeaderSectionCell;
	
	protected String mHeaderText;
	
	public static final int LIST_VIEWTYPE_COLLECTIBLE	= 0;
	public static final int LIST_VIEWTYPE_OTHER		= 1;	

	public abstract void headerViewTextChanged();

	/**
	 * True only when mHeaderText is neither null nor empty.
	 */
	public boolean hasHeaderCellData() {
		return !TextUtils.isEmpty(mHeaderText);
	}

	/**
	 * The listener is handed to the bar right away if it exists; otherwise onActivityCreated
	 * applies it later.
	 */
	public void setMainListTopBarListener(MainListTopBar.MainListTopBarListener listener) {
		this.mMainListTopBarListener = listener;
		refreshTopBar();
	}
	
	/**
	 * Does nothing until onActivityCreated has found the bar; after that it pushes every stored
	 * value at once, not just the one that changed.
	 */
	private void refreshTopBar() {
		if (mTopBar != null) {
			mTopBar.setListener(mMainListTopBarListener);
			mTopBar.setTopBarText(mTopBarText);
			mTopBar.setTopBarBackButtonVisible(mTopBarBackButtonVisible);
			mTopBar.setTopBarVisible(mTopBarVisible);
			mTopBar.setTopBarFolderButtonVisible(mTopBarFolderButtonVisible);
			mTopBar.setTopBarSortButtonVisible(mTopBarSortingButtonVisible);
			mTopBar.setTopBarChangeViewButtonVisible(mTopBarChangeViewButtonVisible);
		}
	}
	
	@Override
	public void setTopBarVisible(boolean visible) {
		mTopBarVisible = visible;
		refreshTopBar();
	}
	
	@Override
	public void setTopBarBackButtonVisible(boolean visible) {
		mTopBarBackButtonVisible = visible;
		refreshTopBar();
	}
	
	@Override
	public void setTopBarText(String text) {
		mTopBarText = text;
		refreshTopBar();
	}
	
	@Override
	public void setTopBarFolderButtonVisible(boolean visible) {
		mTopBarFolderButtonVisible = visible;
		refreshTopBar();
	}
	
	@Override
	public void setTopBarChangeViewButtonVisible(boolean visible) {
		mTopBarChangeViewButtonVisible = visible;
		refreshTopBar();
	}
	
	@Override
	public void setTopBarSortButtonVisible(boolean visible) {
		mTopBarSortingButtonVisible = visible;
		refreshTopBar();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires the fragment's layout to contain topBarFragment; if it doesn't, mTopBar stays
		// null and every refresh is a no-op.
		mTopBar = (MainListTopBar)getView().findViewById(R.id.topBarFragment);
		refreshTopBar();
		
		mFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationRepeat(Animation arg0) {}
			
			// Fade-in hides its view when it starts and shows it when it ends, so the view is left
			// visible.
			@Override public void onAnimationStart(Animation arg0) {
			    if (mCurrentFadeInView != null) {
			    	Log.d(LOG, mCurrentFadeInView.toString() + "INVISIBLE");
				    mCurrentFadeInView.setVisibility(View.INVISIBLE);
			    }
			}
			
			@Override public void onAnimationEnd(Animation animation) {
			    if (mCurrentFadeInView != null) {
			    	Log.d(LOG, mCurrentFadeInView.toString() + "VISIBLE");
				    mCurrentFadeInView.setVisibility(View.VISIBLE);
			    	mCurrentFadeInView = null;
			    }
			}
		});
		
		mFadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationRepeat(Animation arg0) {}
			
			// Fade-out does the reverse: it shows its view at the start so the animation can be
			// seen, then hides it at the end.
			@Override public void onAnimationStart(Animation arg0) {
			    if (mCurrentFadeOutView != null) {
			    	Log.d(LOG, mCurrentFadeOutView.toString() + "VISIBLE");
				    mCurrentFadeOutView.setVisibility(View.VISIBLE);
			    }
			}
			
			@Override public void onAnimationEnd(Animation animation) {
			    if (mCurrentFadeOutView != null) {
			    	Log.d(LOG, mCurrentFadeOutView.toString() + "INVISIBLE");
				    mCurrentFadeOutView.setVisibility(View.INVISIBLE);
			    	mCurrentFadeOutView = null;
			    }
			}
		});
		
		// inflate header cell
		mHeaderCell = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.list_headerview, null);
		mHeaderCellTextView = (TextView)mHeaderCell.findViewById(R.id.list_headerview_text);
		
		// Starts as an empty FrameLayout.
		mHeaderSectionCell = new FrameLayout(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the stored text to the view. Because it passes mHeaderText itself, the
		// equality check finds no change and headerViewTextChanged is not called.
		setListHeaderViewText(mHeaderText);
	}
	
	protected void setListHeaderViewText(String headerText) {
		// Before onActivityCreated the text view is null, so the call is dropped and mHeaderText
		// is not updated either.
		if (mHeaderCellTextView == null) {
			return;
		}
		
		mHeaderCellTextView.setText(headerText);
		
		// The comparison runs before the assignment so that a real change is detected: going from
		// "A" to "B" calls headerViewTextChanged, but setting "B" again does not.
		if (!CLZStringUtils.equals(mHeaderText, headerText)) {
			headerViewTextChanged();
		}
		
		mHeaderText = headerText;
	}

	public interface OnListLoadListener {
		void listDidLoad(TIntList list);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// On first creation mTopBar is still null here, because it is only looked up in
		// onActivityCreated.
		refreshTopBar();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// redraw the top bar once the fragment is attached
		if (mTopBar != null) {
			mTopBar.invalidate();
		}
	}
	
	/**
	 * Gives subclasses access to the bar once it has been found, or null before that.
	 */
	protected MainListTopBar getTopBar() {
		return mTopBar;
	}
}
