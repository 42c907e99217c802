/*
 * Exercises the blood bank, donor and request lists and the my-entries screens of a MainActivity
 * created before each test. Entries are put straight into the stub server through server.answer
 * with a chosen devId. A list is opened through navigation and awaited until its adapter holds the
 * expected row count. Then the search box, row taps, the detail sheet dialog and the call and map
 * buttons are driven. Started intents come from the shadow activity's queue, and each read removes
 * one, so a test drains the queue before a click to see only the intent that click caused.
 */
package com.melvoro.apps.sedsed;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melvoro.apps.sedsed.activities.MainActivity;
import com.melvoro.apps.sedsed.blood.AddBloodRequestFragment;
import com.melvoro.apps.sedsed.blood.AddDonorFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The blood bank, donor and request lists, their search, sheets, calls and maps, and my entries.
 */
public class ListsTest extends AppTest {

    private MainActivity main;

    @Before
    public void startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Builds request parameters from alternating key and value arguments. fields must have even
     * length or fields[i + 1] throws, and devId is put last, so it overrides any devId pair.
     */
    private void addEntry(String action, String devId, String... fields) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        params.put("devId", devId);
        server.answer(action, params);
    }

    /**
     * The mobile is 0915 plus the name length, so Badr Osman (10 characters) gets 091510, the
     * number the call test expects.
     */
    private void addDonor(String name, String devId) throws Exception {
        addEntry("add_donor", devId, "full_name", name, "mobile", "0915" + name.length(), "city", "Khartoum",
                "address", "Street", "date_of_birth", "01/01/1990", "blood_group", "A+", "country", "Sudan",
                "state", "Khartoum", "lastDonationDate", "01/01/2026", "habits", "none");
    }

    /**
     * Same scheme with 0916, so Badr Osman's request number is 091610.
     */
    private void addRequest(String name, String devId) throws Exception {
        addEntry("add_blood_request", devId, "full_name", name, "mobile", "0916" + name.length(), "blood_group", "O+",
                "no_of_bags", "2", "city", "Khartoum", "hospital_name", name + " Hospital", "message", "soon", "dob", "01/12/2026");
    }

    private Fragment shown() {
        // a frame, so the lists lay out their rows
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        return shown(main);
    }

    /**
     * Waits for the adapter to exist and hold exactly rows items. Then it idles again so the rows
     * are laid out and getChildAt can find them.
     */
    private RecyclerView openList(int navId, int listId, int rows) throws Exception {
        main.navigateTo(navId);
        RecyclerView list = shown().getView().findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        shown();
        return list;
    }

    /**
     * The search field is the toolbar menu's action view. It is expanded before the query is set,
     * and passing false only changes the text, which fires the query-text listener without
     * submitting.
     */
    private void typeSearch(String text) {
        SearchView searchView = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        searchView.setIconified(false);
        searchView.setQuery(text, false);
    }

    /**
     * The filter must leave exactly one row before the caller taps the first child.
     */
    private void search(RecyclerView list, String text) throws Exception {
        typeSearch(text);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        shown();
    }

    /**
     * Sends a down and, 50 ms later, an up at the row's centre. The row's x and y are relative to
     * the list, which is the frame the list's touch events use. The idle runs the click that
     * follows the up event.
     */
    private void tap(View list, View row) {
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The sheet is reached through the latest dialog's view with id name, so the dialog must
     * contain one.
     */
    private View sheet() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.name).getRootView();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void bloodBanksSearchTapShowsThatBankToCallAndLocate() throws Exception {
        RecyclerView list = openList(R.id.nav_blood_banks, R.id.rv_blood_banks, 3);
        // The progress bar is hidden once the three banks have arrived.
        assertEquals(View.GONE, shown().getView().findViewById(R.id.pb_cat).getVisibility());
        search(list, "nile");
        tap(list, list.getChildAt(0));
        View sheet = sheet();
        assertEquals("North Blood Bank", text(sheet, R.id.name));
        assertEquals("15.6400, 32.4800", text(sheet, R.id.latLon));

        // Drains the queue so the next read returns only the call button's intent.
        started();
        sheet.findViewById(R.id.call).performClick();
        // the call permission asked for at startup was denied: the dialer opens with the number
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        // With CALL_PHONE granted, the same button now places the call directly.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        sheet.findViewById(R.id.call).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0922222222"), call.getData());
        sheet.findViewById(R.id.locate).performClick();
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=15.6400,32.4800&travelmode=driving",
                started().getDataString());

        // The row's own call and map buttons give the same number and destination as the sheet.
        list.getChildAt(0).findViewById(R.id.callContact).performClick();
        assertEquals(Uri.parse("tel:0922222222"), started().getData());
        list.getChildAt(0).findViewById(R.id.locateMap).performClick();
        assertTrue(started().getDataString().contains("destination=15.6400,32.4800"));
    }

    @Test
    public void bloodBanksWithNoneShowTheEmptyText() throws Exception {
        // With the bank list emptied, the server answers with no rows, so the list hides and the
        // empty text shows.
        server.lists.get("bloodbanks").clear();
        RecyclerView list = openList(R.id.nav_blood_banks, R.id.rv_blood_banks, 0);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.tv_empty_cat).getVisibility());
    }

    @Test
    public void donorsSearchTapShowsThatDonorToCall() throws Exception {
        addDonor("Amna", "device-1");
        addDonor("Badr Osman", "device-2");
        RecyclerView list = openList(R.id.nav_blood_donors, R.id.rv_blood_donors, 2);
        // Edit controls stay hidden in the public donor list.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ll_editing).getVisibility());
        search(list, "osman");
        tap(list, list.getChildAt(0));
        View sheet = sheet();
        assertEquals("Badr Osman", text(sheet, R.id.name));
        started();
        sheet.findViewById(R.id.call).performClick();
        assertEquals(Uri.parse("tel:091510"), started().getData());
    }

    @Test
    public void requestsSearchTapShowsThatRequestToCall() throws Exception {
        addRequest("Amna", "device-1");
        addRequest("Badr Osman", "device-2");
        RecyclerView list = openList(R.id.nav_blood_requests, R.id.rv_blood_requests, 2);
        search(list, "badr");
        tap(list, list.getChildAt(0));
        View sheet = sheet();
        assertEquals("Badr Osman Hospital", text(sheet, R.id.hospital));
        assertEquals("2 Bags", text(sheet, R.id.noOfBags));
        started();
        list.getChildAt(0).findViewById(R.id.iv_call).performClick();
        assertEquals(Uri.parse("tel:091610"), started().getData());
    }

    @Test
    public void aListTakesASearchBeforeItsAnswerAndShowsTheEmptyTextWhenNoneComes() throws Exception {
        // Each list is opened while the silent server holds its request, and a search is typed
        // before any answer. Once the socket closes no rows arrive, so the progress bar must go
        // away and the empty text show.
        for (int navId : new int[]{R.id.nav_blood_banks, R.id.nav_blood_donors, R.id.nav_blood_requests}) {
            ServerSocket silent = silentServer();
            main.navigateTo(navId);
            View view = shown().getView();
            typeSearch("nile");
            silent.close();
            waitFor(() -> view.findViewById(R.id.pb_cat).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, view.findViewById(R.id.tv_empty_cat).getVisibility());
        }
    }

    /**
     * Navigating to nav_changeEdit shows a chooser: item 0 opens my donors and item 1 my requests.
     * Rows are then awaited as in openList.
     */
    private RecyclerView openMyEntries(int choice, int listId, int rows) throws Exception {
        main.navigateTo(R.id.nav_changeEdit);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose.getListView()).performItemClick(choice);
        RecyclerView list = shown().getView().findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        shown();
        return list;
    }

    /**
     * Taps the first row's delete button and confirms with the positive button; the idle lets the
     * confirm handler run.
     */
    private void confirmDelete(RecyclerView list, int deleteId) {
        list.getChildAt(0).findViewById(deleteId).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myDonorsListOnlyMineToEditAndDelete() throws Exception {
        addDonor("Amna", "device-1");
        addDonor("Badr", "device-2");
        // Of two donors, only Amna, added with device-1, is listed, and her edit controls are
        // visible.
        RecyclerView list = openMyEntries(0, R.id.rv_blood_donors, 1);
        assertEquals(main.getString(R.string.edit_donors), main.getSupportActionBar().getTitle().toString());
        View row = list.getChildAt(0);
        assertEquals("Amna", text(row, R.id.dName));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_editing).getVisibility());

        confirmDelete(list, R.id.dDelete);
        waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        // After the delete, only the other device's donor remains on the server.
        assertEquals(1, server.lists.get("donors").size());
        assertEquals("Badr", server.lists.get("donors").get(0).getString("full_name"));

        // Re-adding Amna and going home before reopening gives a fresh list whose edit button
        // opens the donor form.
        addDonor("Amna", "device-1");
        main.navigateTo(R.id.nav_home);
        list = openMyEntries(0, R.id.rv_blood_donors, 1);
        list.getChildAt(0).findViewById(R.id.editDonor).performClick();
        assertTrue(shown() instanceof AddDonorFragment);
    }

    @Test
    public void myRequestsDeleteTheServerRefusesShowsOperationFailed() throws Exception {
        addRequest("Amna", "device-1");
        RecyclerView list = openMyEntries(1, R.id.rv_blood_requests, 1);
        // Handing the stored request to device-2 after the list has loaded makes the server refuse
        // the delete. The row stays and Operation Failed shows.
        server.lists.get("bloodrequests").get(0).put("devId", "device-2");
        confirmDelete(list, R.id.rDelete);
        waitFor(() -> "Operation Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.lists.get("bloodrequests").size());

        // The row's edit button still opens the request form after the refused delete.
        list.getChildAt(0).findViewById(R.id.editReq).performClick();
        assertTrue(shown() instanceof AddBloodRequestFragment);
    }
}
