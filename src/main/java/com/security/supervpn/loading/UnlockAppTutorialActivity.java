/*
 * Hosts a five-page unlock-app tutorial. The layout's pager gets a SlideFragmentAdapter that
 * creates one UnlockAppPageFragment per page, and a circle indicator tracks which page is showing.
 */
package com.security.supervpn.loading;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.security.supervpn.R;

import me.relex.circleindicator.CircleIndicator;

public class UnlockAppTutorialActivity extends AppCompatActivity {
	ViewPager viewPager;
	CircleIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlock_app_tutorial);
		viewPager = (ViewPager) findViewById(R.id.tutorial_viewpager);
		// The activity's support fragment manager owns the page fragments.
		viewPager.setAdapter(new SlideFragmentAdapter(getSupportFragmentManager()));
		indicator = (CircleIndicator) findViewById(R.id.tutorial_pager_indicator);
		// Bound after the adapter is set so the indicator sees the page count.
		indicator.setViewPager(viewPager);
	}

	/**
	 * Page i pairs RESOURCE_ID[i] with DESCRIPTION_ID[i]. Both arrays need at least TOTAL_PAGE
	 * entries, or getItem throws ArrayIndexOutOfBoundsException.
	 */
	public class SlideFragmentAdapter extends FragmentPagerAdapter {

		private final int[] RESOURCE_ID = {
				R.drawable.unlock_app_1,
				R.drawable.unlock_app_2,
				R.drawable.unlock_app_3,
				R.drawable.unlock_app_4,
				R.drawable.unlock_app_5
		};

		private final int[] DESCRIPTION_ID = {
				R.string.tutorial_unlock_app_1,
				R.string.tutorial_unlock_app_2,
				R.string.tutorial_unlock_app_3,
				R.string.tutorial_unlock_app_4,
				R.string.tutorial_unlock_app_5
		};

		private static final int TOTAL_PAGE = 5;

		public SlideFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 passes unlock_app_1, which makes UnlockAppPageFragment show its header.
			// Positions 1 to 4 hide it.
			return UnlockAppPageFragment.newInstance(RESOURCE_ID[position], DESCRIPTION_ID[position]);
		}

		@Override
		public int getCount() {
			return TOTAL_PAGE;
		}
	}
}
