/*
 * Builds the settings screen. It inflates the layout and shows the stored notification preference
 * on a switch. On each toggle it passes the new value to al.c and writes it back through
 * AppSettings, so the switch and the stored flag stay in step.
 */
package com.melvoro.apps.sedsed.blood;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.melvoro.apps.sedsed.R;
import com.melvoro.apps.sedsed.utils.AppSettings;
import com.onesignal.al;

public class SettingsFragment extends android.support.v4.app.Fragment {

    private AppSettings consentPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings,container,false);
        consentPrefs = new AppSettings(getActivity());
        final Boolean notificationEnabled = consentPrefs.isNotificationEnabled();

        LinearLayout llConsent = (LinearLayout) rootView.findViewById(R.id.ll_consent);
        Switch switchNoti = (Switch) rootView.findViewById(R.id.switch_noti);
        Switch switchConsent = (Switch) rootView.findViewById(R.id.switch_consent);
        // The saved state is applied before the listener below is attached, so this first
        // setChecked does not save anything or call al.c.
        if(notificationEnabled)
            switchNoti.setChecked(true);
        else
            switchNoti.setChecked(false);

        switchNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("aaa-noti",""+isChecked);
                al.c(isChecked);
                consentPrefs.setNotificationEnabled(isChecked);
            }
        });

        // Lets this fragment take part in the host activity's options menu callbacks.
        setHasOptionsMenu(true);
        return rootView;
    }
}
