/*
 * Fills PlantDetailsFragment's view fields from the inflated root view and clears them again on
 * unbind. Every view except the fab must be present with the right type, while the fab may be
 * missing and then stays null.
 */
package com.welnonex.gardenate.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welnonex.gardenatefree.R;

public class PlantDetailsFragment_ViewBinding implements Unbinder {
  private PlantDetailsFragment target;

  public PlantDetailsFragment_ViewBinding(PlantDetailsFragment target, View source) {
    this.target = target;

    target.m_wv = Utils.findRequiredViewAsType(source, R.id.webview, "field 'm_wv'", WebView.class);
    target.m_appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'm_appbar'", AppBarLayout.class);
    target.m_pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'm_pager'", ViewPager.class);
    target.m_quote_text = Utils.findRequiredViewAsType(source, R.id.quote_text, "field 'm_quote_text'", TextView.class);
    target.m_quote = Utils.findRequiredViewAsType(source, R.id.quote, "field 'm_quote'", RelativeLayout.class);
    target.m_quote_image = Utils.findRequiredViewAsType(source, R.id.quote_image, "field 'm_quote_image'", ImageView.class);
    // A layout without a fab leaves this null, which onCreateView and onPrepareOptionsMenu check
    // for.
    target.m_fab = Utils.findOptionalViewAsType(source, R.id.fab, "field 'm_fab'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    PlantDetailsFragment target = this.target;
    // Clearing target first means a second unbind throws instead of acting on a fragment that was
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
