/*
 * Lists the FAQ questions from the app_faqs preference screen and opens the answer for the one
 * tapped. onCreate inflates the screen and registers this fragment as the click listener for each
 * question key. onPreferenceClick then maps the tapped key to its answer string resource and hands
 * the preference title and that answer to the hosting FAQActivity, which displays them. The keys
 * in onCreate, the switch cases and the XML must stay in step.
 */
package com.security.supervpn.setting;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.security.supervpn.R;

/**
 * Acts as its own click listener, so one switch in onPreferenceClick handles every question.
 */
public class FAQsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    public FAQsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen must be loaded before findPreference can resolve the keys below.
        addPreferencesFromResource(R.xml.app_faqs);
        // Each key must exist in app_faqs, because findPreference returns null for an unknown key
        // and the call on it would then throw. A question added to the XML but not listed here
        // gets no listener and does nothing when tapped.
        findPreference("faq_what_is_vpn").setOnPreferenceClickListener(this);
        findPreference("faq_how_does_it_work").setOnPreferenceClickListener(this);
        findPreference("faq_how_do_i_use_vpn_pro").setOnPreferenceClickListener(this);
        findPreference("faq_does_vpn_pro_protect_my_persional_information").setOnPreferenceClickListener(this);
        findPreference("faq_where_can_i_browse_from").setOnPreferenceClickListener(this);
        findPreference("faq_why_is_my_city_not_in_the_list_of_location").setOnPreferenceClickListener(this);
        findPreference("faq_the_app_shows_me_in_the_wrong_location").setOnPreferenceClickListener(this);
        findPreference("faq_do_i_need_an_internet_connection_to_use_VPN_Pro").setOnPreferenceClickListener(this);
        findPreference("faq_will_bandwidth_i_use_when").setOnPreferenceClickListener(this);
        findPreference("faq_how_much_data_is_included_in_the_free").setOnPreferenceClickListener(this);
        findPreference("faq_i_used_the_500").setOnPreferenceClickListener(this);
        findPreference("faq_why_do_the_VPN_Pro_app_need_permission_to_access").setOnPreferenceClickListener(this);
        findPreference("faq_why_does_VPN_Pro_need_permission_to_access_my_location").setOnPreferenceClickListener(this);
        findPreference("faq_how_do_i_become_a_premium_user").setOnPreferenceClickListener(this);
        findPreference("faq_can_i_use_the_same_account_on_other_devices").setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String detailString = null;
        // The title shown on the detail page is the preference title as displayed in the list, not
        // a separate string resource.
        String title = preference.getTitle().toString();
        String key = preference.getKey();
        // A key with no matching case leaves detailString null, and that null is passed on
        // unchanged.
        switch (key) {
            case "faq_what_is_vpn":
                // Each case pairs a question key with the string resource named by the same key
                // plus the _detail suffix.
                detailString = getString(R.string.faq_what_is_vpn_detail);
                break;
            case "faq_how_does_it_work":
                detailString = getString(R.string.faq_how_does_it_work_detail);
                break;
            case "faq_how_do_i_use_vpn_pro":
                detailString = getString(R.string.faq_how_do_i_use_vpn_pro_detail);
                break;
            case "faq_does_vpn_pro_protect_my_persional_information":
                detailString = getString(R.string.faq_does_vpn_pro_protect_my_persional_information_detail);
                break;
            case "faq_where_can_i_browse_from":
                detailString = getString(R.string.faq_where_can_i_browse_from_detail);
                break;
            case "faq_why_is_my_city_not_in_the_list_of_location":
                detailString = getString(R.string.faq_why_is_my_city_not_in_the_list_of_location_detail);
                break;
            case "faq_the_app_shows_me_in_the_wrong_location":
                detailString = getString(R.string.faq_the_app_shows_me_in_the_wrong_location_detail);
                break;
            case "faq_do_i_need_an_internet_connection_to_use_VPN_Pro":
                detailString = getString(R.string.faq_do_i_need_an_internet_connection_to_use_VPN_Pro_detail);
                break;
            case "faq_will_bandwidth_i_use_when":
                detailString = getString(R.string.faq_will_bandwidth_i_use_when_detail);
                break;
            case "faq_how_much_data_is_included_in_the_free":
                detailString = getString(R.string.faq_how_much_data_is_included_in_the_free_detail);
                break;
            case "faq_i_used_the_500":
                detailString = getString(R.string.faq_i_used_the_500_detail);
                break;
            case "faq_why_do_the_VPN_Pro_app_need_permission_to_access":
                detailString = getString(R.string.faq_why_do_the_VPN_Pro_app_need_permission_to_access_detail);
                break;
            case "faq_why_does_VPN_Pro_need_permission_to_access_my_location":
                detailString = getString(R.string.faq_why_does_VPN_Pro_need_permission_to_access_my_location_detail);
                break;
            case "faq_how_do_i_become_a_premium_user":
                detailString = getString(R.string.faq_how_do_i_become_a_premium_user_detail);
                break;
            case "faq_can_i_use_the_same_account_on_other_devices":
                detailString = getString(R.string.faq_can_i_use_the_same_account_on_other_devices_detail);
                break;
        }

        // The cast requires this fragment to be hosted by FAQActivity; any other host throws
        // ClassCastException.
        FAQActivity activity = (FAQActivity) getActivity();
        activity.showDetail(title, detailString);
        // Returning false leaves the click unmarked as handled, so the preference's own default
        // click handling still runs.
        return false;
    }
}
