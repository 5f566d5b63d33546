/*
 * Builds the app settings screen from the app_setting preference XML and attaches behaviour to two
 * of its entries. The About item opens a dialog that shows the app version. The idle notification
 * switch starts the IdleNotification service with an action that either starts counting toward the
 * idle reminder or cancels it.
 */
package com.security.supervpn.setting;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;

import com.security.supervpn.R;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.notification.IdleNotification;
import com.security.supervpn.user.UserManager;
import com.security.supervpn.util.Utils;

import de.blinkt.openvpn.core.VpnStatus;

public class SettingsFragment extends PreferenceFragment {
    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_setting);

        findPreference("setting_about_us").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The version name is substituted into the dialog_about_message format string.
                String printVersionName = Utils.getAppVersionName(getActivity());
                new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog)
                        .setTitle(R.string.dialog_about_title)
                        .setMessage(getString(R.string.dialog_about_message, printVersionName))
                        .setPositiveButton(R.string.button_ok, null).show();
                return true;
            }
        });

        findPreference(UserManager.TAG_NOTIFICATION_IDLE).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the switch's new Boolean state, and equals(true) compares it with
                // the autoboxed true.
                if (newValue.equals(true)) {
                    AppTracker.log("SettingFragment", "Notification : on");
                    // While the VPN is connected, enabling the switch starts no idle countdown;
                    // only a disconnected VPN begins one.
                    if (!VpnStatus.isVPNActive()) {
                        AppTracker.log("SettingFragment", "enable notification, start count time to show Notification");
                        Intent intent = new Intent(getActivity(), IdleNotification.class);
                        intent.setAction(IdleNotification.ACTION_STOP_CONNECT_VPN);
                        getActivity().startService(intent);
                    }
                } else {
                    AppTracker.log("SettingFragment", "Notification : off");
                    AppTracker.log("SettingFragment", "disable notification, stop count time to show Notification");
                    // Turning the switch off always sends the cancel action, whatever the VPN
                    // state.
                    Intent intent = new Intent(getActivity(), IdleNotification.class);
                    intent.setAction(IdleNotification.ACTION_CANCEL_NOTIFICATION);
                    getActivity().startService(intent);
                }
                // Returning true lets the preference framework store the new switch value.
                return true;
            }
        });
    }
}
