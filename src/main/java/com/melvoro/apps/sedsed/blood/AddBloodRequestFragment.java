/*
 * Builds the add-or-edit form for a blood request and sends it to the server. onCreateView binds
 * the views, fills the blood group spinner and, if an argument holds a BloodRequest, prefills the
 * form through fillForm, which also sets requestId. The save button runs validateInputs and calls
 * submitRequest only if it passes; submitRequest posts the field values with Volley. requestId is
 * the one piece of state shared by these steps: it picks the endpoint and the success toast, and
 * decides whether an id parameter is sent. fillForm therefore has to run before any save.
 */
package com.melvoro.apps.sedsed.blood;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melvoro.apps.sedsed.R;
import com.melvoro.apps.sedsed.models.BloodRequest;
import com.melvoro.apps.sedsed.utils.AdManager;
import com.melvoro.apps.sedsed.utils.AppConfig;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Form for adding a blood request or, when a BloodRequest arrives under the "item" argument,
 * editing one. Both cases post the same fields, and an edit also sends the request id.
 */
public class AddBloodRequestFragment extends Fragment {

    /**
     * Seven text fields; validateInputs requires all of them and getParams posts all of them.
     */
    private TextInputEditText nameInput, mobileInput, bagsInput, cityInput, hospitalInput, messageInput, dateInput;

    private Spinner bloodGroupSpinner;

    /**
     * In edit mode fillForm relabels this button to the update string.
     */
    private AppCompatButton saveButton;

    // null in add mode
    private String requestId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound first because the spinner setup and fillForm below write into them.
        View rootView = inflater.inflate(R.layout.fragment_add_blood_request, container, false);
        nameInput = rootView.findViewById(R.id.fullName);
        mobileInput = rootView.findViewById(R.id.mobile);
        bagsInput = rootView.findViewById(R.id.noOfBags);
        cityInput = rootView.findViewById(R.id.city);
        hospitalInput = rootView.findViewById(R.id.hospitalName);
        messageInput = rootView.findViewById(R.id.message);
        dateInput = rootView.findViewById(R.id.dob);
        bloodGroupSpinner = rootView.findViewById(R.id.bloodGroupSpinner);
        saveButton = rootView.findViewById(R.id.saveBtn);

        // Uses the donor form's list, so the index that fillForm finds with indexOf matches the
        // spinner positions.
        ArrayAdapter<String> groupAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, AddDonorFragment.BLOOD_GROUPS);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bloodGroupSpinner.setAdapter(groupAdapter);

        Bundle recBundle = getArguments();
        // A null Bundle and a Bundle without "item" both leave passedItem null, which means add
        // mode.
        BloodRequest passedItem = recBundle == null ? null : (BloodRequest) recBundle.getSerializable("item");
        if (passedItem != null) {
            ((TextView) rootView.findViewById(R.id.title)).setText(getResources().getString(R.string.edit_blood_request));
            fillForm(passedItem);
        }

        // This runs after fillForm. In edit mode the field shows the stored date text, but the
        // picker's calendar still starts at today.
        setupDatePicker();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any field is empty nothing is sent, and the error marks stay on the fields.
                if (validateInputs()) {
                    submitRequest();
                }
            }
        });
        return rootView;
    }

    /**
     * Copies every field of the request into the form, switches the button label and keeps the id
     * for submitRequest.
     */
    private void fillForm(BloodRequest request) {
        nameInput.setText(request.getName());
        mobileInput.setText(request.getMobile());
        bagsInput.setText(request.getNoOfBags());
        cityInput.setText(request.getCity());
        hospitalInput.setText(request.getHospitalName());
        messageInput.setText(request.getMessage());
        dateInput.setText(request.getDob());
        // indexOf returns -1 for a group that is not in the list, or for a null group. Math.max
        // turns that into 0, so the spinner shows its first entry and never gets a negative
        // position.
        bloodGroupSpinner.setSelection(Math.max(0, Arrays.asList(AddDonorFragment.BLOOD_GROUPS).indexOf(request.getBloodGroup())));
        saveButton.setText(getResources().getString(R.string.update));
        // A non-null requestId makes submitRequest use the edit endpoint and add the id parameter.
        requestId = request.getId();
    }

    /**
     * The date is only picked, as in the donor form, and sent as dd/MM/yyyy.
     */
    private void setupDatePicker() {
        // Both listeners share this one Calendar. A picked date is kept in it, so the dialog
        // reopens on the last picked day.
        final Calendar calendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                AddDonorFragment.formatDate(calendar, dateInput);
            }
        };
        // The field cannot take focus, so a tap opens the dialog rather than the keyboard, and the
        // date can only be entered by picking it.
        dateInput.setFocusable(false);
        View.OnClickListener showPicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        };
        dateInput.setOnClickListener(showPicker);
    }

    /**
     * Each empty field gets its own error, so all problems show at once.
     */
    private boolean validateInputs() {
        boolean valid = true;
        for (TextInputEditText input : new TextInputEditText[]{nameInput, mobileInput, bagsInput, cityInput, hospitalInput, messageInput, dateInput}) {
            // Only an empty string fails; any other text passes.
            if (input.getText().toString().isEmpty()) {
                input.setError(getString(R.string.cannot_be_empty));
                valid = false;
            }
        }
        return valid;
    }

    private void submitRequest() {
        // When offline, the dialog is shown instead and no request is queued.
        if (!new AdManager(getActivity()).isNetworkAvailable()) {
            AppConfig.showNoInternetDialog(getActivity());
            return;
        }
        // The device's ANDROID_ID is read once per save and sent as devId with both adds and
        // edits.
        final String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null requestId (add mode) gives the add endpoint; otherwise the edit endpoint is used.
        // Both are appended to AppConfig.serverUrl.
        String url = AppConfig.serverUrl + (requestId == null ? "/api.php?add_blood_request" : "/api.php?edit_blood_request");
        // Each save creates a new request queue. Volley runs the request off the main thread and
        // calls both listeners on the main thread.
        Volley.newRequestQueue(getActivity()).add(new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // The answer must be an object whose "BloodBank" array holds, in its
                            // first element, a boolean "success". Any other shape throws, ends in
                            // the catch and shows no toast.
                            JSONObject object = new JSONObject(s).getJSONArray("BloodBank").getJSONObject(0);
                            if (object.getBoolean("success")) {
                                Toast.makeText(getActivity(), requestId == null ? "Blood Request Successfully Added!" : "Updated Successfully", Toast.LENGTH_LONG).show();
                                // The form is left only on success. On a false success the entries
                                // stay in place for another try.
                                getActivity().onBackPressed();
                            } else {
                                Toast.makeText(getActivity(), "Operation Failed", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP errors are only logged; the user gets no message.
                Log.d(VolleyLog.TAG, "onErrorResponse: error: " + volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the fields are read at
                // that moment.
                Map<String, String> params = new HashMap<>();
                params.put("full_name", nameInput.getText().toString());
                params.put("mobile", mobileInput.getText().toString());
                // String.valueOf gives the text "null" if nothing is selected, rather than
                // throwing.
                params.put("blood_group", String.valueOf(bloodGroupSpinner.getSelectedItem()));
                params.put("no_of_bags", bagsInput.getText().toString());
                params.put("city", cityInput.getText().toString());
                params.put("hospital_name", hospitalInput.getText().toString());
                params.put("message", messageInput.getText().toString());
                params.put("dob", dateInput.getText().toString());
                params.put("devId", deviceId);
                // Only edit mode sends id. The add endpoint gets the other nine parameters.
                if (requestId != null) {
                    params.put("id", requestId);
                }
                return params;
            }
        });
    }
}
