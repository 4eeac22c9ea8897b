/*
 * Keeps saved fragment instance states keyed by an integer position and converts the whole set to
 * and from a Bundle. saveFragmentState captures one fragment's state. saveState writes every entry
 * under its position as a decimal string key, and restoreState reads such a Bundle back into the
 * map.
 */
package app.garden2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FragmentStateHolder {
    private final FragmentManager fragmentManager;
    /**
     * A LinkedHashMap keeps insertion order, so saveState writes entries in the order their
     * positions were first stored.
     */
    private final Map<Integer, Fragment.SavedState> fragments;

    public FragmentStateHolder(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.fragments = new LinkedHashMap();
    }

    public final void restoreState(Bundle savedState) {
        fragments.clear();
        // The class loader is set before reading so that the Fragment.SavedState parcelables can
        // be unmarshalled. Every key must be a decimal integer, as saveState writes them, or
        // parseInt throws NumberFormatException.
        savedState.setClassLoader(FragmentStateHolder.class.getClassLoader());
        for (String key : savedState.keySet()) {
            fragments.put(Integer.parseInt(key), savedState.getParcelable(key));
        }
    }

    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        for (Map.Entry<Integer, Fragment.SavedState> entry : fragments.entrySet()) {
            int key = entry.getKey();
            Fragment.SavedState state = entry.getValue();
            bundle.putParcelable(String.valueOf(key), state);
        }
        return bundle;
    }

    public final void saveFragmentState(Fragment fragment, int position) {
        // State is saved only when isAdded() is true. Otherwise any earlier state for this position is
        // kept.
        if (fragment.isAdded()) {
            Fragment.SavedState fState = fragmentManager.saveFragmentInstanceState(fragment);
            fragments.put(position, fState);
        }
    }
}
