/*
 * Renders one unlock-app tutorial page from an image id and a description id passed through
 * newInstance. An extra header view is shown only on the page whose image is unlock_app_1.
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

public class UnlockAppPageFragment extends Fragment {
	/**
	 * Both ids are stored in the arguments bundle so they survive when the framework recreates the
	 * fragment.
	 */
	public static UnlockAppPageFragment newInstance(int resource, int description) {
		UnlockAppPageFragment instance = new UnlockAppPageFragment();
		Bundle args = new Bundle();
		args.putInt("resource", resource);
		args.putInt("description", description);
		instance.setArguments(args);
		return instance;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_unlock_app_tutorial, container, false);
		Bundle args = getArguments();
		ImageView imageView = (ImageView) view.findViewById(R.id.unlock_app_tut_image);
		// Read once because it is both displayed and compared below.
		int resource = args.getInt("resource");
		imageView.setImageResource(resource);

		View header = view.findViewById(R.id.unlock_app_description);
		// Only a page built with unlock_app_1 gets the header; any other image id hides it.
		if (resource == R.drawable.unlock_app_1) {
			header.setVisibility(View.VISIBLE);
		} else {
			header.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.unlock_app_tut_description)).setText(args.getInt("description"));
		return view;
	}
}
