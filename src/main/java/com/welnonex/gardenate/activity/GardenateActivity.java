/*
 * Main screen: a bottom navigation bar drives a LockableViewPager of five list fragments, and on
 * large layouts a side pane (R.id.details) shows either the selected item's detail fragment or a
 * summary. onCreate records whether the layout has that pane through
 * GardenateApplication.setSyncing, and isSelectionRestorable reads it back. When a list reports a
 * selection, either the pane is updated here or the list opens its own detail. A non-cancelable
 * splash dialog covers the screen until the "AppReady" local broadcast hides it and may launch
 * first-run setup; that broadcast is received only between onResume and onPause. The selected tab
 * and the tab fragment state survive recreation through the saved-state bundle.
 */
package com.welnonex.gardenate.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.ui.LockableViewPager;
import com.welnonex.gardenatefree.R;

import java.util.HashMap;

import app.garden.ui.GardenListContract;
import app.garden.ui.GardenListFragment;
import app.garden.ui.GardenListHost;
import app.garden.ui.ItemChangeListener;
import app.garden.ui.NotesFragment;
import app.garden.ui.WishListFragment;
import app.garden2.FragmentListAdapter;
import app.garden2.FragmentStateHolder;

public class GardenateActivity extends AppCompatActivity
      implements BaseDetailFragment.DetailCallbacks, GardenListContract, BottomNavigationView.OnNavigationItemSelectedListener
{
   private final String tag = getClass().getSimpleName();

   /**
    * Menu item id selected on a fresh start, and whenever the saved bundle has no "tab" entry.
    */
   private static int defaultTabId = R.id.action_calendar;
   private MenuItem selectedMenuItem;
   private BottomNavigationView navigationView;
   private Fragment currentFragment = null;
   private FragmentStateHolder tabStateManager;
   private LockableViewPager viewPager;
   /**
    * Pager index of the visible tab, 0 to 4, or -1 before the first selectTab. onPageSelected
    * compares against it so that a page change this class caused is not fed back to the navigation
    * bar.
    */
   private int selectedTab = -1;
   /**
    * List fragment that last reported a selection in two-pane mode; detail creation and the item
    * change callbacks below all go through it.
    */
   GardenListHost selectedFragment;

   /**
    * Handles readiness by removing the splash dialog, then opening setup when no zone has been
    * saved yet.
    */
   private BroadcastReceiver appReadyReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         if ("AppReady".equals(intent.getAction())) {
            hideSplashDialog();
            showInitialSetupIfNeeded();
         }
      }
   };
   
   /**
    * Detail fragments keyed by detail class; showDetailFragment reuses an entry from here instead
    * of creating a new fragment.
    */
   private HashMap<Class, BaseDetailFragment> detailFragments = new HashMap<>();
   
   AlertDialog splashDialog;
   
   /**
    * Creates the list fragment's detail class through its public no-argument constructor. It
    * passes the list's extra state bundle, or a new one when that is null, with the item id added
    * under BaseColumns._ID. Any failure in reflection or setup is printed and null is returned.
    */
   static BaseDetailFragment newDetailFragment(GardenListHost fragment, long id)
   {
      BaseDetailFragment detailsFragment;
      try {
         detailsFragment = (BaseDetailFragment) fragment.getDetailActivityClass().getConstructor().newInstance();
         Bundle args = fragment.getExtraState();
         if (args == null)
            args = new Bundle();
         args.putLong(BaseColumns._ID, id);
         detailsFragment.setArguments(args);
         return detailsFragment;
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }
   
   private void hideSplashDialog()
   {
      if (splashDialog != null)
         splashDialog.dismiss();
   }
   
   private void showSplashScreen()
   {
      // setCancelable(false) keeps back presses from dismissing the dialog, so only
      // hideSplashDialog removes it.
      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_SplashScreen));
      LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
      View layout = inflater.inflate(R.layout.screen_startup, null);
      builder.setView(layout);
      builder.setCancelable(false);
      splashDialog = builder.create();
      Window window = splashDialog.getWindow();
      // The transparent window background leaves only the inflated startup layout visible.
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      splashDialog.show();
   }
   
   @Override
   public void showMessage(CharSequence text)
   {
   
   }

   /**
    * In two-pane mode the selection fills the side pane. An id of -1 means no item, so a summary
    * with the list's empty image is shown; any other id shows that item's detail. In single-pane
    * mode the list fragment opens the detail itself.
    */
   @Override
   public void onItemSelected(GardenListHost source, long itemId)
   {
      Log.d(tag, "onItemSelected " + source.getClass() + " id:" + itemId);
      if (isSelectionRestorable()) {
         selectedFragment = source;
         if (itemId == -1)
            showSummaryFragment(source.getEmptyImageResId());
         else
            showDetailFragment(itemId);
      }
      else
         source.openItemDetail(itemId);
   }
   
   @Override
   public void onItemOpened(GardenListHost source, long itemId)
   {
      Log.d(tag, "onItemStart " + source.getClass() + " id:" + itemId);
      // Re-applies a selection only in two-pane mode and only when the same kind of list that last
      // selected is the one reporting, so an open from another tab does not replace the pane.
      if (isSelectionRestorable() && selectedFragment != null && selectedFragment.getClass().equals(source.getClass()))
         onItemSelected(source, itemId);
   }
   
   @Override
   public boolean isSelectionRestorable()
   {
      // True when the layout has a details pane. The flag is set from R.bool.large_layout in
      // onCreate, so it only holds after that call.
      return GardenateApplication.isSyncing();
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.main);

      viewPager = (LockableViewPager) findViewById(R.id.master);
      navigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);

      // The adapter must exist before the single-pane branch reads its page count.
      setupTabs(viewPager);
      boolean hasDetails = getResources().getBoolean(R.bool.large_layout);
      GardenateApplication.setSyncing(hasDetails);

      // In single-pane mode, a details fragment restored from an earlier two-pane configuration is
      // removed, because this layout never shows it.
      if (!isSelectionRestorable()) {
         FragmentManager fm = getSupportFragmentManager();
         Fragment details = fm.findFragmentById(R.id.details);
         if (details != null)
            fm.beginTransaction().remove(details).commit();
         
         // A limit above the page count keeps every tab's fragment alive; with five tabs the limit
         // is 6.
         viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount() + 1);
      
         viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
         {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position)
            {
               // Keeps the navigation bar in step with swipes. selectTab stores the new index
               // before it moves the pager, so the page change it causes already equals
               // selectedTab and is not sent back.
               if (position != selectedTab) {
                  selectedMenuItem = navigationView.getMenu().getItem(position);
                  navigationView.setSelectedItemId(selectedMenuItem.getItemId());
                  selectedTab = position;
               }
            }
         });
      }
      else
         viewPager.setEnabled(false);

      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);

      tabStateManager = new FragmentStateHolder(getSupportFragmentManager());
      int tabId = defaultTabId;
      // The tab is restored before the navigation listener is attached below, so setSelectedItemId
      // does not run selectTab; the explicit call below does it exactly once.
      if (savedInstanceState != null) {
         tabStateManager.restoreState(savedInstanceState.getBundle("fragment_state"));
         tabId = savedInstanceState.getInt("tab", defaultTabId);
         navigationView.setSelectedItemId(tabId);
      }
      selectTab(tabId);

      navigationView.setOnNavigationItemSelectedListener(this);

      // The splash shows only while startup is unfinished. attach links the startup helper to this
      // activity, and onDestroy detaches it.
      if (! GardenateApplication.isAppReady())
         showSplashScreen();
      GardenateApplication.getStartupHelper().attach(this);
   }

   @Override
   protected void onDestroy()
   {
      // Dismisses the splash so it is not left on a destroyed activity, then releases the startup
      // helper attached in onCreate.
      hideSplashDialog();
      GardenateApplication.getStartupHelper().detach();
      super.onDestroy();
   }

   @Override
   protected void onPause()
   {
      super.onPause();

      Log.d(tag ,"onPause");
      // Pairs with the registration in onResume, so the receiver only runs while the activity is
      // in the foreground.
      LocalBroadcastManager.getInstance(this).unregisterReceiver(appReadyReceiver);
   }

   @Override
   protected void onResume()
   {
      super.onResume();

      Log.d(tag ,"onResume");
      IntentFilter filter = new IntentFilter();
      filter.addAction("AppReady");
      LocalBroadcastManager.getInstance(this).registerReceiver(appReadyReceiver, filter);
   }

   @Override
   protected void onSaveInstanceState(Bundle outState)
   {
      // Writes under the keys "fragment_state" and "tab", the same keys onCreate reads back.
      saveCurrentFragmentState();
      outState.putBundle("fragment_state", tabStateManager.saveState());
      outState.putInt("tab", navigationView.getSelectedItemId());
      super.onSaveInstanceState(outState);
   }

   @Override
   public boolean onNavigationItemSelected(MenuItem item)
   {
      selectTab(item.getItemId());
     return true;
   }

   /**
    * Casts the list that last made a selection. onFinished, onItemEdited and onItemAdded all
    * depend on an earlier two-pane onItemSelected having set it.
    */
   ItemChangeListener getCurrentTabFragment()
   {
      return (ItemChangeListener)selectedFragment;
   }

   /**
    * The detail pane reports that it has finished, and this is passed to the list as a deletion.
    */
   @Override
   public void onFinished()
   {
      ItemChangeListener fragment = getCurrentTabFragment();
      fragment.onItemDeleted();
   }

   @Override
   public void onItemEdited(Intent data)
   {
      ItemChangeListener fragment = getCurrentTabFragment();
      fragment.onItemEdited(data);
   }

   @Override
   public void onItemAdded(Intent data)
   {
      ItemChangeListener fragment = getCurrentTabFragment();
      fragment.onItemAdded(data);
   }

   /**
    * Maps a navigation item id to a pager index in the same order as setupTabs adds the fragments,
    * from calendar at 0 to notes at 4. For example, R.id.action_garden gives 2. Unknown ids return
    * without changing the tab.
    */
   void selectTab(int tabId)
   {
      switch (tabId) {
         case R.id.action_calendar:
            selectedTab = 0;
            break;
         case R.id.action_wishlist:
            selectedTab = 1;
            break;
         case R.id.action_garden:
            selectedTab = 2;
            break;
         case R.id.action_plants:
            selectedTab = 3;
            break;
         case R.id.action_diary:
            selectedTab = 4;
            break;
         default:
            return;
      }
      viewPager.setCurrentItem(selectedTab);
   }

   /**
    * A missing "Zone" preference means setup never completed. InitialSetupFragment writes that key
    * on save, so after that this does nothing. The activity starts 50 ms later through a Handler
    * on the current thread's looper.
    */
   void showInitialSetupIfNeeded()
   {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      if (! prefs.contains("Zone")) {
         new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
               Intent intent = new Intent().setClass(GardenateActivity.this, InitialSetupActivity.class);
               startActivity(intent);
            }
         }, 50);
      }
   }
   
   /**
    * Stores currentFragment's state, keyed by the selected navigation item id. Nothing is stored
    * while currentFragment is null.
    */
   void saveCurrentFragmentState()
   {
      if (currentFragment != null)
         tabStateManager.saveFragmentState(currentFragment, navigationView.getSelectedItemId());
   }

   void setupTabs(ViewPager viewPager)
   {
      Log.d(tag, "setupTabs");
      // The order of adding fixes the pager indexes that selectTab and onPageSelected use.
      FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager());
      adapter.addFragment(new CalendarListFragment());
      adapter.addFragment(new WishListFragment());
      adapter.addFragment(new GardenListFragment());
      adapter.addFragment(new AllPlantsFragment());
      adapter.addFragment(new NotesFragment());
      viewPager.setAdapter(adapter);
   }

   /**
    * If the pane already shows this list's detail class, that fragment is kept and is only told to
    * show id when the id differs. Otherwise a cached or new fragment replaces the pane.
    * commitAllowingStateLoss lets the swap run even after the state has been saved.
    */
   void showDetailFragment(long id)
   {
      Class detailClass = selectedFragment.getDetailActivityClass();
      Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.details);
      
      if (fragment != null && fragment.getClass().equals(detailClass)) {
         BaseDetailFragment detailsFragment = (BaseDetailFragment) fragment;
         if (detailsFragment.getItemId() != id)
            detailsFragment.showItem(id);
      }
      else {
         BaseDetailFragment details;
         if (! detailFragments.containsKey(detailClass)) {
            details = newDetailFragment(selectedFragment, id);
         }
         else {
            details = detailFragments.get(detailClass);
            details.showItem(id);
         }
         FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
         transaction.replace(R.id.details, details);
         transaction.commitAllowingStateLoss();
      }
   }
   
   /**
    * Follows the same reuse rule as showDetailFragment: an existing SummaryFragment is updated in
    * place, and otherwise a new one from the factory replaces the pane.
    */
   void showSummaryFragment(int emptyImageResId)
   {
      Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.details);
      if (fragment != null && fragment.getClass().equals(SummaryFragment.class))
      {
         SummaryFragment details = (SummaryFragment) fragment;
         details.update(emptyImageResId);
      }
      else {
         SummaryFragment details = SummaryFragment.factory.create(emptyImageResId);
         FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
         transaction.replace(R.id.details, details);
         transaction.commitAllowingStateLoss();
      }
   }
}
