/*
 * First-run setup screen that picks a climate zone and a units setting. onCreate guesses a country
 * code and fetches the cipher before starting loader 1, which lists the zones. onCreateView binds
 * the views and gives both spinners their adapters. onLoadFinished then fills the zone spinner and
 * preselects the zone for the country. Picking a zone shows its decrypted description. Save stores
 * "Zone" and "Units" in the default preferences and closes the activity, which stops
 * GardenateActivity from launching setup again.
 */
package com.welnonex.gardenate.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenatefree.R;

import java.util.Locale;

import app.garden2.AesDecryptor;
import app.garden2.PlantQueries;

public class InitialSetupFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>
{
   @BindView(R.id.txt_description)
   TextView m_description_txt;
   @BindView(R.id.spin_units)
   Spinner m_units_spinner;
   @BindView(R.id.spin_zone_name)
   Spinner m_zone_spinner;

   /**
    * Index of the "description_q" column, set when the zone cursor arrives.
    */
   private int descriptionColumn;
   private AesDecryptor cipher;
   /**
    * Holds one of US, UK, NZ, CA, SA or AU once detectCountryCode has run. onLoadFinished and
    * setupUnitsSpinner read it, so detection must come first.
    */
   private String countryCode;

   private void setupZoneSpinner(Spinner zone_spinner)
   {
      // The adapter starts with no cursor. onLoadFinished swaps the zones in, and the "title"
      // column fills each row.
      ResourceCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
                                                          android.R.layout.simple_spinner_item,  null,
                                                          new String[]{"title"}, new int[]{android.R.id.text1}, 0);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      zone_spinner.setAdapter(adapter);
      zone_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
         {
            // The stored description goes through cipher before display.
            m_description_txt.setText(zoneDescriptionAt(position));
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) { }
      });
   }

   private void detectCountryCode()
   {
      // The network country is tried first and the default locale when that is empty. Any
      // exception falls back to "AU".
      String country = "AU";

      try {
         TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
         country = manager.getNetworkCountryIso();
         Log.d("setup country", country);
         if (country == null || country.length() == 0) {
            Locale current = Locale.getDefault();
            country = current.getCountry();
         }
      }
      catch (Exception e) {
         country = "AU";
      }

      // Maps the country to the codes in the zones table: IE and GB share UK, ZA becomes SA, and
      // anything else becomes AU. For example, "ie" gives "UK" and "fr" gives "AU".
      if (country.equalsIgnoreCase("US") || country.equalsIgnoreCase("UK") || country.equalsIgnoreCase("NZ") || country.equalsIgnoreCase("CA")) {
         countryCode = country.toUpperCase(Locale.US);
      }
      else if (country.equalsIgnoreCase("IE") || country.equalsIgnoreCase("GB")) {
         countryCode = "UK";
      }
      else if (country.equalsIgnoreCase("ZA")) {
         countryCode = "SA";
      }
      else
         countryCode = "AU";
   }

   /**
    * Moves the adapter's cursor to the row and decrypts its description column. This depends on
    * onLoadFinished having set both the cursor and descriptionColumn.
    */
   private String zoneDescriptionAt(int position)
   {
      SimpleCursorAdapter adapter = (SimpleCursorAdapter)m_zone_spinner.getAdapter();
      Cursor cursor = adapter.getCursor();
      cursor.moveToPosition(position);
      return cipher.decrypt(cursor.getString(descriptionColumn));
   }

   private void setupUnitsSpinner(Spinner units_spinner)
   {
      ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.units_labels, android.R.layout.simple_spinner_item);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      units_spinner.setAdapter(adapter);
      // Only US changes the default units entry, to the second label; every other code keeps the
      // first.
      if (countryCode.equals("US"))
         units_spinner.setSelection(1);
   }

   @Override
   public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data)
   {
      switch (loader.getId()) {
         case 1:
            SimpleCursorAdapter adapter = (SimpleCursorAdapter)m_zone_spinner.getAdapter();
            adapter.swapCursor(data);

            descriptionColumn = data.getColumnIndex("description_q");

            int zoneCount = data.getCount();
            // AU always uses the fixed position 3. Other codes scan the "code" column, counting
            // rows until the first case-insensitive match.
            int position = 0;
            if (countryCode.equals("AU")) {
               position = 3;
            }
            else {
               int countryCodeColumn = data.getColumnIndex("code");
               data.moveToFirst();
               while (! data.isAfterLast()) {
                  if (data.getString(countryCodeColumn).equalsIgnoreCase(countryCode)) {
                     break;
                  }
                  data.moveToNext();
                  position++;
               }
            }
            // With no match the scan ends at the row count, which fails this test, so the first
            // zone is chosen. For example, with 6 zones and a match on the third row the position
            // is 2; with no match the position is 6 and the selection goes to 0.
            if (position < zoneCount)
               m_zone_spinner.setSelection(position);
            else
               m_zone_spinner.setSelection(0);
            
            break;

         default:
            break;
      }
   }

   @Override
   public void onLoaderReset(@NonNull Loader<Cursor> loader)
   {
      // Releases the cursor the loader is resetting, so the adapter stops reading from it.
      SimpleCursorAdapter adapter = (SimpleCursorAdapter)m_zone_spinner.getAdapter();
      adapter.swapCursor(null);
   }

   @Override
   public Loader<Cursor> onCreateLoader(int id, Bundle args)
   {
      switch (id) {
         case 1:
            // Id 1 is the only loader. It must match the id started in onCreate and handled in
            // onLoadFinished.
            return PlantQueries.listZones(getActivity(), GardenateApplication.getDatabase());

         default:
            return null;
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      detectCountryCode();
      cipher = getGardenateApplication().getCipher();
      // Starts only after countryCode and cipher are set, because onLoadFinished and
      // zoneDescriptionAt use them.
      LoaderManager.getInstance(this).initLoader(1, null, this);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      final View v = inflater.inflate(R.layout.initial_setup_fragment, container, false);
      // Binding must happen before the spinner setup, which uses the bound fields.
      ButterKnife.bind(this, v);
      setupZoneSpinner(m_zone_spinner);
      setupUnitsSpinner(m_units_spinner);
      return v;
   }

   GardenateApplication getGardenateApplication()
   {
      return (GardenateApplication)getActivity().getApplication();
   }

   @OnClick(R.id.btn_save)
   public void onClick(View v)
   {
      switch (v.getId()) {
         case R.id.btn_save:
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // "Zone" holds the selected row's id, which is the cursor's _id, and "Units" holds the
            // spinner position; both are saved as strings. apply writes them in the background.
            prefsEditor.putString("Zone", Long.toString(m_zone_spinner.getSelectedItemId()));
            prefsEditor.putString("Units", Integer.toString(m_units_spinner.getSelectedItemPosition()));
            prefsEditor.apply();
   
            Toast.makeText(getActivity(), R.string.msg_change_zone_settings, Toast.LENGTH_LONG).show();
            getActivity().finish();
            break;
      }
   }
}
