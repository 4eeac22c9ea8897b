/*
 * Hosts the settings screen: the activity sets up a toolbar and places a SettingsFragment in
 * R.id.content. The fragment inflates the preferences from XML, then fills in the values that
 * depend on runtime state: the tip switch, the version summary, the zone list built from the
 * application's zones, and the sync summary. While resumed it listens for preference changes.
 * Switching sync on launches the subscription screen and switching it off logs out. Switching
 * hints on clears dismissed tips, and a subscription result other than OK unchecks the sync
 * switch.
 */
package com.welnonex.gardenate.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.sync.SyncAccount;
import com.welnonex.gardenatefree.R;

import app.garden2.Zone;
import app.garden2.StringUtil;
import app.garden2.TipPreferences;

public class SettingsActivity extends AppCompatActivity
{
  private void navigateBack(View v) {
    onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.settings);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The toolbar's back arrow goes through onBackPressed, the same path the system back button
    // takes.
    toolbar.setNavigationOnClickListener(v -> SettingsActivity.this.navigateBack(v));

    getSupportFragmentManager().beginTransaction().replace(R.id.content, new SettingsFragment()).commit();
  }

  public static class SettingsFragment extends PreferenceFragmentCompat
    implements SharedPreferences.OnSharedPreferenceChangeListener
  {
    private void updatePreferences()
    {
      boolean tipsDismissed = TipPreferences.hasAnyDismissed(getActivity());
      final SwitchPreference tipPreference = (SwitchPreference)findPreference(getString(R.string.pref_reset_hints));
      // The switch shows on only while no tip has been dismissed, so turning it on later means
      // every hint will show again.
      tipPreference.setChecked( ! tipsDismissed);
      
      String version = "Unknown";
      // If the package lookup throws, the summary stays "Unknown" and the screen still opens.
      try
      {
        version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
      }
      catch (Exception e)
      {
        // ignore
      }
      findPreference(getString(R.string.pref_version)).setSummary(version);

      final ListPreference zoneList = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.pref_zone));
      final Zone[] zones = GardenateApplication.getInstance().getZones();
      final CharSequence[] entries = new CharSequence[zones.length];
      final CharSequence[] values = new CharSequence[zones.length];
      
      // Entries and values are parallel arrays. Entry i is "region name" and value i is the zone id
      // as text, for example id 7 is stored as "7".
      for (int i = 0; i < zones.length; i++)
      {
        entries[i] = zones[i].region + " " + zones[i].name;
        values[i] = Integer.toString(zones[i].id);
      }
      zoneList.setEntries(entries);
      zoneList.setEntryValues(values);
      
      final String syncActiveEmail = SyncAccount.getSyncEmail(getContext());
      // With no sync email stored, the summary defined in the XML is left unchanged.
      if ( ! StringUtil.isNullOrEmpty(syncActiveEmail))
        findPreference(getString(R.string.pref_syncactive)).setSummary("Sharing with " + syncActiveEmail);
    }
    
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      addPreferencesFromResource(R.xml.preferences);
      updatePreferences();
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // Any result other than RESULT_OK, including the user backing out, which gives
      // RESULT_CANCELED, unchecks the switch that started the subscription.
      if (requestCode == 105  &&  resultCode != Activity.RESULT_OK) {
        // subscription activity was cancelled - restore "off" value to sync active checkbox
        ((SwitchPreference)findPreference(getString(R.string.pref_syncactive))).setChecked(false);
      }
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
      if (key.equals(getString(R.string.pref_syncactive)))
      {
        if (((SwitchPreference)findPreference(key)).isChecked())
          SyncSubscribeActivity.launchForResult(this);
        else
          SyncAccount.logout(getActivity());
      }
      else if (key.equals(getString(R.string.pref_reset_hints)))
      {
        final SwitchPreference tipPreference = (SwitchPreference)findPreference(key);
        // Turning the switch off does nothing here; tips are cleared only when it is switched on.
        if (tipPreference.isChecked())
        {
          TipPreferences.clearAll(getActivity());
          Toast.makeText(getActivity(), "All startup hints will be displayed", Toast.LENGTH_LONG).show();
        }
      }
    }

    @Override
    public void onPause()
    {
      super.onPause();
      // Unregistering here pairs with registering in onResume, so the listener is attached once
      // per visible period and receives no changes while paused.
      getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume()
    {
      super.onResume();
      getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
  }

}
