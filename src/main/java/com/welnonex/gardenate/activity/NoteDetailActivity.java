/*
 * Hosts a note's detail screen. In onAppReady it adds NoteDetailsFragment with the launch extras,
 * unless a restored one is already in the details container. The detail callbacks become activity
 * results: 102 when finished, which also closes the activity, and 100 after an edit or an add.
 */
package com.welnonex.gardenate.activity;

import android.content.Intent;

import com.welnonex.gardenatefree.R;

import app.garden.ui.GardenDetailActivityBase;

public class NoteDetailActivity extends GardenDetailActivityBase implements BaseDetailFragment.DetailCallbacks
{
   @Override
   protected void onAppReady()
   {
      NoteDetailsFragment details = (NoteDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details);
      if (details == null) {
         details = new NoteDetailsFragment();
         details.setArguments(getIntent().getExtras());
         getSupportFragmentManager().beginTransaction().add(R.id.details, details).commit();
      }
   }
   
   @Override
   public void onFinished()
   {
      setResult(102);
      finish();
   }
   
   @Override
   public void onItemEdited(Intent data)
   {
      // Only sets the result, without the data, and the activity stays open.
      setResult(100);
   }
   
   @Override
   public void onItemAdded(Intent data)
   {
      setResult(100);
   }
   
   @Override
   public void showMessage(CharSequence message)
   {
   
   }
}
