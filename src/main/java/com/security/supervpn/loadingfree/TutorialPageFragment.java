/*
 * Renders one tutorial page made of an icon, a title and a description. Each is given as a
 * resource id through newInstance and read back from the fragment's arguments when the view is
 * created.
 */
package com.security.supervpn.loadingfree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.supervpn.R;

public class TutorialPageFragment extends Fragment {
	/**
	 * The ids go into the arguments bundle so they survive when the framework recreates the
	 * fragment.
	 */
	public static TutorialPageFragment newInstance(int icon, int titleId, int descriptionId) {
		TutorialPageFragment instance = new TutorialPageFragment();
		Bundle args = new Bundle();
		args.putInt("icon", icon);
		args.putInt("title_id", titleId);
		args.putInt("desc_id", descriptionId);
		instance.setArguments(args);
		return instance;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_page_tutorial, container, false);
		// Non-null only for instances built by newInstance; the reads below depend on it.
		Bundle args = getArguments();
		((ImageView) view.findViewById(R.id.tutorial_page_icon)).setImageResource(args.getInt("icon"));
		((TextView) view.findViewById(R.id.tutorial_page_title)).setText(args.getInt("title_id"));
		((TextView) view.findViewById(R.id.tutorial_page_description)).setText(args.getInt("desc_id"));
		return view;
	}
}
