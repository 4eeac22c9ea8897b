/*
 * Shows one wishlist item: a loader builds its HTML for the web view, and an image pager shows the
 * plant's photos or a quote banner when there are none. The options menu and the floating button
 * act on the item held in itemId (print, plant in garden, edit, delete, toggle the tick), and
 * results go to the host through getContract callbacks. Edits come back through onActivityResult
 * under request code 2 and reload the loader.
 */
package com.welnonex.gardenate.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenatefree.R;

import java.util.List;

import app.adapter.ImagePagerAdapter;
import app.garden2.ImageRecord;
import app.garden2.LoadResult;
import app.garden2.PlantImages;
import app.garden2.QuoteBanner;
import app.garden2.StringUtils;
import app.garden2.WishlistItem;
import app.garden.WishlistDetailLoader;
import app.util.EmptyViewHelper;

public class WishListDetailFragment extends BaseDetailFragment implements
		LoaderManager.LoaderCallbacks<LoadResult<String>>
{
	@BindView(R.id.fab) FloatingActionButton m_fab;
	@BindView(R.id.webview) WebView m_wv;
	/**
	 * -1 means no item; it hides the menu and the image pager.
	 */
	private long itemId;

  @BindView(R.id.pager) ViewPager m_pager;
  @BindView(R.id.quote_text) TextView m_quote_text;
  @BindView(R.id.quote) RelativeLayout m_quote;
  @BindView(R.id.quote_image) ImageView m_quote_image;
  private ImagePagerAdapter pagerAdapter;
  private final String TAG = getClass().getSimpleName();

  
	/**
	 * Changing the item rebuilds both the menu and the loader, because onCreateLoader and
	 * onCreateOptionsMenu read itemId.
	 */
	@Override public void showItem(long itemId) {
		this.itemId = itemId;
		getActivity().invalidateOptionsMenu();
		initLoader();

	}

  /**
   * Asks for confirmation before removing the item from the wishlist. On confirmation the
   *  item is deleted and onFinished is called so the current activity finishes.
   */
	private void confirmDelete() {
		new AlertDialog.Builder(getActivity())
		.setIconAttribute(android.R.attr.alertDialogIcon)
		.setTitle(R.string.delete)
		.setMessage(R.string.delete_wishlist_item)
		.setPositiveButton(R.string.yes, (d,w)->deleteItem(d,w))
		.setNegativeButton(R.string.no, null)
		.show();
	}

	/**
	 * Deletes from the shared database, then asks the host to finish, since the item no longer
	 * exists.
	 */
	private void deleteItem(DialogInterface dialog, int which) {
		WishlistItem item = WishlistItem.load(GardenateApplication.getDatabase(), itemId);
		item.deleteRecord(GardenateApplication.getDatabase());
		getContract().onFinished();
	}

	@Override public long getItemId() {
		return itemId;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
      case R.id.menu_print:
        // Printing uses the web view's current content, so it shows whatever the loader rendered
        // last.
        getGardenateApplication().getPrinter().print(getActivity(), m_wv, "Wish List");
        return true;
			case R.id.menu_plant_this_in_garden:
				plantInGarden();
				return true;
			case R.id.menu_edit:
				editItem();
				return true;
			case R.id.menu_delete:
				confirmDelete();
				return true;
			case R.id.menu_tick:
				toggleTick();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	//======[ Fragment Lifecycle ]========================================================
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Missing arguments or a missing "_id" both leave itemId at -1.
		itemId = getArguments() != null ? getArguments().getLong("_id", -1) : -1;

    // The adapter is made once per fragment instance and attached to the pager again each time the
    // view is created.
    pagerAdapter = new ImagePagerAdapter(getContext(), (t,r,u)->openImage(t,r,u));
	}

	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(TAG, "onCreateOptionsMenu");
		// Without an item there is nothing to act on, so no menu is inflated.
		if (itemId != -1) {
			inflater.inflate(R.menu.wish_list_detail, menu);

			// fab considered as a menu item
			EmptyViewHelper.setMenuItemVisible(menu, R.id.menu_tick, (m_fab == null));
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wish_list_detail_fragment, container, false);
		ButterKnife.bind(this, v);

		EmptyViewHelper.setupWebView(m_wv, null);

		if (m_fab != null)
			m_fab.setOnClickListener((v2)->onFabClick(v2));

    m_pager.setAdapter(pagerAdapter);

		return(v);
	}


	//======[ LoaderManager.LoaderCallbacks<LoadResult<String>> ]=========================
	@Override public Loader<LoadResult<String>> onCreateLoader(int id, Bundle args) {
		// The loader reads itemId at creation time, which is why initLoader replaces any existing
		// loader instead of reusing it.
		return new WishlistDetailLoader(getActivity(), openDatabase(), getGardenateApplication().getCurrentZone(), getGardenateApplication().getCipher(), itemId);
	}

	@Override public void onLoadFinished(Loader<LoadResult<String>> loader, LoadResult<String> result) {
		// On error the empty-wishlist page is shown and the pager is left as it was.
		if (result.hasError()) {
			loadHtml(m_wv, StringUtils.readRawResource(getResources(), R.raw.empty_wishlist));
			DialogHelper.showAlert(getActivity(), "Problem", result.error.getMessage());
		} else {
      // With no item the pager is hidden in favour of the quote banner; pid 0 is not used on this
      // path.
      if (itemId == -1) {
        setPagerVisibility(View.GONE, 0);
      } else {
        showImages();
      }

			loadHtml(m_wv, result.data);
		}
	}

	@Override public void onLoaderReset(Loader<LoadResult<String>> loader) { }


	//======[ BaseDetailFragment ]========================================================
	@Override protected void startUi() {
		// The menu is enabled only when the UI starts, so menu callbacks cannot run before the
		// item is known.
		setHasOptionsMenu(true);
		initLoader();
	}


	//======[ Activity result handling ]===================================================
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both the editor activity and the dialog editor report under request code 2; 100 reloads
		// the page and tells the host, 102 finishes.
		if (requestCode == 2) {
			switch (resultCode) {
				case 100:
					reloadData();
					getContract().onItemEdited(data);
					break;
				case 102:
					getContract().onFinished();
					break;
			}
		}
	}


	/**
   * Called when ones of the menu items is selected to edit the item
   */
	public void editItem() {
		WishlistItem wi = WishlistItem.load(openDatabase(), itemId);
		if (isPurchased()) {
			// Beside the list, the item is edited in the dialog editor over the main screen. It
			// reports 100 or 102 back here under request code 2, as the editor activity does.
			Bundle args = new Bundle();
			args.putParcelable("item", wi);
			WishListEditFragment editor = new WishListEditFragment();
			editor.setArguments(args);
			editor.setTargetFragment(this, 2);
			editor.show(getParentFragmentManager(), "wishlist edit");
			return;
		}
		// Items that are not purchased go to the full editor activity, which reports back here
		// with request code 2.
		WishListItemEditActivity.startForItem(this, wi, 2);
	}

  private void openImage(int targetId, int id, Uri uri) {
    ImageViewActivity.launchForAsset(this, uri);
  }

  /**
   * FAB Clicked to toggle status
   */
  private void onFabClick(View v) {
    toggleTick();
  }

  /**
   * Once the item is planted the host finishes, and a "GardenRefresh" local broadcast lets garden
   * screens reload.
   */
  private void plantInGarden() {
    WishlistItem wi = WishlistItem.load(openDatabase(), itemId);
    wi.plantInGarden(openDatabase(), getGardenateApplication().getCipher(), getGardenateApplication().getZoneId());

    getContract().onFinished();
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("GardenRefresh"));
    Toast.makeText(getActivity(), R.string.msg_planted_in_garden, Toast.LENGTH_LONG).show();
  }

  private void reloadData() {
    // Marking loader 0 as changed makes it reload with the same itemId rather than starting a new
    // loader.
    LoaderManager.getInstance(this).getLoader(0).onContentChanged();
  }

  private void showImages() {
    // Photos belong to the plant linked to the item, not to the item itself.
    long pid = WishlistItem.getPlantId(GardenateApplication.getDatabase(), itemId);
    List<ImageRecord> il = PlantImages.getImageList(GardenateApplication.getDatabase(), pid);
    if (il.size() > 0) {
      setPagerVisibility(View.VISIBLE, pid);
      pagerAdapter.setPhotos(il, ContextCompat.getColor(getContext(), R.color.material_primary));
    } else {
      pagerAdapter.setPhotos(null, 0);
      setPagerVisibility(View.GONE, pid);
    }
  }

  private void setPagerVisibility(int visibility, long pid) {
    // Skipping when visibility is already set avoids redrawing the quote banner every time the
    // load finishes.
    if (m_pager.getVisibility() == visibility) return;
    if (visibility == View.VISIBLE) {
      m_pager.setVisibility(View.VISIBLE);
      m_quote.setVisibility(View.GONE);
    } else {
      m_pager.setVisibility(View.GONE);
      QuoteBanner.showDefaultBanner(getContext(), m_quote, m_quote_image, m_quote_text);
    }

  }


  private void initLoader() {
		// The old loader is destroyed first so initLoader builds a new one for the current itemId
		// rather than returning cached results for an earlier item.
		if (LoaderManager.getInstance(this).getLoader(0) != null)
			LoaderManager.getInstance(this).destroyLoader(0);

		LoaderManager.getInstance(this).initLoader(0, null, this);
	}

  private void toggleTick() {
    SQLiteDatabase db = openDatabase();
    // The load and the toggle run in one transaction; if either throws, the transaction is ended
    // without being marked successful and the page is reloaded anyway.
    db.beginTransaction();
    try {
      WishlistItem wi = WishlistItem.load(db, itemId);
      wi.setComplete(db, !wi.complete);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      // Ignore
    } finally {
      db.endTransaction();
    }

    reloadData();
    // The host gets a null intent here, because only the tick changed.
    getContract().onItemEdited(null);
  }
}
