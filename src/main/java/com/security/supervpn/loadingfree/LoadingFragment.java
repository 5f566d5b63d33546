/*
 * Loading screen whose support text carries the app version name.
 */
package com.security.supervpn.loadingfree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.security.supervpn.R;
import com.security.supervpn.util.Utils;

public class LoadingFragment extends Fragment {
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_loading, container, false);
		TextView support = (TextView) view.findViewById(R.id.support_version);
		// The version name is the format argument of payment_need_support and is looked up through
		// Utils with the hosting activity.
		support.setText(getString(R.string.payment_need_support, Utils.getAppVersionName(getActivity())));
		return view;
	}
}
