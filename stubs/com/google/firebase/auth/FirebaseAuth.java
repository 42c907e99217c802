// Stand-in for Firebase Auth's FirebaseAuth (a sign-in service, not served here). Signing in
// succeeds for any credential whose verification id PhoneAuthProvider issued, and the user stays
// until d() signs out.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        // Only the verification id is checked here and the typed code is ignored, unlike Firebase,
        // which rejects a wrong code.
        String phoneNumber = PhoneAuthProvider.issued.get(credential.verificationId);
        if (phoneNumber == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("Unknown verification id"));
        }
        currentUser = new FirebaseUser(phoneNumber);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    /** Sets the language of the SMS; there is none here. */
    public void a(String languageCode) {
    }

    /** Signs out. */
    public void d() {
        currentUser = null;
    }
}
