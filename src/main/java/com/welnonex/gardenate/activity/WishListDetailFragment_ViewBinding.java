/*
 * Binds the views of the wish-list detail layout onto WishListDetailFragment's fields and clears
 * them again on unbind. All views except the floating button are required; that one may be absent
 * from the layout.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welnonex.gardenatefree.R;

public class WishListDetailFragment_ViewBinding
  implements Unbinder
{
	private WishListDetailFragment target;


	public WishListDetailFragment_ViewBinding(WishListDetailFragment target, View source) {
		this.target = target;
		target.m_wv = Utils.findRequiredViewAsType(source, R.id.webview, "field 'm_wv'", WebView.class);
    target.m_pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'm_pager'", ViewPager.class);
    target.m_quote_text = Utils.findRequiredViewAsType(source, R.id.quote_text, "field 'm_quote_text'", TextView.class);
    target.m_quote = Utils.findRequiredViewAsType(source, R.id.quote, "field 'm_quote'", RelativeLayout.class);
    target.m_quote_image = Utils.findRequiredViewAsType(source, R.id.quote_image, "field 'm_quote_image'", ImageView.class);
		// An optional lookup leaves m_fab null when the layout has no fab, which the fragment
		// checks before adding a click listener and uses to decide whether the tick menu item is
		// shown.
		target.m_fab = Utils.findOptionalViewAsType(source, R.id.fab, "field 'm_fab'", FloatingActionButton.class);
	}


	public void unbind() {
		WishListDetailFragment wishListDetailFragment = target;
		// Clearing target before nulling the fields drops this binding's reference to the
		// fragment.
		target = null;
    wishListDetailFragment.m_wv = null;
    wishListDetailFragment.m_pager = null;
    wishListDetailFragment.m_quote_text = null;
    wishListDetailFragment.m_quote = null;
    wishListDetailFragment.m_quote_image = null;
		wishListDetailFragment.m_fab = null;
	}
}
