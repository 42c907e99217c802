package com.melvoro.apps.sedsed.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melvoro.apps.sedsed.R;
import com.melvoro.apps.sedsed.utils.AppConfig;
import com.melvoro.apps.sedsed.utils.AppSettings;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Drives phone sign-in through the STATE_* values; any state with a signed-in user ends in
 * MainActivity.
 */
public class PhoneAuth extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "PhoneAuth";

    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_CODE_SENT = 2;
    private static final int STATE_VERIFY_FAILED = 3;
    private static final int STATE_VERIFY_SUCCESS = 4;
    private static final int STATE_SIGNIN_FAILED = 5;
    private static final int STATE_SIGNIN_SUCCESS = 6;
    private FirebaseAuth auth;
    private String verificationId;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private boolean verifyInProgress = false;
    private ViewGroup signedInLayout;
    private TextView statusView;
    private TextView detailView;
    private EditText phoneField;
    private EditText codeField;
    private Button startButton;
    private Button verifyButton;
    private Button resendButton;
    private String phoneNumber;
    CountryCodePicker countryCodePicker;

    /**
     * Shorthand for states with a user but no credential.
     */
    private void updateUi(int uiState, FirebaseUser user) {
        updateUi(uiState, user, null);
    }

    /**
     * Shorthand for states from the verification callbacks, where no user exists yet.
     */
    private void updateUi(int uiState, PhoneAuthCredential cred) {
        updateUi(uiState, null, cred);
    }

    /**
     * Enabled views change only for the four verification states; the two sign-in states change
     * the detail text at most, so controls keep their prior enabled state.
     */
    private void updateUi(int uiState, FirebaseUser user, PhoneAuthCredential cred) {


        switch (uiState) {
            case STATE_INITIALIZED:
                enableViews(startButton, phoneField);
                disableViews(verifyButton, resendButton, codeField);
                detailView.setText(null);
                break;
            case STATE_CODE_SENT:
                enableViews(verifyButton, resendButton, phoneField, codeField);
                disableViews(startButton);
                detailView.setText(getString(R.string.code_sent));
                break;
            // The user can retry, resend or change the number; verify needs the id of a sent code.
            case STATE_VERIFY_FAILED:
                enableViews(startButton, resendButton, phoneField, codeField);
                verifyButton.setEnabled(verificationId != null);
                detailView.setText(getString(R.string.verification_failed));
                break;
            case STATE_VERIFY_SUCCESS:
                disableViews(startButton, verifyButton, resendButton, phoneField, codeField);
                detailView.setText(getString(R.string.verification_success));

                // cred is null whenever this is reached through the user-only overload.
                if (cred != null) {
                    if (cred.c() != null) {
                        codeField.setText(cred.c());
                    } else {
                        codeField.setText(getString(R.string.instant_validation));
                    }
                }
                break;
            case STATE_SIGNIN_FAILED:
                detailView.setText(getString(R.string.signin_failed));
                break;
            case STATE_SIGNIN_SUCCESS:
                break;
        }

        // The user check runs after the switch for every state, so a non-null user always opens
        // MainActivity, even from STATE_INITIALIZED.
        if (user == null) {
            signedInLayout.setVisibility(View.GONE);
                statusView.setText(getString(R.string.signed_out));
        } else {
            signedInLayout.setVisibility(View.VISIBLE);

            AppConfig.firebaseAuth = auth;

            AppSettings settings = new AppSettings(this);

            // The phone is registered only on first launch. phoneNumber is null when the user was
            // already signed in at onStart, since only startPhoneVerification sets it; the stored
            // number is then used instead.
            if (settings.isFirstLaunch()) {
                if (phoneNumber != null) {
                    settings.setPhoneNumber(phoneNumber);
                    registerUserPhone();
                } else {
                    phoneNumber = settings.getPhoneNumber();
                    if (phoneNumber != null) {
                        settings.setPhoneNumber(phoneNumber);
                        registerUserPhone();
                    }
                }
            }

            startActivity(new Intent(this, MainActivity.class));
            finish();

          }

    }


    /**
     * An existing session skips verification and goes straight on through updateUi.
     */
    private void checkCurrentUser(FirebaseUser user) {

        if (user != null) {
            updateUi(STATE_SIGNIN_SUCCESS, user);
        } else {
            setUiState(STATE_INITIALIZED);
        }

    }


    /**
     * Completion is bound to this activity, so the listener is dropped if the activity stops
     * first.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = task.getResult().getUser();
                            updateUi(STATE_SIGNIN_SUCCESS, user);
                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            // Only a credential error marks the code field; every other failure
                            // shows just the generic sign-in failed text.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                codeField.setError(getString(R.string.invalid_code));
                            }
                            setUiState(STATE_SIGNIN_FAILED);
                        }
                    }
                });
    }

    /**
     * Kept so updateUi can register the number after sign-in.
     */
    private void startPhoneVerification(String phone) {
        phoneNumber = phone;
        // Waits up to 60 seconds for automatic code retrieval before relying on manual entry.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone,
                60,
                TimeUnit.SECONDS,
                this,
                callbacks);

        // Saved in onSaveInstanceState so a recreated activity restarts verification in onStart.
        verifyInProgress = true;
    }

    /**
     * token is null until onCodeSent has run; the resend button stays disabled until
     * STATE_CODE_SENT.
     */
    private void resendVerificationCode(String phone,
                                        PhoneAuthProvider.ForceResendingToken token) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone,
                60,
                TimeUnit.SECONDS,
                this,
                callbacks,
                token);
    }

    /**
     * verificationId is set only by onCodeSent, and the verify button stays disabled until a code
     * has been sent.
     */
    private void signInWithVerificationCode(String id, String code) {
        signInWithCredential(PhoneAuthProvider.getCredential(id, code));
    }

    private void enableViews(View... views) {
        for (View v : views) {
            v.setEnabled(true);
        }
    }

    private void disableViews(View... views) {
        for (View v : views) {
            v.setEnabled(false);
        }
    }

    /**
     * Reads the current user each time, so a state shown after sign-in still opens MainActivity.
     */
    private void setUiState(int state) {
        updateUi(state, auth.getCurrentUser());
    }

    private void signOut() {
        auth.d();

        // The signed-in layout hides only if getCurrentUser() is null at this point.
        setUiState(STATE_INITIALIZED);
    }

    /**
     * The request is sent and forgotten: response and error are both ignored, and setup failures
     * are only printed.
     */
    private void registerUserPhone() {
        try {
            RequestQueue queue = Volley.newRequestQueue(this);
            // Final so the anonymous request subclass can read it when building its form fields.
            final String deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            StringRequest request = new StringRequest(Request.Method.POST, AppConfig.serverUrl + "/api.php?addUserPhone",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Reads the field when the body is built, not when the request is queued.
                    params.put("phone", phoneNumber);
                    params.put("deviceId", deviceId);
                    return params;
                }
            };


            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only rejects an empty full number; format is left to Firebase, which reports bad numbers in
     * onVerificationFailed.
     */
    private boolean validatePhoneNumber() {

        // Shadows the field so validation does not overwrite the number saved for registration.
        String phoneNumber = countryCodePicker.getFullNumberWithPlus();
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneField.setError(getString(R.string.invalid_phone));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonStartVerification:
                if (!validatePhoneNumber()) {
                    return;
                }
                startPhoneVerification(countryCodePicker.getFullNumberWithPlus());
                break;
            case R.id.buttonVerifyPhone:
                String code = codeField.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    codeField.setError(getString(R.string.cannot_be_empty));
                    return;
                }

                signInWithVerificationCode(verificationId, code);
                break;
            case R.id.buttonResend:
                resendVerificationCode(countryCodePicker.getFullNumberWithPlus(), resendToken);
                break;
            case R.id.signOutButton:
                signOut();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_auth);
        // Called here, ahead of the framework's own call after onStart, so verifyInProgress is
        // restored before onStart reads it.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        this.signedInLayout = findViewById(R.id.signedInButtons);
        this.statusView = findViewById(R.id.status);
        this.detailView = findViewById(R.id.detail);
        this.phoneField = findViewById(R.id.fieldPhoneNumber);
        this.codeField = findViewById(R.id.fieldVerificationCode);

        countryCodePicker = findViewById(R.id.ccp);
        countryCodePicker.a(phoneField);

        this.startButton = findViewById(R.id.buttonStartVerification);
        this.verifyButton = findViewById(R.id.buttonVerifyPhone);
        this.resendButton = findViewById(R.id.buttonResend);
        Button signOutButton = findViewById(R.id.signOutButton);
        this.startButton.setOnClickListener(this);
        this.verifyButton.setOnClickListener(this);
        this.resendButton.setOnClickListener(this);
        signOutButton.setOnClickListener(this);
        this.auth = FirebaseAuth.getInstance();

        this.auth.a("en");
        // Callbacks must exist before onStart can start a verification.
        this.callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.d("PhoneAuth", "onVerificationCompleted:" + credential);
                PhoneAuth.this.verifyInProgress = false;
                PhoneAuth.this.updateUi(STATE_VERIFY_SUCCESS, credential);
                PhoneAuth.this.signInWithCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.w("PhoneAuth", "onVerificationFailed", e);
                PhoneAuth.this.verifyInProgress = false;
                if ((e instanceof FirebaseAuthInvalidCredentialsException)) {
                    phoneField.setError(getString(R.string.invalid_phone));
                }
                if((e instanceof FirebaseTooManyRequestsException)){
                    Snackbar.make(findViewById(android.R.id.content), R.string.quota_ex, Snackbar.LENGTH_SHORT).show();
                }
                PhoneAuth.this.setUiState(STATE_VERIFY_FAILED);
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                Log.d("PhoneAuth", "onCodeSent:" + verificationId);
                // Both values are needed later: the id to build a credential from the typed code,
                // the token to resend.
                PhoneAuth.this.verificationId = verificationId;
                PhoneAuth.this.resendToken = token;
                PhoneAuth.this.setUiState(STATE_CODE_SENT);
            }
        };

    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_verify_in_progress", this.verifyInProgress);
    }

    public void onStart() {
        super.onStart();
        checkCurrentUser(this.auth.getCurrentUser());
        // Restarts an interrupted verification only if the picker still yields a number.
        if ((this.verifyInProgress) && (validatePhoneNumber()))
            startPhoneVerification(this.countryCodePicker.getFullNumberWithPlus());
    }

}
