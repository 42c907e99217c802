/*
 * Downloads the list of blood banks from the server and shows it in a scrolling list, with a text
 * shown when the list is empty. A search menu item filters the list, and tapping a bank opens a
 * bottom-sheet dialog with its details. onCreateView starts the request, and each of its reply
 * outcomes hides the progress bar and calls setupRecycler. setupRecycler creates the adapter over
 * the shared banks list, attaches the tap handler and chooses between the list and the empty text.
 * The search listener and tap handler both use the adapter field, so they act only after
 * setupRecycler has run.
 */
package com.melvoro.apps.sedsed.blood;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melvoro.apps.sedsed.R;
import com.melvoro.apps.sedsed.activities.MainActivity;
import com.melvoro.apps.sedsed.adapters.BloodBankAdapter;
import com.melvoro.apps.sedsed.models.BloodBank;
import com.melvoro.apps.sedsed.utils.AdManager;
import com.melvoro.apps.sedsed.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BloodBanksFragment extends Fragment {

    /**
     * Filled by the response parser and handed to the adapter; onCreateView replaces it with a new
     * list each time it runs.
     */
    private ArrayList<BloodBank> banks;
    private ProgressBar progressBar;

    private RecyclerView recyclerView;

    /**
     * Null until setupRecycler runs after the first reply; the search listener checks for this.
     */
    private BloodBankAdapter adapter;

    private TextView emptyView;

    /**
     * Controls the bottom_sheet view inside this layout, which is separate from the dialog that
     * showBankSheet opens.
     */
    private BottomSheetBehavior sheetBehavior;

    /**
     * Set when the options menu is created; the query listener reads whether it is expanded.
     */
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_blood_banks, container, false);

        //checks network connection
        AdManager connectionChecker = new AdManager(getActivity());

        // A fresh list on each view creation, so a rebuilt view does not add the banks twice.
        banks = new ArrayList<>();
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_cat);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty_cat);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_blood_banks);
        bottomSheet = rootView.findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        if (connectionChecker.isNetworkAvailable()) {
            //make network requests here
            if (getActivity() != null) {
                Volley.newRequestQueue(getActivity()).add(new StringRequest(Request.Method.POST, AppConfig.serverUrl + "/api.php?bloodbanks",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                try {
                                    JSONObject jObject = new JSONObject(s);
                                    JSONArray jArray = jObject.getJSONArray("BloodBank");

                                    // Each entry needs all six keys. If one is missing, the
                                    // exception skips the remaining entries, and the list shows
                                    // those read so far.
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject object = jArray.getJSONObject(i);
                                        Log.d("myresponse", "onResponse: " + object.getString("name"));
                                        banks.add(new BloodBank(object.getString("id"), object.getString("name"), object.getString("address"), object.getString("contact"), object.getString("latitude"), object.getString("longitude")));
                                    }
                                    // setupRecycler runs on success, on a parse error and on a
                                    // network error, so in each of these outcomes the progress bar
                                    // goes and either the list or the empty text is chosen.
                                    progressBar.setVisibility(View.GONE);
                                    setupRecycler();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    progressBar.setVisibility(View.GONE);
                                    setupRecycler();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // no answer shows the empty text
                        progressBar.setVisibility(View.GONE);
                        setupRecycler();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("", "");
                        return params;
                    }
                });
            } else {
                if (banks != null) {
                    setupRecycler();
                }
                progressBar.setVisibility(View.GONE);
            }
        } else {
            AppConfig.showNoInternetDialog(getActivity());
        }

        // Makes the host call onCreateOptionsMenu, which adds the search item.
        setHasOptionsMenu(true);

        return rootView;
    }

    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The submit is consumed with no further work, since filtering already follows each
            // text change.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering happens only while the search field is expanded and once the list has
            // loaded. Returning false leaves the SearchView's default handling in place.
            if (!searchView.isIconified() && adapter != null) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        // The action view can collapse back to its icon, and the query listener then ignores text
        // changes.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // The listener is a field, so every menu creation reuses the same instance.
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);

    }
    private void setupRecycler() {
        // Builds a new adapter over the banks list on each call. The field keeps this adapter for
        // filtering and item lookup, while the recycler is given the object built from it below.
        adapter = new BloodBankAdapter(getActivity(), banks);

        c.a.a.a.a animationAdapter = new c.a.a.a.b(adapter);
        animationAdapter.a(true);
        animationAdapter.c(500);
        animationAdapter.a(new OvershootInterpolator(.9f));
        recyclerView.setAdapter(animationAdapter);
        setupAdapter();
        updateEmptyState();
    }

    private void updateEmptyState() {
        // Counts the full banks list, so a search with no matches does not bring up the empty
        // text.
        if (banks.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void setupAdapter() {
        // Clicks are detected by a touch listener on the recycler rather than inside the adapter,
        // and one is added on each setupRecycler call.
        recyclerView.addOnItemTouchListener(new BloodBankAdapter.ItemTouchListener(getActivity(),
                recyclerView, new BloodBankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The clicked position indexes the adapter's list, which a search filters.
                BloodBank bank = adapter.getItem(position);
                showBankSheet(bank);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * The open details dialog, kept so the sheet's close button can dismiss it; it is cleared when
     * the dialog closes.
     */
    private BottomSheetDialog sheetDialog;

    /**
     * The in-layout sheet view whose behavior sheetBehavior holds.
     */
    private View bottomSheet;

    private void showBankSheet(final BloodBank bank) {
        if (getActivity() != null) {
            // Collapses the in-layout sheet first, so it is not left expanded behind the dialog.
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            // Inflated with no parent; the dialog gives it one in setContentView.
            final View bankSheetLayout = getLayoutInflater().inflate(R.layout.blood_bank_sheet, null);
            TextView title = (TextView) bankSheetLayout.findViewById(R.id.name);
            title.setText(bank.getName());
            TextView contact = (TextView) bankSheetLayout.findViewById(R.id.contact);
            contact.setText(bank.getContact());
            TextView address = (TextView) bankSheetLayout.findViewById(R.id.address);
            address.setText(bank.getAddress());
            TextView latLon = (TextView) bankSheetLayout.findViewById(R.id.latLon);
            // Shows the raw coordinate strings joined by a comma; for example, "9.03" and "38.74"
            // become "9.03, 38.74".
            latLon.setText(String.format("%s, %s", bank.getLatitude(), bank.getLongitude()));
            bankSheetLayout.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sheetDialog.dismiss();
                }
            });
            bankSheetLayout.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host must be MainActivity; the cast fails on any other activity.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.callPhone(bank.getContact());
                    Toast.makeText(getActivity(), "Calling\n" + bank.getContact(), Toast.LENGTH_SHORT).show();
                }
            });
            bankSheetLayout.findViewById(R.id.locate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.openMap(bank.getLatitude(), bank.getLongitude());
                    Toast.makeText(getActivity(), "Locate on Map", Toast.LENGTH_SHORT).show();
                }
            });
            sheetDialog = new BottomSheetDialog(getActivity());
            sheetDialog.setContentView(bankSheetLayout);
            // The translucent status flag is set only on API 21 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            //make headerSheet background transparent
            ((View) bankSheetLayout.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            sheetDialog.show();
            // Set after show; clearing the field on dismiss keeps it pointing only at a dialog
            // that is open.
            sheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sheetDialog = null;

                }
            });
        }
    }
}
