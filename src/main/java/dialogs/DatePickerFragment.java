package dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

/**
 * Date picker dialog. The chosen date goes, with the id it was created with, to the target
 * fragment when one is set, otherwise to the host activity (each must implement OnDateSetListener).
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateSetListener {
        /** month0 is 0-based, as in Calendar. */
        void onDateSet(int id, int year, int month0, int day);
    }

    public static DatePickerFragment newInstance(int id, Calendar initial) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putLong("date", initial.getTimeInMillis());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(requireArguments().getLong("date"));
        return new DatePickerDialog(requireActivity(), this,
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Fragment target = getTargetFragment();
        Object listener = target != null ? target : getActivity();
        if (listener instanceof OnDateSetListener) {
            ((OnDateSetListener) listener).onDateSet(requireArguments().getInt("id"), year, month, day);
        }
    }
}
