/*
 * Lists blood donors loaded from the server in a searchable list, and opens a bottom-sheet dialog
 * with one donor's details when a row is tapped. onCreateView uses the "isEdit" argument to choose
 * between the full endpoint and the by-device endpoint. It posts this device's ANDROID_ID as
 * "devId" through Volley and parses the reply into the shared donors list. After a full parse, a
 * parse failure partway or a request error, setupAdapter builds the adapter over that list,
 * attaches row taps and chooses between the empty view and the list view. The search listener and
 * row taps go through the adapter, so neither acts before setupAdapter has run.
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
import com.melvoro.apps.sedsed.adapters.BloodDonorAdapter;
import com.melvoro.apps.sedsed.models.Donor;
import com.melvoro.apps.sedsed.utils.AdManager;
import com.melvoro.apps.sedsed.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BloodDonorsFragment extends Fragment {
    /**
     * Null until setupAdapter first runs; each setupAdapter call replaces it, and the search
     * listener skips filtering while it is null.
     */
    private BloodDonorAdapter adapter;
    /**
     * Created empty in onCreateView and filled in place by the response handler; the adapter is
     * built over this same list, and updateEmptyState checks its size rather than the filtered row
     * count.
     */
    private ArrayList<Donor> donors;
    private ProgressBar progressBar;
    private TextView emptyText;
    private RecyclerView recyclerView;
    /**
     * Behavior of the layout's bottom_sheet view; showDonorDetails only collapses it, because the
     * details appear in a separate dialog.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * The open details dialog; each showDonorDetails call assigns a new instance, and its dismiss
     * listener sets the field back to null.
     */
    private BottomSheetDialog bottomSheetDialog;
    private View bottomSheet;
    /**
     * Assigned in onCreateOptionsMenu; only the query listener reads it, and that listener is
     * attached to this same view.
     */
    private SearchView searchView;
    /**
     * True when the "isEdit" argument is set; it selects the by-device endpoint and is passed to
     * every adapter that setupAdapter builds.
     */
    private boolean editMode=false;

    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning true marks the submit as handled, so the SearchView takes no further
            // action; filtering already happened as the text changed.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Text changes are applied only while the search view is expanded and once the list
            // has loaded. Changes made while it is iconified are ignored.
            if (!searchView.isIconified() && adapter != null) {
                // Filters the adapter's rows, not the donors list, so a search does not change
                // updateEmptyState's choice.
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            // Returning false leaves the SearchView's default handling of text changes, such as
            // showing suggestions, in place.
            return false;
        }
    };


    /**
     * Opens a new bottom-sheet dialog with the donor's fields and a call button. It does nothing
     * when getActivity() is null, because the dialog, the call and the toast all use it.
     */
    private void showDonorDetails(Donor donor) {

        if (getActivity() == null)
            return;

        // An expanded layout sheet is collapsed first, so it is not left open behind the new
        // dialog.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Inflated without a parent; setContentView attaches it later, and only after that does
        // getParent() return the container whose background is cleared.
        final View bottomSheetView = getLayoutInflater().inflate(R.layout.blood_donor_sheet, null);
        ((TextView) bottomSheetView.findViewById(R.id.name)).setText(donor.getFullName());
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
                // dismiss() releases the window and runs the dismiss listener below.
                bottomSheetDialog.dismiss();
            }
        });
        // The click casts getActivity() to MainActivity, so this fragment must be hosted by it.
        bottomSheetView.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).callPhone(donor.getMobile());
                Toast.makeText(getActivity(), "Calling\n" + donor.getMobile(), Toast.LENGTH_SHORT).show();
            }
        });
        // A new dialog is created on every call and replaces the field's earlier reference.
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        // setContentView places the view inside the dialog's sheet container, which is why the
        // background change below reaches that container through getParent().
        bottomSheetDialog.setContentView(bottomSheetView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            bottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ((View) bottomSheetView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The dismiss listener is registered after show(); it still runs for this dialog, because
        // it is read when the dialog is dismissed, whether by the close button or otherwise.
        bottomSheetDialog.show();
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Drops the reference to the closed dialog; the next showDonorDetails call creates
                // a fresh one.
                bottomSheetDialog = null;
            }
        });
    }

    /**
     * Chooses by the size of the full donors list. After an error, or a reply with an empty array,
     * the size is 0 and only the empty text shows; with, say, 3 donors the list shows and the text
     * is hidden.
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
     * A tap opens the details of the donor shown at the tapped position, after any search. Long
     * presses are ignored.
     */
    private void setupItemClicks() {
        // Called from setupAdapter, which adds one listener per call on top of any listener added
        // before.
        recyclerView.addOnItemTouchListener(new BloodDonorAdapter.DonorTouchListener(getActivity(), recyclerView, new BloodBankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is looked up through the adapter, so after a search it refers to
                // the filtered rows, not to an index in donors.
                showDonorDetails(adapter.getItem(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
                //Do Nothing
            }
        }));
    }

    private void setupAdapter() {
        // Built over the same donors list that the response filled, so it holds every donor read,
        // including those read before a parse failure.
        adapter = new BloodDonorAdapter(getActivity(), donors,editMode);
        // The adapter is wrapped, and the wrapper, not adapter itself, is what the recycler view
        // receives; search and row taps still talk to the inner adapter.
        c.a.a.a.a animAdapter = new c.a.a.a.b(adapter);
        animAdapter.a(true);
        animAdapter.c(500);
        animAdapter.a(new OvershootInterpolator(0.9f));

        recyclerView.setAdapter(animAdapter);
        setupItemClicks();
        // Runs last so that the visibility reflects the list the new adapter was just given.
        updateEmptyState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blood_donors, container, false);
        // A true "isEdit" argument selects the by-device endpoint and edit mode; a missing bundle
        // or a false value selects the full donor list.
        Bundle bundle=getArguments();
        String Url;
        if(bundle!=null && bundle.getBoolean("isEdit")){
            Log.d("BloodBank", "onCreateView: "+bundle.getBoolean("isEdit",false));
            Url=AppConfig.serverUrl + "/api.php?donors_by_devId";
            editMode=true;
        }
        else{
            editMode=false;
            Url= AppConfig.serverUrl + "/api.php?donors";
        }

        // Used in this method only for its network check.
        AdManager adManager = new AdManager(getActivity());

        // A fresh list on every view creation, so a recreated view reloads from the server rather
        // than reusing earlier donors.
        donors = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_cat);
        emptyText = view.findViewById(R.id.tv_empty_cat);
        recyclerView = view.findViewById(R.id.rv_blood_donors);
        bottomSheet = view.findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // On a first creation adapter is still null here, so the list has no adapter until
        // setupAdapter runs from the response or error listener.
        recyclerView.setAdapter(adapter);

        if (adManager.isNetworkAvailable()) {
            if (getActivity() != null) {

                // This device's ANDROID_ID, which getParams below sends as the "devId" form field
                // to either endpoint.
                final   String uid= Settings.Secure.getString(getActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                final String finalUrl = Url;
                // method 1 is POST
                StringRequest devIdRequest = new StringRequest(Request.Method.POST, finalUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response){
                                try {

                                    // Expects a top-level "BloodBank" array in which every key is
                                    // required. Any missing key or bad JSON throws, and the list
                                    // shows the donors read before it.
                                    JSONObject obj = new JSONObject(response);
                                    JSONArray jsonArray = obj.getJSONArray("BloodBank");

                                    // Each entry becomes a Donor, with its fields passed in the
                                    // constructor's order, and is appended to donors in array
                                    // order.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject dataObj = jsonArray.getJSONObject(i);
                                        donors.add(new Donor(dataObj.getString("id"), dataObj.getString("full_name"),
                                                dataObj.getString("mobile"), dataObj.getString("city"),
                                                dataObj.getString("address"), dataObj.getString("date_of_birth"),
                                                dataObj.getString("blood_group"), dataObj.getString("country"), dataObj.getString("state")
                                        , dataObj.getString("lastDonationDate"), dataObj.getString("habits")));
                                    }

                                    // The spinner is hidden and the adapter built only after the
                                    // whole array is read, so the rows appear together.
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
                }){
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley sends this map as the POST form body; devId is its only field.
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("devId",uid);
                        return params;
                    }

                };

                // A new request queue is created for this one request; Volley delivers the reply
                // on the main thread, and the view updates in both listeners rely on that.
                Volley.newRequestQueue(getActivity()).add(devIdRequest);

            } else {
                // donors was assigned at the start of this method, so setupAdapter runs here and,
                // because the list is empty, shows the empty text.
                if (donors != null)
                    setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        } else {
            // Without a network no request is made and no adapter is built, so search and row taps
            // stay inactive.
            AppConfig.showNoInternetDialog(getActivity());
        }
        setHasOptionsMenu(true); // let it know that this fragment wants to handle some options menu items

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the search item each time the menu is built; its action view is the SearchView
        // that the query listener checks.
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // COLLAPSE_ACTION_VIEW lets the item collapse back to its icon, which is the iconified
        // state in which the listener ignores text changes.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }
}
