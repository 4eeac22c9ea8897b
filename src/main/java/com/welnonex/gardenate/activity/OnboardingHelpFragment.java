package com.welnonex.gardenate.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welnonex.gardenatefree.R;

import app.garden2.TipPreferences;

/**
 * Help card shown inside a host fragment's frame. Its arguments travel in a Bundle under "pid",
 * "iid" and "back", which onCreate reads back into helpArgs.
 */
public final class OnboardingHelpFragment extends Fragment {
    public static final class OnboardingHelpArgs {
        public final int textResId;
        public final int imageResId;
        public final boolean whiteBackground;
        public OnboardingHelpArgs(int textResId, int imageResId, boolean whiteBackground) {
            this.textResId = textResId;
            this.imageResId = imageResId;
            this.whiteBackground = whiteBackground;
        }
    }

    private final String tag = OnboardingHelpFragment.class.getSimpleName();

    private OnboardingHelpArgs helpArgs;

    /**
     * Help is shown only when both conditions hold: the caller passes true and TipPreferences
     * allows the tip for textResId. textResId is the key for that preference.
     */
    public static boolean shouldShowHelp(Context context, boolean isSelectionPresent, int textResId) {
        return isSelectionPresent && TipPreferences.shouldShow(context, textResId);
    }

    /**
     * Hides the card at once and records the dismissal under the same textResId that
     * shouldShowHelp checks.
     */
    private void onHelpButtonClicked(View rootView, View view) {
        getParentFragment()
                .getChildFragmentManager()
                .beginTransaction()
                .remove(this)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
        rootView.setVisibility(View.GONE);
        TipPreferences.markDismissed(getActivity(), helpArgs.textResId);
    }

    public static void showHelpFragment(Fragment hostFragment, int frameLayoutId, boolean isSelectionPresent, OnboardingHelpArgs helpArgs) {
        // The cast assumes the frame holds either nothing or an OnboardingHelpFragment. Any other
        // fragment there throws ClassCastException.
        OnboardingHelpFragment existingHelpFragment = (OnboardingHelpFragment) hostFragment.getChildFragmentManager().findFragmentById(frameLayoutId);
        if (OnboardingHelpFragment.shouldShowHelp(hostFragment.getContext(), isSelectionPresent, helpArgs.textResId)) {
            // show the frame that holds the help
            View frameLayout = hostFragment.getView().findViewById(frameLayoutId);
            frameLayout.setVisibility(View.VISIBLE);

            // Adding only when none exists stops repeated calls from stacking duplicate help
            // fragments in one frame.
            if (existingHelpFragment == null) {
                Fragment fragment = new OnboardingHelpFragment();
                Bundle arguments = new Bundle();
                // These keys must match the ones onCreate reads.
                arguments.putInt("pid", helpArgs.textResId);
                arguments.putInt("iid", helpArgs.imageResId);
                arguments.putBoolean("back", helpArgs.whiteBackground);
                fragment.setArguments(arguments);
                hostFragment.getChildFragmentManager().beginTransaction().add(frameLayoutId, fragment).commit();
            }
        }
        else {
            // remove the old help fragment
            if (existingHelpFragment != null) {
                hostFragment.getChildFragmentManager().beginTransaction().remove(existingHelpFragment).commit();
                // and hide its frame
                View frameLayout = hostFragment.getView().findViewById(frameLayoutId);
                frameLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // helpArgs is set only here, and onCreateView reads it. Arguments therefore have to be
        // attached before the fragment is shown.
        if (getArguments() != null) {
            this.helpArgs = new OnboardingHelpArgs(
                    getArguments().getInt("pid"),
                    getArguments().getInt("iid"),
                    getArguments().getBoolean("back"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.onboarding_help_fragment, container, false);
        ImageView image = (ImageView) rootView.findViewById(R.id.image);
        image.setImageResource(helpArgs.imageResId);
        if (helpArgs.whiteBackground)
            image.setBackgroundResource(android.R.color.white);

        TextView text = (TextView) rootView.findViewById(R.id.text);
        // The same textResId is passed to getString here, and AllPlantsFragment passes a string resource
        // id for it. The result is rendered as HTML.
        text.setText(Html.fromHtml(getString(helpArgs.textResId)));

        Button button = (Button) rootView.findViewById(R.id.button);
        button.setOnClickListener(view -> onHelpButtonClicked(rootView, view));

        return rootView;
    }
}
