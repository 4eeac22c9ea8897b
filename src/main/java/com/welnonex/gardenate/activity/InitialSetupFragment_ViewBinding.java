/*
 * Binds InitialSetupFragment's views. The constructor looks up the two spinners and the
 * description text in the inflated view, failing if any is missing, and routes Save clicks through
 * a debouncing listener to onClick. unbind clears those fields and the listener and may run only
 * once; a second call throws IllegalStateException.
 */
package com.welnonex.gardenate.activity;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonex.gardenatefree.R;

public class InitialSetupFragment_ViewBinding implements Unbinder
{
   private InitialSetupFragment target;

   private View saveButton;

   @UiThread
   public InitialSetupFragment_ViewBinding(final InitialSetupFragment target, View source)
   {
      this.target = target;

      View view;
      target.m_zone_spinner = Utils.findRequiredViewAsType(source, R.id.spin_zone_name, "field 'm_zone_spinner'", Spinner.class);
      target.m_units_spinner = Utils.findRequiredViewAsType(source, R.id.spin_units, "field 'm_units_spinner'", Spinner.class);
      target.m_description_txt = Utils.findRequiredViewAsType(source, R.id.txt_description, "field 'm_description_txt'", TextView.class);
      view = Utils.findRequiredView(source, R.id.btn_save, "method 'onClick'");
      saveButton = view;
      // The debouncing listener drops clicks that arrive before it re-enables itself, so one tap
      // saves once.
      view.setOnClickListener(new DebouncingOnClickListener()
      {
         @Override
         public void doClick(View p0)
         {
            target.onClick(p0);
         }
      });
   }

   @CallSuper
   public void unbind()
   {
      InitialSetupFragment target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Clearing target first makes any second unbind fail the check above.
      this.target = null;

      target.m_zone_spinner = null;
      target.m_units_spinner = null;
      target.m_description_txt = null;

      saveButton.setOnClickListener(null);
      saveButton = null;
   }
}
