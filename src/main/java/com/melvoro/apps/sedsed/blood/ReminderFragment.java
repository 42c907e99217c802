/*
 * Lets the user pick a day and writes a one-hour calendar event for it, with an alert, through the
 * calendar content provider. The date listener fills reminderDay, and saveReminder refuses to
 * write anything until that is set. The event insert must come before the reminder insert, because
 * the reminder row needs the new event's id, which is taken from the URI the first insert returns.
 */
package com.melvoro.apps.sedsed.blood;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import com.melvoro.apps.sedsed.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Adds a blood-donation reminder for a picked day to the device's calendar, which is what the
 * calendar permissions asked for at start are for.
 */
public class ReminderFragment extends Fragment {

    private TextInputEditText dateInput;

    // null until a date is picked
    private Calendar reminderDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reminder, container, false);
        dateInput = rootView.findViewById(R.id.reminderDate);
        // The field cannot take focus, so the date can only come from the dialog.
        dateInput.setFocusable(false);
        final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                reminderDay = Calendar.getInstance();
                // the reminder stands at 9:00 of the picked day
                reminderDay.set(year, monthOfYear, dayOfMonth, 9, 0, 0);
                AddDonorFragment.formatDate(reminderDay, dateInput);
                // Clears the error left by a save that was tried before any date was picked.
                dateInput.setError(null);
            }
        };
        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar today = Calendar.getInstance();
                // The dialog always opens on today, not on the last picked day.
                new DatePickerDialog(getActivity(), listener, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        rootView.findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveReminder();
            }
        });
        return rootView;
    }

    /**
     * Inserts the event into calendar 1, then an alert an hour before it.
     */
    private void saveReminder() {
        // With no picked day nothing is written to the calendar; only the field error is shown.
        if (reminderDay == null) {
            dateInput.setError(getString(R.string.enter_date));
            return;
        }
        ContentResolver resolver = getActivity().getContentResolver();
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.TITLE, getString(R.string.reminder_title));
        event.put(CalendarContract.Events.DTSTART, reminderDay.getTimeInMillis());
        // The end is one hour after the start: 60 × 60 × 1000 = 3,600,000 ms, so 9:00 to 10:00.
        event.put(CalendarContract.Events.DTEND, reminderDay.getTimeInMillis() + 60 * 60 * 1000);
        // The provider needs a time zone on insert. The default zone is also the one the Calendar
        // used to compute DTSTART.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);

        ContentValues reminder = new ContentValues();
        // The new event's id is the last path segment of the returned URI, so a URI ending in /42
        // gives event id 42.
        reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // An alert 60 minutes before a 9:00 start fires at 8:00.
        reminder.put(CalendarContract.Reminders.MINUTES, 60);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        Toast.makeText(getActivity(), getString(R.string.reminder_saved), Toast.LENGTH_SHORT).show();
    }
}
