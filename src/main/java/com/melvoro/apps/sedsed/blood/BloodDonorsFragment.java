package com.melvoro.apps.sedsed.blood;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.a;
import android.support.v4.app.g;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.a.a.l;
import com.android.a.a.m;
import com.android.a.o;
import com.android.a.t;
import com.melvoro.apps.sedsed.R;
import com.melvoro.apps.sedsed.activities.MainActivity;
import com.melvoro.apps.sedsed.adapters.BloodBankAdapter;
import com.melvoro.apps.sedsed.adapters.BloodDonorAdapter;
import com.melvoro.apps.sedsed.models.Donor;
import com.melvoro.apps.sedsed.utils.AdManager;
import com.melvoro.apps.sedsed.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists blood donors from the server. When the arguments carry "isEdit" as true, it requests the
 * by-devId list instead and builds the adapter in edit mode.
 */
public class BloodDonorsFragment extends g {
    private BloodDonorAdapter adapter;
    private ArrayList<Donor> donors;
    private ProgressBar progressBar;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private BottomSheetBehavior bottomSheetBehavior;
    private a bottomSheetDialog;
    private View bottomSheet;
    private SearchView searchView;
    /**
     * The adapter reads this only when it is constructed, so it must be set before setupAdapter
     * runs. The view-creation code sets it before any request is sent.
     */
    private boolean editMode=false;

    /**
     * Only text changes filter the list. Submitting returns true, so no further handling of the
     * submit takes place.
     */
    private final SearchView.c queryListener = new SearchView.c() {
        @Override
        public boolean a(String query) {
            return true;
        }

        @Override
        public boolean b(String newText) {
            // Text changes are applied only while the search view is expanded. Changes made while
            // it is iconified are ignored.
            if (!searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.f();
            }
            return false;
        }
    };


    /**
     * Opens a new bottom-sheet dialog with the donor's fields and a call button. It does nothing
     * when m() is null, because the dialog, the call and the toast all use it.
     */
    private void showDonorDetails(Donor donor) {

        if (m() == null)
            return;

        // Collapses the in-layout sheet first, so it is not left expanded behind the dialog.
        if (bottomSheetBehavior.a() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.b(BottomSheetBehavior.STATE_COLLAPSED);

        // State and city get a trailing ", " so that together with country they read as one line,
        // e.g. "A, " + "B, " + "C" gives "A, B, C".
        final View bottomSheetView = u().inflate(R.layout.blood_donor_sheet, null);
        ((TextView) bottomSheetView.findViewById(R.id.name)).setText(donor.getName());
        ((TextView) bottomSheetView.findViewById(R.id.contact)).setText(donor.getMobile());
        ((TextView) bottomSheetView.findViewById(R.id.state)).setText(String.format("%s, ", donor.getState()));
        ((TextView) bottomSheetView.findViewById(R.id.city)).setText(String.format("%s, ", donor.getCity()));
        ((TextView) bottomSheetView.findViewById(R.id.country)).setText(donor.getCountry());
        ((TextView) bottomSheetView.findViewById(R.id.bGroup)).setText(donor.getBloodGroup());
        ((TextView) bottomSheetView.findViewById(R.id.address)).setText(donor.getAddress());
        ((TextView) bottomSheetView.findViewById(R.id.lastDon)).setText(donor.getLastDonationDate());
        ((TextView) bottomSheetView.findViewById(R.id.habits)).setText(donor.getHabits());

        bottomSheetView.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide() keeps the dialog object and does not trigger the dismiss listener below,
                // so the field stays set.
                bottomSheetDialog.hide();
            }
        });
        // The click casts m() to MainActivity, so this fragment must be hosted by it.
        bottomSheetView.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) m()).callPhone(donor.getMobile());
                Toast.makeText(m(), "Calling\n" + donor.getMobile(), Toast.LENGTH_SHORT).show();
            }
        });
        // Each call builds a fresh dialog, and the field always points at the latest one.
        bottomSheetDialog = new a(m());
        bottomSheetDialog.setContentView(bottomSheetView);
        // The translucent status flag is only added on API 21 and up.
        if (Build.VERSION.SDK_INT >= 21)
            bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ((View) bottomSheetView.getParent()).setBackgroundColor(n().getColor(android.R.color.transparent));
        bottomSheetDialog.show();
        // Dropping the reference on dismiss lets the dialog and its inflated views be released.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bottomSheetDialog = null;
            }
        });
    }

    /**
     * Shows the empty text instead of the list when donors holds nothing.
     */
    private void updateEmptyState() {
        if (donors.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * A tap opens the details of donors at the tapped position. Long presses are ignored.
     */
    private void setupItemClicks() {
        recyclerView.a(new BloodDonorAdapter.DonorTouchListener(m(), recyclerView, new BloodBankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showDonorDetails(donors.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
                //Do Nothing
            }
        }));
    }

    /**
     * Builds a new adapter from the current donors and wraps it for animation. Only the wrapper is
     * set on the list, while `adapter` is kept for the search filter.
     */
    private void setupAdapter() {
        adapter = new BloodDonorAdapter(m(), donors,editMode);
        c.a.a.a.a animAdapter = new c.a.a.a.b(adapter);
        animAdapter.a(true);
        animAdapter.c(500);
        // Overshoot tension 0.9 makes items go slightly past their end position before settling.
        animAdapter.a(new OvershootInterpolator(0.9f));

        recyclerView.setAdapter(animAdapter);
        setupItemClicks();
        updateEmptyState();
    }

    /**
     * Picks the URL and edit mode from the arguments, then POSTs this device's ANDROID_ID as
     * devId. The list is filled only when the response arrives.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blood_donors, container, false);
        Bundle bundle=i();
        String Url;
        // Missing arguments and a false flag both lead to the full list.
        if(bundle!=null && bundle.getBoolean("isEdit")){
            Log.d("BloodBank", "onCreateView: "+bundle.getBoolean("isEdit",false));
            Url="https://app-backend.example//api.php?donors_by_devId";
            editMode=true;
        }
        else{
            editMode=false;
            Url= "https://app-backend.example//api.php?donors";
        }

        AdManager adManager = new AdManager(m());

        // Starts empty. Only the response handler below appends to it.
        donors = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_cat);
        emptyText = view.findViewById(R.id.tv_empty_cat);
        recyclerView = view.findViewById(R.id.rv_blood_donors);
        bottomSheet = view.findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.b(bottomSheet);

        LinearLayoutManager layoutManager = new LinearLayoutManager(m(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // On first creation `adapter` is still null here, so the list has no adapter until the
        // response is handled.
        recyclerView.setAdapter(adapter);

        if (adManager.isNetworkAvailable()) {
            if (m() != null) {

                // Declared final so the anonymous request below can read it.
                final   String uid= Settings.Secure.getString(m().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // Url is assigned in two branches and so is not effectively final, which is why a
                // final copy is needed for the inner classes.
                final String finalUrl = Url;
                // method 1 is POST
                l devIdRequest = new l(1, finalUrl,
                        new o.b<String>() {
                            @Override
                            public void a(String response){
                                try {

                                    // Expects a top-level "BloodBank" array in which every key is
                                    // required. Any missing key or bad JSON throws, the whole load
                                    // is dropped with a stack trace, and the progress bar stays
                                    // visible.
                                    JSONObject obj = new JSONObject(response);
                                    JSONArray jsonArray = obj.getJSONArray("BloodBank");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject dataObj = jsonArray.getJSONObject(i);
                                        // Argument order must match Donor's constructor: id, name,
                                        // mobile, city, address, birth date, blood group, country,
                                        // state, last donation date, habits.
                                        donors.add(new Donor(dataObj.getString("id"), dataObj.getString("full_name"),
                                                dataObj.getString("mobile"), dataObj.getString("city"),
                                                dataObj.getString("address"), dataObj.getString("date_of_birth"),
                                                dataObj.getString("blood_group"), dataObj.getString("country"), dataObj.getString("state")
                                        , dataObj.getString("lastDonationDate"), dataObj.getString("habits")));
                                    }

                                    progressBar.setVisibility(View.GONE);
                                    setupAdapter();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new o.a() {
                    // Request errors leave the list empty and the progress bar showing.
                    @Override
                    public void a(t error) {
                    }
                }){
                    @Override
                    protected Map<String, String> l() {
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("devId",uid);
                        return params;
                    }

                };

                m.a(m()).a(devIdRequest);

            } else {
                // donors was just created and is never null here, so this path always shows the
                // empty state.
                if (donors != null)
                    setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        } else {
            // Offline, only the dialog is shown. No adapter is set and the progress bar stays.
            AppConfig.showNoInternetDialog(m());
        }
        d(true); // let it know that this fragment wants to handle some options menu items

        return view;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.a(menu, inflater);
    }
}
