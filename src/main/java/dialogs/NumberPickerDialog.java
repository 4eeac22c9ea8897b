package dialogs;

import android.content.Context;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog with a NumberPicker; OK hands the chosen number, with the id it was created with, to the
 * listener.
 */
public class NumberPickerDialog {

    public interface NumberPickerListener {
        void onNumberSet(int id, int number);
    }

    private final AlertDialog.Builder builder;

    /**
     * @param themeResId dialog theme, 0 for the default one
     */
    public NumberPickerDialog(Context context, NumberPickerListener listener, int id, int initial,
                              int min, int max, int themeResId) {
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(initial);
        picker.setWrapSelectorWheel(false);
        builder = new AlertDialog.Builder(context, themeResId)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    picker.clearFocus();
                    listener.onNumberSet(id, picker.getValue());
                })
                .setNegativeButton(android.R.string.cancel, null);
    }

    public void show() {
        builder.show();
    }
}
