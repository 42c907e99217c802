/*
 * Drives the donor, blood request and reminder forms of a MainActivity built fresh before each
 * test: it types into fields, picks dates through the real DatePickerDialog and presses save.
 * Results are checked in four places: the entries the stub server stored in its per-kind lists,
 * the errors set on the form's EditTexts, the latest toast, and, for the reminder, the inserts
 * recorded by the shadow content resolver. The field form must be reassigned from shown(main)
 * after every navigation, because every helper looks fields up in whatever view it holds. waitFor
 * guards each step that depends on an answer from the server.
 */
package com.melvoro.apps.sedsed;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvoro.apps.sedsed.activities.MainActivity;
import com.melvoro.apps.sedsed.blood.HomeMenuFragment;
import com.melvoro.apps.sedsed.models.BloodRequest;
import com.melvoro.apps.sedsed.models.Donor;
import com.melvoro.apps.sedsed.server.ApiServer;
import com.melvoro.apps.sedsed.utils.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The donor, blood request and reminder forms.
 */
public class FormsTest extends AppTest {

    private MainActivity main;
    /**
     * Root view of the form under test; type, error and pickDate all search it, so it points at a
     * stale view after a navigation until reassigned.
     */
    private View form;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the field carries no error, so a cleared error can be checked with
     * assertNull.
     */
    private String error(int id) {
        CharSequence error = ((EditText) form.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Opens the field's date picker by clicking it, sets the date and presses OK. The month is
     * zero-based as in DatePicker, so (1990, 2, 5) is expected to read 05/03/1990.
     */
    private void pickDate(int id, int year, int month, int day) {
        form.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's date callback write the field before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The city spinner gets an adapter only once the city list has loaded, so this waits for it.
     * The second shown lays the filled spinner out before any selection is made.
     */
    private void openDonorForm() throws Exception {
        main.navigateTo(R.id.nav_add_donor);
        form = shown(main).getView();
        Spinner cities = form.findViewById(R.id.citySpinner);
        waitFor(() -> cities.getAdapter() != null);
        shown(main);
    }

    /**
     * Fills every field the donor form checks. City index 1 is saved as Khartoum and blood group
     * index 2 as B+, as the first test asserts; the last donation date (2026, 0, 10) becomes
     * 10/01/2026.
     */
    private void fillDonor() {
        type(R.id.fullName, "Amna Ali");
        type(R.id.mobile, "09123456789");
        type(R.id.address, "Street 1");
        type(R.id.state, "Khartoum State");
        type(R.id.country, "Sudan");
        type(R.id.habbits, "none");
        pickDate(R.id.dob, 1990, 2, 5);
        pickDate(R.id.lastDonatedBlood, 2026, 0, 10);
        ((Spinner) form.findViewById(R.id.citySpinner)).setSelection(1);
        ((Spinner) form.findViewById(R.id.bloodGroupSpinner)).setSelection(2);
        shown(main);
    }

    /**
     * Waits until the server holds exactly one entry of the given kind and returns it; zero or two
     * entries never satisfy the wait.
     */
    private JSONObject waitForEntry(String list) throws Exception {
        waitFor(() -> server.lists.get(list).size() == 1);
        return server.lists.get(list).get(0);
    }

    @Test
    public void addDonorPostsTheFormWithServerCitiesAndGoesBack() throws Exception {
        openDonorForm();
        // Item 2 of the loaded city adapter is Omdurman, checked before any selection is made.
        assertEquals("Omdurman", ((Spinner) form.findViewById(R.id.citySpinner)).getAdapter().getItem(2));
        fillDonor();
        assertEquals("05/03/1990", ((TextView) form.findViewById(R.id.dob)).getText().toString());
        form.findViewById(R.id.saveBtn).performClick();

        // Dates go out in the same day/month/year text the fields show, and devId is sent as
        // device-1.
        JSONObject donor = waitForEntry("donors");
        assertEquals("Amna Ali", donor.getString("full_name"));
        assertEquals("Khartoum", donor.getString("city"));
        assertEquals("B+", donor.getString("blood_group"));
        assertEquals("05/03/1990", donor.getString("date_of_birth"));
        assertEquals("10/01/2026", donor.getString("lastDonationDate"));
        assertEquals("device-1", donor.getString("devId"));
        waitFor(() -> "Donor Successfully Added!".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful save, the form returns to the home menu.
        assertTrue(shown(main) instanceof HomeMenuFragment);
    }

    @Test
    public void donorValidationMarksEveryEmptyFieldAndPostsNothing() throws Exception {
        // saved before the city list has come
        ServerSocket silent = silentServer();
        main.navigateTo(R.id.nav_add_donor);
        form = shown(main).getView();
        form.findViewById(R.id.saveBtn).performClick();
        // Even before any city list exists, a save reports the missing city on the other-city
        // field.
        assertEquals("Enter Your City", error(R.id.otherCity));
        // Closing the silent socket and pointing AppConfig.serverUrl back at the stub server lets
        // the rest of the test load cities normally.
        silent.close();
        AppConfig.serverUrl = server.url();

        // Going home first means openDonorForm builds a new form, not the one that never received
        // cities.
        main.navigateTo(R.id.nav_home);
        openDonorForm();
        ((Spinner) form.findViewById(R.id.citySpinner)).setSelection(0);
        shown(main);
        // Selection 0 is the entry that reveals the typed-city input tInputOther.
        assertEquals(View.VISIBLE, form.findViewById(R.id.tInputOther).getVisibility());
        // Seven digits, under the 11-character minimum, so the mobile error appears next to the
        // empty-field errors.
        type(R.id.mobile, "0912345");
        form.findViewById(R.id.saveBtn).performClick();
        assertEquals("Please Enter a Name", error(R.id.fullName));
        assertEquals("Length should be 11 or greater", error(R.id.mobile));
        assertEquals("Enter Date of birth", error(R.id.dob));
        assertEquals("Enter Your City", error(R.id.otherCity));

        fillDonor();
        ((Spinner) form.findViewById(R.id.citySpinner)).setSelection(0);
        shown(main);
        // After fillDonor the only invalid field is the cleared name, so this save with Atbara
        // typed is rejected and posts nothing.
        type(R.id.otherCity, "Atbara");
        type(R.id.fullName, "");
        form.findViewById(R.id.saveBtn).performClick();
        // the typed city is changed before the next save
        type(R.id.fullName, "Amna Ali");
        type(R.id.otherCity, "Kassala");
        form.findViewById(R.id.saveBtn).performClick();
        // Kassala is stored and waitForEntry sees a single entry, so the city is read from the
        // field at each save and the rejected attempt left nothing behind.
        assertEquals("Kassala", waitForEntry("donors").getString("city"));
    }

    @Test
    public void aSaveReplyThatIsNotTheExpectedJsonLetsGoOfTheProgressDialog() throws Exception {
        // Replaces the stub server with one that answers add_donor with plain text instead of
        // JSON. Every other action is passed through, so the city list still loads.
        server.stop();
        server = new ApiServer(new File("stubs")) {
            @Override
            public synchronized String answer(String action, Map<String, String> params) throws JSONException {
                return action.equals("add_donor") ? "Database error" : super.answer(action, params);
            }
        };
        AppConfig.serverUrl = server.url();
        openDonorForm();
        fillDonor();
        form.findViewById(R.id.saveBtn).performClick();
        // The latest dialog right after the click is the save's progress dialog; the test passes
        // once the unparsable reply makes it close.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void editDonorPostsTheIdAndItsOwnGroupAndOnlyTheOwnerMayEdit() throws Exception {
        openDonorForm();
        fillDonor();
        form.findViewById(R.id.saveBtn).performClick();
        // The id the server gave the new donor is what the edit below must post back.
        String id = waitForEntry("donors").getString("id");
        waitFor(() -> "Donor Successfully Added!".equals(ShadowToast.getTextOfLatestToast()));

        // Opening a donor's detail puts the form in edit mode, shown by the Update button and the
        // edit title.
        main.openDonorDetail(new Donor(id, "Amna Ali", "09123456789", "Khartoum", "Street 1", "05/03/1990",
                "B+", "Sudan", "Khartoum State", "10/01/2026", "none"));
        form = shown(main).getView();
        assertEquals("Update", ((TextView) form.findViewById(R.id.saveBtn)).getText().toString());
        assertEquals(main.getString(R.string.edit_donors), ((TextView) form.findViewById(R.id.title)).getText().toString());
        waitFor(() -> ((Spinner) form.findViewById(R.id.citySpinner)).getAdapter() != null);
        shown(main);
        type(R.id.address, "Street 2");
        form.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> "Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Street 2", server.lists.get("donors").get(0).getString("address"));
        // blood_group stays B+, so the update sends the donor's own group.
        assertEquals("B+", server.lists.get("donors").get(0).getString("blood_group"));

        // Giving the stored entry another devId makes this device no longer its owner. The next
        // update must fail and leave the address at Street 2.
        server.lists.get("donors").get(0).put("devId", "another-device");
        main.openDonorDetail(new Donor(id, "Amna Ali", "09123456789", "Khartoum", "Street 3", "05/03/1990",
                "B+", "Sudan", "Khartoum State", "10/01/2026", "none"));
        form = shown(main).getView();
        waitFor(() -> ((Spinner) form.findViewById(R.id.citySpinner)).getAdapter() != null);
        shown(main);
        form.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> "Operation Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Street 2", server.lists.get("donors").get(0).getString("address"));
    }

    @Test
    public void bloodRequestIsAddedThenEditedThroughTheForm() throws Exception {
        main.navigateTo(R.id.nav_add_blood_request);
        form = shown(main).getView();
        // Saving the empty form posts nothing and marks the hospital field with the
        // cannot_be_empty message.
        form.findViewById(R.id.saveBtn).performClick();
        assertEquals(main.getString(R.string.cannot_be_empty), error(R.id.hospitalName));
        assertEquals(0, server.lists.get("bloodrequests").size());

        type(R.id.fullName, "Omer Hassan");
        type(R.id.mobile, "0912000000");
        type(R.id.noOfBags, "3");
        type(R.id.city, "Khartoum");
        type(R.id.hospitalName, "Central Hospital");
        type(R.id.message, "Urgent");
        // Month 11 is December, so the date goes out as 20/12/2026 under the dob key.
        pickDate(R.id.dob, 2026, 11, 20);
        ((Spinner) form.findViewById(R.id.bloodGroupSpinner)).setSelection(7);
        form.findViewById(R.id.saveBtn).performClick();
        JSONObject request = waitForEntry("bloodrequests");
        assertEquals("O-", request.getString("blood_group"));
        assertEquals("3", request.getString("no_of_bags"));
        assertEquals("Central Hospital", request.getString("hospital_name"));
        assertEquals("20/12/2026", request.getString("dob"));
        assertEquals("device-1", request.getString("devId"));
        waitFor(() -> "Blood Request Successfully Added!".equals(ShadowToast.getTextOfLatestToast()));

        // The edit form preselects the request's group O-; only no_of_bags changes, from 3 to 5.
        main.openBloodRequestDetail(new BloodRequest(request.getString("id"), "Omer Hassan", "0912000000", "O-", "3",
                "Khartoum", "Central Hospital", "Urgent", "20/12/2026"));
        form = shown(main).getView();
        assertEquals("Update", ((TextView) form.findViewById(R.id.saveBtn)).getText().toString());
        assertEquals("O-", ((Spinner) form.findViewById(R.id.bloodGroupSpinner)).getSelectedItem());
        type(R.id.noOfBags, "5");
        form.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> "Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", server.lists.get("bloodrequests").get(0).getString("no_of_bags"));
    }

    @Test
    public void reminderNeedsADateThenInsertsTheEventAndItsAlert() {
        main.navigateTo(R.id.nav_reminder);
        form = shown(main).getView();
        ShadowContentResolver resolver = shadowOf(main.getContentResolver());
        // Without a date, save sets the enter_date error and inserts nothing into the calendar.
        form.findViewById(R.id.saveBtn).performClick();
        assertEquals(main.getString(R.string.enter_date), error(R.id.reminderDate));
        assertTrue(resolver.getInsertStatements().isEmpty());

        // Picking a date clears the error before saving.
        pickDate(R.id.reminderDate, 2027, 0, 15);
        assertNull(error(R.id.reminderDate));
        // A dated save makes two inserts in order: the event in calendar 1 titled with
        // reminder_title, then its reminder row using the alert method, followed by the
        // reminder_saved toast.
        form.findViewById(R.id.saveBtn).performClick();
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        assertEquals(2, inserts.size());
        assertEquals(CalendarContract.Events.CONTENT_URI, inserts.get(0).getUri());
        assertEquals(1L, (long) inserts.get(0).getContentValues().getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals(main.getString(R.string.reminder_title), inserts.get(0).getContentValues().getAsString(CalendarContract.Events.TITLE));
        assertEquals(CalendarContract.Reminders.CONTENT_URI, inserts.get(1).getUri());
        assertEquals(CalendarContract.Reminders.METHOD_ALERT,
                (int) inserts.get(1).getContentValues().getAsInteger(CalendarContract.Reminders.METHOD));
        assertEquals(main.getString(R.string.reminder_saved), ShadowToast.getTextOfLatestToast());
    }
}
