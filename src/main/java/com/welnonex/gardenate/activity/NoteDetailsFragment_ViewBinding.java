/*
 * Connects NoteDetailsFragment's view fields to the views of its inflated layout and disconnects
 * them later. The constructor looks up each of the seven views in source by id and assigns it to
 * the matching field, failing with the quoted field name if a view is absent or of the wrong type.
 * unbind nulls those fields and drops the fragment reference, so a second call throws
 * IllegalStateException.
 */
package com.welnonex.gardenate.activity;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.welnonex.gardenatefree.R;

public class NoteDetailsFragment_ViewBinding implements Unbinder {
    private NoteDetailsFragment fragment;

    public NoteDetailsFragment_ViewBinding(NoteDetailsFragment fragment, View source) {
        this.fragment = fragment;
        fragment.m_text = Utils.findRequiredViewAsType(source, R.id.text, "field 'm_text'", TextView.class);
        fragment.m_day_name = Utils.findRequiredViewAsType(source, R.id.day_name, "field 'm_day_name'", TextView.class);
        fragment.m_day_number = Utils.findRequiredViewAsType(source, R.id.day_number, "field 'm_day_number'", TextView.class);
        fragment.m_month = Utils.findRequiredViewAsType(source, R.id.month, "field 'm_month'", TextView.class);
        fragment.m_appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'm_appbar'", AppBarLayout.class);
        fragment.m_pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'm_pager'", ViewPager.class);
        // m_layout is used only as a plain View, so no type is checked.
        fragment.m_layout = Utils.findRequiredView(source, R.id.layout, "field 'm_layout'");
    }

    @Override
    public void unbind() {
        NoteDetailsFragment fragment = this.fragment;
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;

        fragment.m_text = null;
        fragment.m_day_name = null;
        fragment.m_day_number = null;
        fragment.m_month = null;
        fragment.m_appbar = null;
        fragment.m_pager = null;
        fragment.m_layout = null;
    }

}
