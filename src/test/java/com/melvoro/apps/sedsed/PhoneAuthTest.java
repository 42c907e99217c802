/*
 * Runs the phone sign-in activity under Robolectric against the stubbed sign-in service and the
 * test server. The tests check where the activity leads next, what AppSettings keeps, and what
 * reaches the server's phones list. startPhoneAuth must run first, because it sets the auth field
 * that sendCode and signIn work on; signIn goes the whole way from the number to MainActivity. The
 * stub FirebaseAuth keeps the signed-in user in one static instance, so a sign-in carries over to
 * an activity opened later in the same test.
 */
package com.melvoro.apps.sedsed;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvoro.apps.sedsed.activities.MainActivity;
import com.melvoro.apps.sedsed.activities.PhoneAuth;
import com.melvoro.apps.sedsed.activities.SplashActivity;
import com.melvoro.apps.sedsed.utils.AppSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhoneAuthTest extends AppTest {

    private PhoneAuth auth;

    private PhoneAuth startPhoneAuth() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and any
        // redirect made in those steps has already happened when the caller looks.
        auth = Robolectric.buildActivity(PhoneAuth.class).setup().get();
        return auth;
    }

    private void sendCode(String number) throws Exception {
        ((EditText) auth.findViewById(R.id.fieldPhoneNumber)).setText(number);
        auth.findViewById(R.id.buttonStartVerification).performClick();
        // The stub PhoneAuthProvider answers in a task posted to the main looper, so the verify
        // button is enabled only after that task has run; waitFor polls until then.
        waitFor(() -> auth.findViewById(R.id.buttonVerifyPhone).isEnabled());
    }

    private String signIn() throws Exception {
        startPhoneAuth();
        sendCode("0912345678");
        // a resent code comes with a new verification id, which signs in as well
        auth.findViewById(R.id.buttonResend).performClick();
        // Idling runs the posted answer to the resend before the code is typed, so verification
        // uses the id that answer delivered.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) auth.findViewById(R.id.fieldVerificationCode)).setText("123456");
        auth.findViewById(R.id.buttonVerifyPhone).performClick();
        // peekNextStartedActivity only looks at the recorded start and does not consume it, so
        // signIn can still return it through lastStarted.
        waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null);
        return lastStarted(auth);
    }

    @Test
    public void signInStoresAndPostsTheNumberThenHandsOverToMain() throws Exception {
        assertEquals(MainActivity.class.getName(), signIn());
        assertTrue(auth.isFinishing());
        // The stub country picker drops the leading 0 of 0912345678 and adds its fixed +249, which
        // gives +249912345678.
        assertEquals("+249912345678", new AppSettings(auth).getPhoneNumber());
        // The test waits for the post to reach the server and only then reads the phones list,
        // which must hold exactly one entry.
        waitFor(() -> server.lists.get("phones").size() == 1);
        JSONObject phone = server.lists.get("phones").get(0);
        assertEquals("+249912345678", phone.getString("phone"));
        assertEquals("device-1", phone.getString("deviceId"));
    }

    @Test
    public void rejectedNumberOrEmptyCodeShowsErrorAndSignsNothingIn() throws Exception {
        startPhoneAuth();
        assertEquals(auth.getString(R.string.signed_out), ((TextView) auth.findViewById(R.id.status)).getText().toString());
        assertFalse(auth.findViewById(R.id.buttonVerifyPhone).isEnabled());
        ((EditText) auth.findViewById(R.id.fieldPhoneNumber)).setText("123");
        auth.findViewById(R.id.buttonStartVerification).performClick();
        // The stub picker turns "123" into +249123, which has only six digits after the plus, so
        // the stub provider's posted check calls onVerificationFailed; idling runs that task
        // before the errors are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(auth.getString(R.string.invalid_phone), ((EditText) auth.findViewById(R.id.fieldPhoneNumber)).getError().toString());
        assertEquals(auth.getString(R.string.verification_failed), ((TextView) auth.findViewById(R.id.detail)).getText().toString());
        assertTrue(auth.findViewById(R.id.buttonStartVerification).isEnabled());
        // no code was sent, so there is nothing to verify yet
        assertFalse(auth.findViewById(R.id.buttonVerifyPhone).isEnabled());
        sendCode("0912345678");
        assertTrue(auth.findViewById(R.id.buttonResend).isEnabled());
        auth.findViewById(R.id.buttonVerifyPhone).performClick();
        assertEquals(auth.getString(R.string.cannot_be_empty), ((EditText) auth.findViewById(R.id.fieldVerificationCode)).getError().toString());
        // A null here shows that the empty code started no activity at all.
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void signedInUserGoesStraightOnAndSignOutButtonResets() throws Exception {
        signIn();
        // The user from the first sign-in is still signed in, so this new PhoneAuth starts
        // MainActivity at once and shows its signed-in buttons.
        PhoneAuth again = startPhoneAuth();
        assertEquals(MainActivity.class.getName(), lastStarted(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.signedInButtons).getVisibility());

        again.findViewById(R.id.signOutButton).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.signedInButtons).getVisibility());
        assertTrue(again.findViewById(R.id.buttonStartVerification).isEnabled());
    }

    @Test
    public void signOutFromMainClearsNumberAndReturnsToSignedOutPhoneAuth() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigateTo(R.id.nav_signout);
        assertNull(new AppSettings(main).getPhoneNumber());
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class.getName(), lastStarted(main));

        // No user is left after the sign-out, so this PhoneAuth starts nothing and keeps the
        // signed-in buttons hidden.
        PhoneAuth after = startPhoneAuth();
        assertNull(lastStarted(after));
        assertEquals(View.GONE, after.findViewById(R.id.signedInButtons).getVisibility());
    }
}
