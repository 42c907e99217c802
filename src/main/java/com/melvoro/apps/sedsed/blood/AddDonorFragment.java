/*
 * Collects a blood donor's details in a form and posts them to the server, either as a new donor
 * or as an edit of a Donor passed in the fragment arguments. onCreateView sets up the progress
 * dialog and binds the views. It fills the mobile field from stored settings, then overwrites
 * fields from any passed Donor, and wires the two date pickers. Only when the network is available
 * does it load the city and blood-group spinners and enable the save button. Input moves from the
 * widgets into string fields through validateInputs and the spinner listeners, and submitDonor's
 * request reads those fields as its parameters. Cities come from the server, are cached in a local
 * database, and are read back from that cache when the request fails.
 */
package com.melvoro.apps.sedsed.blood;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.melvoro.apps.sedsed.models.City;
import com.melvoro.apps.sedsed.models.Donor;
import com.melvoro.apps.sedsed.utils.AdManager;
import com.melvoro.apps.sedsed.utils.AppSettings;
import com.melvoro.apps.sedsed.utils.BloodBankDatabaseHelper;
import com.melvoro.apps.sedsed.utils.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDonorFragment extends Fragment {

    /**
     * Form fields; validateInputs copies each non-empty one into the matching string field below.
     */
    private TextInputEditText otherCityInput, nameInput,mobileInput, addressInput, stateInput, countryInput,
            habitsInput, dobInput, lastDonationInput;

    /**
     * Values that submitDonor sends. Most are set only by validateInputs, and prefillMobile also
     * sets mobile. The spinner listeners change city and bloodGroup. donorId is set only by
     * fillForm, so it stays null for a new donor.
     */
    private String city, fullName, mobile, address, state, country, habits, dateOfBirth, lastDonationDate,bloodGroup, donorId;

    private TextInputLayout otherCityLayout;

    private Spinner citySpinner, bloodGroupSpinner;

    // the blood request form offers these groups too
    static final String[] BLOOD_GROUPS = {"A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-"};


    /**
     * Spinner labels, with "Other City" at index 0 followed by one name per city, so the array is
     * one longer than the city list. It is null until a city list has been read.
     */
    private String[] cityNames;
    /**
     * Cities from the latest server or cache load; loadCities replaces the list on each call.
     */
    private List<City> cities;

    private AppCompatButton saveButton;

    private AdManager connectionChecker;

    private ProgressDialog progressDialog;

    // when set, the fragment is reattached on the next resume
    public static boolean popOnResume;

    /**
     * Local store of the city list; it is written after each successful server load and read when
     * the request fails.
     */
    private BloodBankDatabaseHelper cityCache;

    /**
     * Result of the latest validateInputs call. It is reset to false at the start of each call, so
     * an earlier failed attempt does not block a later valid save.
     */
    private boolean hasErrors = false;


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_add_donor, container, false);

        cityCache = new BloodBankDatabaseHelper(getActivity());
        connectionChecker = new AdManager(getActivity());

        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so it stays up until submitDonor's response or error handler dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setTitle(getResources().getString(R.string.add_donor));

        bindViews(rootView);

        // Runs before fillForm, so in edit mode the donor's own number replaces the stored one in
        // the field; validateInputs later takes whatever the field holds.
        prefillMobile();

        //get the donor object from the fragment arguments
        Bundle recBundle = getArguments();
        if (recBundle != null) {
            // A Donor under the key "item" switches the form to edit mode: the title, dialog title
            // and save button label change, and donorId is set.
            Donor passedItem = (Donor) recBundle.getSerializable("item");
            Log.d(VolleyLog.TAG, "onCreateView: bundle not null");
            if (passedItem != null) {
                Log.d(VolleyLog.TAG, "onCreateView: item not null");
                ((TextView) rootView.findViewById(R.id.title)).setText(getResources().getString(R.string.edit_donors));
                progressDialog.setTitle(getResources().getString(R.string.edit_donors));
                fillForm(passedItem);
            } else {
                Log.d(VolleyLog.TAG, "onCreateView: bundle null");
            }
        }

        //setup date pickers
        setupDatePickers();
        //make network requests here
        if (connectionChecker.isNetworkAvailable()) {
            // Spinners and the save handler are wired only with a connection; without one the save
            // button gets no click listener and the form cannot be submitted.
            setupSpinners();
            bindSaveButton();
        } else {
            AppConfig.showNoInternetDialog(getActivity());
        }
        return rootView;
    }


    private void bindViews(View rootView) {
        nameInput = (TextInputEditText) rootView.findViewById(R.id.fullName);
        mobileInput = (TextInputEditText) rootView.findViewById(R.id.mobile);
        addressInput = (TextInputEditText) rootView.findViewById(R.id.address);
        stateInput = (TextInputEditText) rootView.findViewById(R.id.state);
        countryInput = (TextInputEditText) rootView.findViewById(R.id.country);
        habitsInput = (TextInputEditText) rootView.findViewById(R.id.habbits);
        lastDonationInput = (TextInputEditText) rootView.findViewById(R.id.lastDonatedBlood);
        dobInput = (TextInputEditText) rootView.findViewById(R.id.dob);
        citySpinner = (Spinner) rootView.findViewById(R.id.citySpinner);
        bloodGroupSpinner = (Spinner) rootView.findViewById(R.id.bloodGroupSpinner);
        saveButton = (AppCompatButton) rootView.findViewById(R.id.saveBtn);

        otherCityLayout = (TextInputLayout) rootView.findViewById(R.id.tInputOther);
        otherCityInput = (TextInputEditText) rootView.findViewById(R.id.otherCity);

    }

    /**
     * Copies the donor into the form. The city goes into the free-text city field rather than the
     * spinner. The blood group is only stored here, and setupSpinners, which runs later, selects
     * it. The save button label set here is what bindSaveButton compares to choose edit over add.
     */
    private void fillForm(Donor donor) {
        nameInput.setText(donor.getFullName());
        mobileInput.setText(donor.getMobile());
        addressInput.setText(donor.getAddress());
        stateInput.setText(donor.getState());
        countryInput.setText(donor.getCountry());
        habitsInput.setText(donor.getHabits());
        lastDonationInput.setText(donor.getLastDonationDate());
        dobInput.setText(donor.getDateOfBirth());
        bloodGroup = donor.getBloodGroup();
        saveButton.setText(getResources().getString(R.string.update));
        otherCityInput.setText(donor.getCity());
        donorId = donor.getId();
    }

    /**
     * Puts the phone number from app settings into both the mobile field and the mobile value,
     * when one is stored.
     */
    private void prefillMobile() {
        if (getActivity() != null) {
            AppSettings appSettings = new AppSettings(getActivity());
            if (appSettings.getPhoneNumber() != null) {
                mobileInput.setText(appSettings.getPhoneNumber());
                mobile = appSettings.getPhoneNumber();
            }
        }
    }

    /**
     * Writes the calendar's date as day/month/year with two-digit day and month, e.g. 5 March 2020
     * becomes 05/03/2020. Locale.US keeps the output digits the same whatever the device locale.
     */
    static void formatDate(Calendar myCalendar, EditText input) {
        String dateFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        input.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Opens the picker on the calendar's current date; it does nothing when the fragment has no
     * activity.
     */
    private void showDatePicker(DatePickerDialog.OnDateSetListener listener, Calendar c) {
        if (getActivity() != null) {
            new DatePickerDialog(getActivity(), listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    private void setupDatePickers() {
        // both pickers share one calendar
        final Calendar calendar = Calendar.getInstance();
        // Because the calendar is shared, once a birth date is chosen the last-donation picker
        // opens on that same date, and the other way round.
        setupDateOfBirth(calendar);
        setupLastDonatedDate(calendar);
    }

    /**
     * Makes the birth-date field picker-only: keyboard input is off, and the picker opens on focus
     * and on click. The click handler covers taps while the field already has focus, when no focus
     * change fires.
     */
    private void setupDateOfBirth(final Calendar calendar) {
        final DatePickerDialog.OnDateSetListener birthDatePickerListener = new DatePickerDialog.OnDateSetListener() {

            @Override

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The picked values go into the shared calendar before formatting; monthOfYear is
                // zero-based, as Calendar.MONTH expects, so no adjustment is needed.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                formatDate(calendar, dobInput);

            }

        };
        // TYPE_NULL keeps the soft keyboard from opening, so the text changes only through the
        // picker.
        dobInput.setInputType(InputType.TYPE_NULL);
        dobInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Reacts only when focus arrives, not when it leaves the field.
                if (dobInput.hasFocus()) {
                    showDatePicker(birthDatePickerListener, calendar);
                }
            }
        });
        dobInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(birthDatePickerListener, calendar);
            }
        });
    }

    /**
     * Same wiring as setupDateOfBirth, writing into the last-donation field.
     */
    private void setupLastDonatedDate(final Calendar calendar) {
        final DatePickerDialog.OnDateSetListener lastDonationDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                formatDate(calendar, lastDonationInput);

            }

        };
        lastDonationInput.setInputType(InputType.TYPE_NULL);
        lastDonationInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (lastDonationInput.hasFocus()) {
                    showDatePicker(lastDonationDateListener, calendar);
                }
            }
        });
        lastDonationInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(lastDonationDateListener, calendar);
            }
        });
    }

    /**
     * Binds the strings as spinner labels using the platform's simple item layouts; skipped when
     * the fragment has no activity.
     */
    private void populateSpinner(String[] items, Spinner spinner) {
        if (getActivity() != null) {
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(cityAdapter);
        }
    }


    /**
     * Runs validation first and submits only if nothing failed; any failure leaves error marks on
     * the fields.
     */
    private void bindSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInputs();
                if (!hasErrors) {
                    String btnText = saveButton.getText().toString();
                    //submit data
                    boolean isNew;
                    // The mode comes from the button label that fillForm sets: with the update
                    // text the request edits, otherwise it adds.
                    if (btnText.equals(getResources().getString(R.string.update))) {
                        isNew = false;
                    } else {
                        isNew = true;
                    }
                    submitDonor(isNew);
                }
            }
        });
    }


    /**
     * Checks each required field in turn and marks every empty one rather than stopping at the
     * first. Valid text is copied into the string fields that submitDonor sends.
     */
    private void validateInputs() {
        hasErrors = false;
        if (nameInput.getText().toString().isEmpty()) {
            nameInput.setError("Please Enter a Name");
            hasErrors = true;
        } else {
            fullName = nameInput.getText().toString();
        }

        // An entry shorter than 11 characters fails, e.g. a 10-digit number, while 11 or more
        // passes. The length counts any characters, not only digits.
        if (mobileInput.getText().toString().isEmpty() || mobileInput.getText().toString().length() < 11) {
            mobileInput.setError("Length should be 11 or greater");
            hasErrors = true;
        } else {
            mobile = mobileInput.getText().toString();
        }

        if (addressInput.getText().toString().isEmpty()) {
            addressInput.setError("Enter hospital Address...");
            hasErrors = true;
        } else {
            address = addressInput.getText().toString();
        }
        if (stateInput.getText().toString().isEmpty()) {
            stateInput.setError("Please Enter State...");
            hasErrors = true;
        } else {
            state = stateInput.getText().toString();
        }

        if (countryInput.getText().toString().isEmpty()) {
            countryInput.setError("Please Enter Country...");
            hasErrors = true;
        } else {
            country = countryInput.getText().toString();
        }
        if (habitsInput.getText().toString().isEmpty()) {
            habitsInput.setError("Enter at least one habit...");
            hasErrors = true;
        } else {
            habits = habitsInput.getText().toString();
        }
        // The date fields can be set only through the pickers, so an empty field means no date was
        // picked.
        if (dobInput.getText().toString().isEmpty()) {
            hasErrors = true;
            dobInput.setError("Enter Date of birth");
        } else {
            dateOfBirth = dobInput.getText().toString();
        }
        if (lastDonationInput.getText().toString().isEmpty()) {
            hasErrors = true;
            lastDonationInput.setError("Enter last blood donation Date");
        } else {
            lastDonationDate = lastDonationInput.getText().toString();
        }
        // Position 0 of the city spinner is the manual-entry slot that loadCities adds; before
        // the city list has come, the typed city is the only one there is.
        if (citySpinner.getSelectedItemPosition() <= 0) {
            if (otherCityInput.getText().toString().isEmpty()) {
                hasErrors = true;
                otherCityInput.setError("Enter Your City");
            } else {
                city = otherCityInput.getText().toString();
            }
        }
    }

    /**
     * Starts the asynchronous city load, then fills the blood-group spinner at once, so its list
     * never waits on the network.
     */
    private void setupSpinners() {
        loadCities();
        // The selection below maps the stored group to its index. For example, "B+" is index 2,
        // while a null or unknown group gives -1, which Math.max turns into 0, "A+".
        populateSpinner(BLOOD_GROUPS, bloodGroupSpinner);
        // In edit mode the spinner opens on the donor's own group, so an untouched form posts it back.
        bloodGroupSpinner.setSelection(Math.max(0, Arrays.asList(BLOOD_GROUPS).indexOf(bloodGroup)));
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 shows the free-text city field, which validateInputs reads. Any other
                // position takes that city name directly and hides the field.
                if (adapterView.getItemAtPosition(i).toString().equals(cityNames[0])) {
                    otherCityLayout.setVisibility(View.VISIBLE);
                    // The placeholder label is stored here, but before any submit validateInputs
                    // either replaces it with the typed city or reports an error.
                    city = cityNames[0];

                } else {
                    otherCityLayout.setVisibility(View.GONE);
                    // A listed city is sent by name; the city ids read in loadCities are not part
                    // of the request.
                    city = String.valueOf(adapterView.getItemAtPosition(i));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        bloodGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps bloodGroup in step with the spinner, replacing the value fillForm stored
                // once the spinner reports its selection.
                bloodGroup = String.valueOf(adapterView.getItemAtPosition(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Posts the validated values to the add or edit endpoint. The dialog is shown once, and each
     * outcome dismisses it: success, refusal, an unparsable reply or a network error.
     */
    private void submitDonor(final boolean newDonor) {
        if (connectionChecker.isNetworkAvailable()) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            String url;
            // ANDROID_ID identifies the device and is sent as devId with each save.
            final String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

            if (newDonor) {
                url = AppConfig.serverUrl + "/api.php?add_donor";
            } else {
                url = AppConfig.serverUrl + "/api.php?edit_donor";
            }
            if (getActivity() != null) {
                // Each save creates a new Volley queue; Volley delivers replies on the main
                // thread, so the handlers touch views directly.
                Volley.newRequestQueue(getActivity()).add(new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                try {
                                    JSONObject jObject = new JSONObject(s);
                                    // The reply is expected as an object whose "BloodBank" array
                                    // holds the result first. A missing key or a non-boolean
                                    // "success" throws; the exception is logged and the dialog
                                    // dismissed.
                                    JSONArray jArray = jObject.getJSONArray("BloodBank");

                                    JSONObject object = jArray.getJSONObject(0);

                                    if (object.getBoolean("success")) {
                                        Toast successToast;
                                        // donorId is set only in edit mode, so it selects the
                                        // update message here.
                                        if (donorId == null) {
                                            successToast = Toast.makeText(getActivity(), "Donor Successfully Added!", Toast.LENGTH_LONG);
                                        } else {
                                            successToast = Toast.makeText(getActivity(), "Updated Successfully", Toast.LENGTH_SHORT);
                                        }
                                        successToast.show();
                                        // On success the form closes by going back; on refusal it
                                        // stays open with the entered values.
                                        getActivity().onBackPressed();
                                    } else {
                                        Toast.makeText(getActivity(), "Operation Failed", Toast.LENGTH_SHORT).show();
                                    }
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // Network and HTTP errors are only logged; the user sees the dialog close
                        // with no message.
                        Log.d(VolleyLog.TAG, "onErrorResponse: error: " + volleyError.toString());
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("full_name", fullName);
                        params.put("mobile", mobile);
                        params.put("city", city);
                        params.put("address", address);
                        params.put("state", state);
                        params.put("country", country);
                        params.put("habits", habits);
                        params.put("date_of_birth", dateOfBirth);
                        params.put("lastDonationDate", lastDonationDate);
                        params.put("blood_group", bloodGroup);
                        params.put("devId", deviceId);
                        if (!newDonor) {
                            params.put("id", donorId);
                        }
                        return params;
                    }
                });
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } else {
            AppConfig.showNoInternetDialog(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Detaching and reattaching rebuilds the view through onCreateView, which reloads the form
        // and the cities; clearing the flag limits this to one rebuild each time it is set.
        if (popOnResume) {
            getActivity().getSupportFragmentManager().beginTransaction().detach(this).attach(this).commit();
            popOnResume = false;
        }
    }

    /**
     * Fetches the city list and fills the city spinner. On success the list is cached, and on
     * error the cached list is used. If parsing fails or the cache is empty, the spinner stays
     * without items and only the typed city can be submitted.
     */
    private void loadCities() {
        cities = new ArrayList<>();
        if (getActivity() != null) {
            Volley.newRequestQueue(getActivity()).add(new StringRequest(Request.Method.POST, AppConfig.serverUrl + "/api.php?cities",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.d("mytag", s);
                            try {
                                JSONObject jObject = new JSONObject(s);
                                JSONArray jArray = jObject.getJSONArray("BloodBank");

                                // One slot more than the server list, for the placeholder: for
                                // example, 3 cities give labels at 0 to 3, with "Other City" at 0.
                                cityNames = new String[jArray.length() + 1];
                                cityNames[0] = "Other City";
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject object = jArray.getJSONObject(i);
                                    City city = new City(object.getString("id"), object.getString("city_name"), object.getString("latitude"), object.getString("longitude"));
                                    cities.add(city);
                                    cityNames[i + 1] = city.getName();
                                }
                                // The list is cached before the spinner is filled; a parse error
                                // earlier skips both steps.
                                cityCache.insertCities(cities);
                                populateSpinner(cityNames, citySpinner);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d(VolleyLog.TAG, "onErrorResponse: " + volleyError.networkResponse + " " + volleyError.getMessage());

                    //get from database
                    cities = cityCache.loadCities();
                    if (cities != null) {
                        // An empty cache leaves the spinner without an adapter.
                        if (cities.size() > 0) {
                            cityNames = new String[cities.size() + 1];
                            cityNames[0] = "Other City";
                            for (int i = 0; i < cities.size(); i++) {
                                cityNames[i + 1] = cities.get(i).getName();
                            }
                            populateSpinner(cityNames, citySpinner);
                        }
                    }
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
            AppConfig.showNoInternetDialog(getActivity());
        }
    }

}
