/*
 * Shows a five-page swipeable tutorial. The activity gives its ViewPager an adapter that builds
 * one UnlockAppPageFragment per page from a matching image and text resource, then links a
 * CircleIndicator to the pager so its dots follow the current page.
 */
package com.security.supervpn.loadingfree;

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
    // The adapter is attached before the indicator is linked, so the pager already has its pages
    // when the indicator is given it.
    viewPager.setAdapter(new SlideFragmentAdapter(getSupportFragmentManager()));
    indicator = (CircleIndicator) findViewById(R.id.tutorial_pager_indicator);
    indicator.setViewPager(viewPager);
  }

  public class SlideFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Read at the same position as DESCRIPTION_ID, so position 2 pairs unlock_app_3 with
     * tutorial_unlock_app_3. Both arrays need TOTAL_PAGE entries, or getItem throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] RESOURCE_ID = new int[]{R.drawable.unlock_app_1, R.drawable.unlock_app_2, R.drawable.unlock_app_3, R.drawable.unlock_app_4, R.drawable.unlock_app_5};
    private final int[] DESCRIPTION_ID = new int[]{R.string.tutorial_unlock_app_1, R.string.tutorial_unlock_app_2, R.string.tutorial_unlock_app_3, R.string.tutorial_unlock_app_4, R.string.tutorial_unlock_app_5};
    private static final int TOTAL_PAGE = 5;

    public SlideFragmentAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return UnlockAppPageFragment.newInstance(RESOURCE_ID[position], DESCRIPTION_ID[position]);
    }

    @Override
    public int getCount() {
      return TOTAL_PAGE;
    }
  }
}
