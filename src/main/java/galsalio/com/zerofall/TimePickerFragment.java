package galsalio.com.zerofall;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks the time of today at which the next notification is posted. The choice goes into the
 * "db_update" preferences (hour, minute, schedule = 1), which the preview's Go reads.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), this, now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        getActivity().getSharedPreferences("db_update", Context.MODE_PRIVATE).edit()
                .putInt("hour", hourOfDay)
                .putInt("minute", minute)
                .putInt("schedule", 1)
                .commit();
        getActivity().findViewById(R.id.timer).setVisibility(View.VISIBLE);
    }
}
