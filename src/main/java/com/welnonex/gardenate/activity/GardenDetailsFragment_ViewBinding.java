/*
 * Fills the fragment's view fields from its inflated layout and clears them again on unbind. Every
 * view must be present except the harvest button, which is left null when the layout lacks it.
 * unbind can run only once, because a second call finds the target already cleared and throws.
 */
package com.welnonex.gardenate.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.welnonex.gardenatefree.R;

import butterknife.internal.Utils;

public final class GardenDetailsFragment_ViewBinding implements Unbinder {
  private GardenDetailsFragment target;

  public GardenDetailsFragment_ViewBinding(GardenDetailsFragment target, View source) {
    this.target = target;

    // Each required lookup fails if the id is missing from the layout or is of the wrong type.
    target.m_wv = Utils.findRequiredViewAsType(source, R.id.webview, "field 'm_wv'", WebView.class);
    target.m_appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'm_appbar'", AppBarLayout.class);
    target.m_pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'm_pager'", ViewPager.class);
    target.m_quote_text = Utils.findRequiredViewAsType(source, R.id.quote_text, "field 'm_quote_text'", TextView.class);
    target.m_quote = Utils.findRequiredViewAsType(source, R.id.quote, "field 'm_quote'", RelativeLayout.class);
    target.m_quote_image = Utils.findRequiredViewAsType(source, R.id.quote_image, "field 'm_quote_image'", ImageView.class);
    // An optional lookup, so the fragment must null-check this field.
    target.m_fab = Utils.findOptionalViewAsType(source, R.id.fab, "field 'm_fab'", ExtendedFloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GardenDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target is how a second unbind call is detected.
    this.target = null;

    target.m_wv = null;
    target.m_appbar = null;
    target.m_pager = null;
    target.m_quote_text = null;
    target.m_quote = null;
    target.m_quote_image = null;
    target.m_fab = null;
  }
}
