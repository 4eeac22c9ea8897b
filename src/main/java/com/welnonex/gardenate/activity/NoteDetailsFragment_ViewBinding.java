package com.welnonex.gardenate.activity;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.welnonex.gardenatefree.R;

/**
 * Pairs each bound field of the fragment with its id in the note_details layout. The quoted text
 * names the field.
 */
public class NoteDetailsFragment_ViewBinding implements Unbinder {
    private NoteDetailsFragment fragment;

    public NoteDetailsFragment_ViewBinding(NoteDetailsFragment fragment, View source) {
        this.fragment = fragment;
        fragment.m_text = Utils.d(source, R.id.text, "field 'm_text'", TextView.class);
        fragment.m_day_name = Utils.d(source, R.id.day_name, "field 'm_day_name'", TextView.class);
        fragment.m_day_number = Utils.d(source, R.id.day_number, "field 'm_day_number'", TextView.class);
        fragment.m_month = Utils.d(source, R.id.month, "field 'm_month'", TextView.class);
        fragment.m_appbar = Utils.d(source, R.id.appbar, "field 'm_appbar'", AppBarLayout.class);
        fragment.m_pager = Utils.d(source, R.id.pager, "field 'm_pager'", ViewPager.class);
        // m_layout is bound as a plain View, with no narrower type.
        fragment.m_layout = Utils.c(source, R.id.layout, "field 'm_layout'");
    }

}
