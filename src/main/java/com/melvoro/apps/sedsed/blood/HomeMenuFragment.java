/*
 * Shows the home menu as a set of LinearLayout tiles, and a click on each tile asks the hosting
 * MainActivity to navigate to one destination id. onCreateView inflates the layout and binds the
 * tiles with bindViews, and only then attaches listeners, because setClickListeners uses the
 * fields that bindViews fills. Items chosen from the options menu, which is inflated from
 * main_drawer, are forwarded by id to the same navigateTo call. onResume resets the toolbar title
 * to the home string.
 */
package com.melvoro.apps.sedsed.blood;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melvoro.apps.sedsed.R;
import com.melvoro.apps.sedsed.activities.MainActivity;

public class HomeMenuFragment extends Fragment {
    /**
     * Tiles from fragment_home_menu; each field is null until bindViews runs.
     */
    private LinearLayout addDonorButton, findDonorButton, addRequestButton, bloodRequestsButton
            ,settingsButton,signOutButton, reminderButton, bloodBanksButton, shareButton, contactButton,privacyButton,editButton;

    /**
     * Must run before setClickListeners, which calls setOnClickListener on every one of these
     * fields and would throw on any that is still null.
     */
    private void bindViews(View v) {
        addDonorButton = v.findViewById(R.id.ll_add_donor);
        findDonorButton = v.findViewById(R.id.ll_find_donor);
        addRequestButton = v.findViewById(R.id.ll_add_blood_request);
        bloodRequestsButton = v.findViewById(R.id.ll_blood_requests);
        reminderButton = v.findViewById(R.id.ll_reminder);
        bloodBanksButton = v.findViewById(R.id.ll_blood_banks);
        shareButton = v.findViewById(R.id.ll_share);
        contactButton = v.findViewById(R.id.ll_contact_us);
        privacyButton = v.findViewById(R.id.ll_privacy_policy);
        settingsButton = v.findViewById(R.id.ll_settings);
        signOutButton = v.findViewById(R.id.ll_signout);
        editButton=v.findViewById(R.id.ll_edit);
    }


    /**
     * Skipped entirely when getActivity() is null, which leaves no tile responding. Each click casts getActivity() to
     * MainActivity at click time.
     */
    private void setClickListeners() {
        if (getActivity() == null)
            return;

        // Each tile passes a nav_ id to MainActivity.navigateTo, the same method the options menu
        // uses, so a tile and a menu item with the same id lead to the same place.
        addDonorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).navigateTo(R.id.nav_add_donor);
            }
        });

        findDonorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).navigateTo(R.id.nav_blood_donors);
            }
        });

        addRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).navigateTo(R.id.nav_add_blood_request);
            }
        });

        bloodRequestsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).navigateTo(R.id.nav_blood_requests);
            }
        });

        reminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).navigateTo(R.id.nav_reminder);
            }
        });

        bloodBanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).navigateTo(R.id.nav_blood_banks);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).navigateTo(R.id.nav_shareapp);
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).navigateTo(R.id.nav_about);
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).navigateTo(R.id.nav_priacy);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).navigateTo(R.id.nav_setting);
            }
        });
        // Sign-out and edit go through navigateTo like the other tiles; what those ids do is
        // decided in MainActivity.
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).navigateTo(R.id.nav_signout);
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).navigateTo(R.id.nav_changeEdit);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_menu, container, false);

        // Binding comes first so that setClickListeners attaches listeners to views that were
        // found.
        bindViews(view);
        setClickListeners();
        setHasOptionsMenu(true); // let it know that this fragment wants to handle some options menu items

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The main_drawer items are inflated into the options menu, so their ids reach
        // onOptionsItemSelected below.
        inflater.inflate(R.menu.main_drawer, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item's id is forwarded to navigateTo, whichever menu added the item; the
        // method then returns super's result rather than a fixed true.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).navigateTo(item.getItemId());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Resets MainActivity's toolbar title to the home string. This is skipped when getActivity() is
        // null.
        if(getActivity()!=null){
            ((MainActivity)getActivity()).toolbar.setTitle(getResources().getString(R.string.home));
        }
        // super.onResume runs after the title has been set.
        super.onResume();
    }
}
