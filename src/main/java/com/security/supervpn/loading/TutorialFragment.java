/*
 * Shows a seven-page swipeable tutorial with a free-user button and a login button. onCreateView
 * wires both buttons to onClick, gives the pager a SlideFragmentAdapter on the child fragment
 * manager, and binds the circle indicator so its dots follow the current page. The adapter builds
 * each page on demand from three parallel arrays of resource ids.
 */
package com.security.supervpn.loading;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.security.supervpn.R;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.loadingfree.LoadingFreeActivity;

import me.relex.circleindicator.CircleIndicator;

/**
 * Onboarding pager shown by LoadingFreeActivity. Both buttons hand control back to that activity, and
 * the activity takes it from there.
 */
public class TutorialFragment extends Fragment
		implements View.OnClickListener {

	ViewPager viewPager;
	CircleIndicator indicator;
	View freeuser;
	View loginButton;
	/**
	 * Set in onCreateView. onClick uses it, and the click listeners are attached in the same
	 * method, so no click can arrive before it is set.
	 */
	LoadingFreeActivity activity;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The cast requires the host to be a LoadingFreeActivity. Attaching this fragment to any other
		// activity throws ClassCastException here.
		activity = ((LoadingFreeActivity) getActivity());
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.layout_turotial, container, false);
		freeuser = view.findViewById(R.id.tutorial_button_freeuser);
		loginButton = view.findViewById(R.id.tutorial_button_login);
		freeuser.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		viewPager = (ViewPager) view.findViewById(R.id.tutorial_viewpager);
		// The child fragment manager keeps the page fragments nested under this fragment rather
		// than under the activity.
		viewPager.setAdapter(new SlideFragmentAdapter(getChildFragmentManager()));
		indicator = (CircleIndicator) view.findViewById(R.id.tutorial_pager_indicator);
		// Bound after setAdapter so the indicator can read the page count.
		indicator.setViewPager(viewPager);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tutorial_button_freeuser:
				// showLoading swaps this fragment for the loading screen and sets the flag that
				// directToActivity needs before it will navigate.
				activity.showLoading();
				activity.onStartUser();
				break;
			case R.id.tutorial_button_login:
				AppTracker.trackerButton(activity, "LoginTutorial");
				activity.showLoading();
				activity.signInGoogle();
				break;
		}
	}

	/**
	 * Page i shows ICON[i], TITLE[i] and DESCRIPTION[i]. The three arrays must stay in step and
	 * each hold at least TOTAL_PAGE entries, or getItem throws ArrayIndexOutOfBoundsException.
	 */
	public class SlideFragmentAdapter extends FragmentPagerAdapter {

		private final int[] ICON = {
				R.drawable.tutorial_icon_free,
				R.drawable.tutorial_icon_entertainment,
				R.drawable.tutorial_icon_privacy,
				R.drawable.tutorial_icon_restricted_site,
				R.drawable.tutorial_icon_incornitor,
				R.drawable.tutorial_icon_retricted_site_work,
				R.drawable.tutorial_icon_multi_device
		};

		private final int[] TITLE = {
				R.string.tutorial_1_title_free,
				R.string.tutorial_2_title_entertainment,
				R.string.tutorial_3_title_anonymity,
				R.string.tutorial_4_title_restricted,
				R.string.tutorial_5_title_incornitor,
				R.string.tutorial_6_title_restricted,
				R.string.tutorial_7_title_multi_device
		};

		private final int[] DESCRIPTION = {
				R.string.tutorial_1_description_free,
				R.string.tutorial_2_description_entertainment,
				R.string.tutorial_3_description_anonymity,
				R.string.tutorial_4_description_restricted,
				R.string.tutorial_5_description_incornitor,
				R.string.tutorial_6_description_restricted,
				R.string.tutorial_7_description_multi_device
		};

		private static final int TOTAL_PAGE = 7;

		public SlideFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Called only for a position the manager has no fragment for yet. For example,
			// position 2 yields the privacy icon with the tutorial_3 strings.
			return TutorialPageFragment.newInstance(ICON[position], TITLE[position], DESCRIPTION[position]);
		}

		@Override
		public int getCount() {
			return TOTAL_PAGE;
		}
	}
}
