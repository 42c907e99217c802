// Stand-in for Firebase Auth's PhoneAuthCredential (not served here): a verification id and the
// code typed for it.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    /** The SMS code. */
    public String c() {
        return smsCode;
    }
}
