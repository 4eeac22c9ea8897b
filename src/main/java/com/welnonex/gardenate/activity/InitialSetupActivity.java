/*
 * Hosts InitialSetupFragment as the content view and hands it the launch extras. It adds the
 * fragment only on a fresh start, because after recreation the fragment manager restores it.
 */
package com.welnonex.gardenate.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class InitialSetupActivity extends AppCompatActivity
{
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      if (savedInstanceState == null) {
         Fragment f = new InitialSetupFragment();
         f.setArguments(getIntent().getExtras());
         getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
      }
   }
}
