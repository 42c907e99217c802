/*
 * Lists blood requests loaded from the server in a searchable list, and opens a bottom-sheet
 * dialog with one request's details when a row is tapped. onCreateView uses the "isEdit" argument
 * to choose between all requests and those for this device. It posts the device's ANDROID_ID as
 * "devId" through Volley and fills the shared requests list from the reply. setupAdapter runs
 * after a reply, a parse failure or a request error; it wraps a new adapter over that list, wires
 * row taps and toggles the empty text. With no network it builds the adapter over the empty list
 * right away and shows the no-internet dialog.
 */
package com.melvoro.apps.sedsed.blood;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import com.melvoro.apps.sedsed.adapters.BloodRequestAdapter;
import com.melvoro.apps.sedsed.models.BloodRequest;
import com.melvoro.apps.sedsed.utils.AdManager;
import com.melvoro.apps.sedsed.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BloodRequestsFragment extends Fragment {

    /**
     * Null until setupAdapter runs; search is skipped while it is null, and each setupAdapter call
     * replaces it.
     */
    private BloodRequestAdapter adapter;
    /**
     * Filled in place by the response listener and shared with the adapter; updateEmptyState reads
     * its size.
     */
    private ArrayList<BloodRequest> requests;
    private ProgressBar progressBar;
    private TextView emptyText;
    private RecyclerView recyclerView;
    /**
     * Set when the options menu is created; only the query listener reads it.
     */
    private SearchView searchView;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Holds the open details dialog, or null after that dialog is dismissed.
     */
    private BottomSheetDialog bottomSheetDialog;
    private View bottomSheet;
    /**
     * Set from the "isEdit" argument in onCreateView and passed to each adapter that setupAdapter
     * builds.
     */
    private boolean editMode=false;
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returns true so that a submit is treated as handled; the list was already filtered
            // while typing.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Text changes are applied only while the search view is expanded and once the list
            // has loaded.
            if (!searchView.isIconified() && adapter != null) {
                // Narrows the adapter's rows; requests itself is untouched, so a search does not
                // change the empty-state choice.
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            // Returning false keeps the SearchView's default reaction to text changes.
            return false;
        }
    };

    /**
     * Opens a new bottom-sheet dialog with the request's fields and a call button. It does nothing
     * when getActivity() is null.
     */
    private void showRequestDetails(BloodRequest request) {
        if (getActivity() == null)
            return;

        // An expanded layout sheet is collapsed before the dialog opens over it.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Inflated with no parent, so getParent() returns a container only after setContentView
        // has attached it.
        final View bottomSheetView = getLayoutInflater().inflate(R.layout.blood_request_sheet, null);
        ((TextView) bottomSheetView.findViewById(R.id.name)).setText(request.getName());
        ((TextView) bottomSheetView.findViewById(R.id.contact)).setText(request.getMobile());
        ((TextView) bottomSheetView.findViewById(R.id.city)).setText(request.getCity());
        ((TextView) bottomSheetView.findViewById(R.id.bGroup)).setText(request.getBloodGroup());
        ((TextView) bottomSheetView.findViewById(R.id.noOfBags)).setText(String.format("%s Bags", request.getNoOfBags()));
        ((TextView) bottomSheetView.findViewById(R.id.hospital)).setText(request.getHospitalName());
        ((TextView) bottomSheetView.findViewById(R.id.message)).setText(request.getMessage());

        bottomSheetView.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() releases the window and runs the dismiss listener below.
                bottomSheetDialog.dismiss();
            }
        });
        // The click casts getActivity() to MainActivity, so this fragment must be hosted by it.
        bottomSheetView.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).callPhone(request.getMobile());
                Toast.makeText(getActivity(), "Calling\n" + request.getMobile(), Toast.LENGTH_SHORT).show();
            }
        });
        // Each call creates a new dialog and overwrites the field.
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setContentView(bottomSheetView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ((View) bottomSheetView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The listener set after show() still applies, because it is called when this dialog is
        // later dismissed.
        bottomSheetDialog.show();
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the field once the dialog closes; the close button's dismiss reads this
                // field, and that button can only be clicked while the dialog is open.
                bottomSheetDialog = null;
            }
        });
    }

    private void updateEmptyState() {
        // Decides on the size of the full list. A reply with an empty "BloodBank" array, or an
        // error, gives 0 and shows only the empty text; one request or more shows the list.
        if (requests.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    private void setupItemClicks() {
        // A tap opens the details of the request shown at the tapped position, after any search.
        // Long presses are ignored.
        recyclerView.addOnItemTouchListener(new BloodRequestAdapter.RequestTouchListener(getActivity(), recyclerView, new BloodBankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position goes through the adapter, so after filtering it selects the tapped
                // row's request, not requests.get(position).
                showRequestDetails(adapter.getItem(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
                //Do Nothing
            }
        }));
    }

    private void setupAdapter() {
        // Built over the requests list that the response filled, so partial results from before a
        // parse failure are included.
        adapter = new BloodRequestAdapter(getActivity(), requests,editMode);
        // The recycler view receives the wrapper; filtering and item lookups still use the inner
        // adapter field.
        c.a.a.a.a animAdapter = new c.a.a.a.b(adapter);
        animAdapter.a(true);
        animAdapter.c(500);
        animAdapter.a(new OvershootInterpolator(0.9f));

        recyclerView.setAdapter(animAdapter);
        setupItemClicks();
        // Runs last so that the visibility matches the adapter just installed.
        updateEmptyState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blood_requests, container, false);

        Bundle bundle=getArguments();
        String Url;
        // A true "isEdit" picks the by-device endpoint; no bundle, or a false value, picks all
        // requests.
        if(bundle!=null && bundle.getBoolean("isEdit")){
            Log.d("BloodBank", "onCreateView: "+bundle.getBoolean("isEdit",false));
            Url=AppConfig.serverUrl + "/api.php?bloodrequests_by_devId";
            editMode=true;
        }
        else{
            editMode=false;
            Url= AppConfig.serverUrl + "/api.php?bloodrequests";
        }

        AdManager adManager = new AdManager(getActivity());
        // A new list on each view creation, so the screen reloads from the server instead of
        // reusing old entries.
        requests = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_cat);
        emptyText = view.findViewById(R.id.tv_empty_cat);
        recyclerView = view.findViewById(R.id.rv_blood_requests);
        bottomSheet = view.findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // On a first creation adapter is still null here; setupAdapter sets the working adapter
        // later.
        recyclerView.setAdapter(adapter);

        if (adManager.isNetworkAvailable()) {
            if (getActivity() != null) {
                // This device's ANDROID_ID, which getParams posts as "devId" to either endpoint.
                final   String uid= Settings.Secure.getString(getActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                final String finalUrl = Url;
                // method 1 is POST
                StringRequest bRequest = new StringRequest(Request.Method.POST, finalUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                               try {
                                JSONObject obj = new JSONObject(response);

                                // Expects a top-level "BloodBank" array in which every key is
                                // required. Any missing key ends the load, and the list shows the
                                // requests read before it.
                                JSONArray jsonArray = obj.getJSONArray("BloodBank");
                                // Each entry maps its nine keys, in constructor order, to a new
                                // BloodRequest that is appended to requests.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject dataObj = jsonArray.getJSONObject(i);
                                    requests.add(new BloodRequest(dataObj.getString("id"), dataObj.getString("full_name"),
                                            dataObj.getString("mobile"), dataObj.getString("blood_group"),
                                            dataObj.getString("no_of_bags"), dataObj.getString("city"),
                                            dataObj.getString("hospital_name"), dataObj.getString("message"),
                                            dataObj.getString("dob")));
                                }

                                // The spinner is hidden and the adapter built only after every
                                // entry is read.
                                progressBar.setVisibility(View.GONE);
                                setupAdapter();
                               } catch (Exception e) {
                                   e.printStackTrace();
                                   progressBar.setVisibility(View.GONE);
                                   setupAdapter();
                               }
                            }
                        }, new Response.ErrorListener() {
                    // Request errors show the empty state.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        setupAdapter();
                    }
                })
                {
                    @Override
                    protected Map<String, String> getParams() {
                        // These fields become the POST form body; devId is the only one.
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("devId",uid);
                        return params;
                    }

                };
                // A fresh request queue is created for each load; Volley posts the reply back on
                // the main thread, where the listeners update the views.
                Volley.newRequestQueue(getActivity()).add(bRequest);
            }
        } else {
            // requests was assigned earlier in this method, so this builds the adapter and shows
            // the empty text before the dialog appears.
            if (requests != null)
                setupAdapter();
            progressBar.setVisibility(View.GONE);
            // Shown after the empty state is set, so the screen behind the dialog already reads as
            // empty.
            AppConfig.showNoInternetDialog(getActivity());
        }
        setHasOptionsMenu(true); // let it know that this fragment wants to handle some options menu items

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the search item each time the menu is built; its action view becomes the searchView
        // that the listener reads.
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // With COLLAPSE_ACTION_VIEW the item can fold back to its icon, which is the iconified
        // state in which text changes are ignored.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }
}
