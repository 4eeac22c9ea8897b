package com.welnonex.gardenate.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * Fills the two-pane details pane while nothing is selected: shows the tab's empty-state image,
 * kept in the arguments under "image".
 */
public class SummaryFragment extends Fragment {
    public static final Factory factory = new Factory();

    public static final class Factory {
        public SummaryFragment create(int emptyImageResId) {
            SummaryFragment fragment = new SummaryFragment();
            Bundle args = new Bundle();
            args.putInt("image", emptyImageResId);
            fragment.setArguments(args);
            return fragment;
        }
    }

    private ImageView imageView;

    /**
     * Shows another tab's image in the summary already in the pane.
     */
    public void update(int emptyImageResId) {
        getArguments().putInt("image", emptyImageResId);
        if (imageView != null) {
            imageView.setImageResource(emptyImageResId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(getArguments().getInt("image"));
        return imageView;
    }

    @Override
    public void onDestroyView() {
        imageView = null;
        super.onDestroyView();
    }
}
