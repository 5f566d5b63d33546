/*
 * Shows a single FAQ entry: newInstance packs a title and detail text into the fragment's argument
 * bundle, and onCreateView reads them back into the two text views of the detail layout.
 */
package com.security.supervpn.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.security.supervpn.R;

public class FAQDetailFragment extends Fragment {
    public FAQDetailFragment() {
    }

    /**
     * Arguments are used instead of fields because the framework restores them when it recreates
     * the fragment through the empty public constructor.
     */
    public static FAQDetailFragment newInstance(String title, String detail) {
        FAQDetailFragment fragment = new FAQDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("detail", detail);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_faq, container, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.fragment_detail_faq_title);
        TextView tvDetail = (TextView) view.findViewById(R.id.fragment_detail_faq_detail);
        // Assumes the fragment was built by newInstance; if it was built directly through the
        // constructor, getArguments is null.
        tvTitle.setText(getArguments().getString("title"));
        tvDetail.setText(getArguments().getString("detail"));
        return view;
    }
}
