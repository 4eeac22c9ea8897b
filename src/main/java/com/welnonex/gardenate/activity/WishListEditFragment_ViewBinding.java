/*
 * Connects each of the fragment's annotated view fields to its view in the inflated layout, and
 * clears them again on unbind. ButterKnife.bind creates this object from the fragment and its root
 * view. The fragment's listeners and loadItem rely on these fields being filled.
 */
package com.welnonex.gardenate.activity;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import butterknife.Unbinder;

import com.welnonex.gardenatefree.R;

import butterknife.internal.Utils;

public class WishListEditFragment_ViewBinding implements Unbinder {
  private WishListEditFragment target;

  public WishListEditFragment_ViewBinding(WishListEditFragment target, View source) {
    this.target = target;
    // Fails at once if the id is missing from the layout or has a different view type, instead of
    // leaving the field null.
    target.m_variety = Utils.findRequiredViewAsType(source, R.id.variety, "field 'm_variety'", EditText.class);
    target.m_how_many = Utils.findRequiredViewAsType(source, R.id.how_many, "field 'm_how_many'", Button.class);
    target.m_bed = Utils.findRequiredViewAsType(source, R.id.bed, "field 'm_bed'", AutoCompleteTextView.class);
    target.m_planted = Utils.findRequiredViewAsType(source, R.id.btn_planted, "field 'm_planted'", Button.class);
    target.m_plant_spinner = Utils.findRequiredViewAsType(source, R.id.spin_plant_name, "field 'm_plant_spinner'", Spinner.class);
    target.m_rb_seedling = Utils.findRequiredViewAsType(source, R.id.seedling, "field 'm_rb_seedling'", RadioButton.class);
    target.m_rb_seed = Utils.findRequiredViewAsType(source, R.id.seed, "field 'm_rb_seed'", RadioButton.class);
    target.m_set_reminder = Utils.findRequiredViewAsType(source, R.id.cb_reminder, "field 'm_set_reminder'", CheckBox.class);
  }

  @Override
  public void unbind() {
    WishListEditFragment target = this.target;
    // Unbinding may happen only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the fragment from holding views that belong to a destroyed layout.
    target.m_variety = null;
    target.m_how_many = null;
    target.m_bed = null;
    target.m_planted = null;
    target.m_plant_spinner = null;
    target.m_rb_seedling = null;
    target.m_rb_seed = null;
    target.m_set_reminder = null;
  }
}
