// Stand-in for Firebase Auth's PhoneAuthProvider (a sign-in service, not served here). It sends no
// SMS and checks no code: every verification of a number in E.164 form answers onCodeSent, on the
// main looper as the real service answers later, with a fresh verification id that FirebaseAuth
// then accepts; any other number fails verification.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    /** Verification ids issued so far, with the number each was issued for. */
    static final Map<String, String> issued = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        // The timeout, activity and token are ignored, and no SMS is sent, whereas Firebase texts
        // the code.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!phoneNumber.matches("\\+[1-9][0-9]{7,14}")) {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("The phone number is not in E.164 form"));
                    return;
                }
                String id = UUID.randomUUID().toString();
                issued.put(id, phoneNumber);
                // onVerificationCompleted is never called here, while Firebase may call it when it
                // verifies the number without a typed code.
                callbacks.onCodeSent(id, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null || verificationId.isEmpty() || smsCode == null || smsCode.isEmpty()) {
            throw new IllegalArgumentException("A credential needs a verification id and a code");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
    }
}
