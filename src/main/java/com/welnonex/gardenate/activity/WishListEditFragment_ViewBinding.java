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

import l1.c_2;

public class WishListEditFragment_ViewBinding implements Unbinder {
  private WishListEditFragment target;

  public WishListEditFragment_ViewBinding(WishListEditFragment target, View source) {
    this.target = target;
    target.m_variety = c_2.d(source, R.id.variety, "field 'm_variety'", EditText.class);
    target.m_how_many = c_2.d(source, R.id.how_many, "field 'm_how_many'", Button.class);
    target.m_bed = c_2.d(source, R.id.bed, "field 'm_bed'", AutoCompleteTextView.class);
    // btn_planted and how_many are also the ids onClick checks.
    target.m_planted = c_2.d(source, R.id.btn_planted, "field 'm_planted'", Button.class);
    target.m_plant_spinner = c_2.d(source, R.id.spin_plant_name, "field 'm_plant_spinner'", Spinner.class);
    target.m_rb_seedling = c_2.d(source, R.id.seedling, "field 'm_rb_seedling'", RadioButton.class);
    target.m_rb_seed = c_2.d(source, R.id.seed, "field 'm_rb_seed'", RadioButton.class);
    target.m_set_reminder = c_2.d(source, R.id.cb_reminder, "field 'm_set_reminder'", CheckBox.class);
  }
}
