/*
 * Shows one plant's details. It loads the plant record by id, runs a loader that builds an HTML
 * page for a WebView, and shows the plant's images in a pager, or a quote banner when there are
 * none. Menu items and the floating button launch edit, notes, wishlist and garden-item activities
 * with request codes, and onActivityResult matches those codes to reload the page and send local
 * refresh broadcasts. The plant field is the shared state: setPlantId or a plant-edit result sets
 * it, and the loader factory and the menu code read it. canEdit gates both the menu and the
 * floating button.
 */
package com.welnonex.gardenate.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenatefree.R;

import java.util.List;

import app.adapter.ImagePagerAdapter;

import app.garden.PlantDetailLoader;
import app.garden.PlantingHtml;

import app.garden2.ImageRecord;
import app.garden2.LoadResult;
import app.garden2.Plant;
import app.garden2.UserPlant;
import app.garden2.PlantFactory;
import app.garden2.PlantImages;
import app.garden2.QuoteBanner;
import app.garden2.StringUtils;

import app.util.EmptyViewHelper;

public class PlantDetailsFragment extends BaseDetailFragment implements LoaderManager.LoaderCallbacks<LoadResult<String>> {
	private final String className = getClass().getSimpleName();

	private Plant plant;
	/**
	 * Stays 0 until an id arrives; an id of -1 is stored here but never looked up.
	 */
	private long plantId = 0L;
	/**
	 * Comes from the MONTH_NUM argument, -1 when that key is absent, and is passed on only to the
	 * wishlist editor.
	 */
	private int monthNum = 0;
	@BindView(R.id.appbar)
	AppBarLayout m_appbar;


	@BindView(R.id.pager)
	ViewPager m_pager;

	@BindView(R.id.quote)
	RelativeLayout m_quote;

	@BindView(R.id.quote_image)
	ImageView m_quote_image;

	@BindView(R.id.quote_text)
	TextView m_quote_text;

	@BindView(R.id.webview)
	WebView m_wv;

	private ImagePagerAdapter pagerAdapter;
	/**
	 * Set from the arguments in onCreate and forced to true by showItem; it decides whether the
	 * menu and the floating button are offered.
	 */
	private boolean canEdit;

	@BindView(R.id.fab)
	FloatingActionButton m_fab;
	private final String logTag = getClass().getSimpleName();

	public PlantDetailsFragment() {
		// Required empty public constructor
	}

	@Override
	public long getItemId() {
		return plantId;
	}

	/**
	 * Invalidating the options menu makes onCreateOptionsMenu and onPrepareOptionsMenu run again
	 * against the newly queried plant.
	 */
	@Override
	public void showItem(long itemId) {
		setPlantId(itemId);
		canEdit = true;
		restartLoader();
		getActivity().invalidateOptionsMenu();
	}

	@Override
	protected void startUi() {
		// The menu is requested only when editing is allowed and a plant was found, matching the
		// same check in onCreateOptionsMenu.
		setHasOptionsMenu(canEdit && plant != null);
		restartLoader();
	}

	private void restartLoader() {
		// initLoader would normally reuse a live loader, but onLoadFinished destroys loader 0, so
		// each call here builds a new PlantDetailLoader with the current plant.
		LoaderManager.getInstance(this).initLoader(0, null, this);
	}

	private void setPlantId(long id) {
		plantId = id;
		// With -1 no query runs, so plant keeps its previous value, which is null on a fresh
		// fragment.
		if (id != -1) {
			plant = queryPlant(id);
		}
	}

	@Override
	public Loader<LoadResult<String>> onCreateLoader(int id, Bundle args) {
		// Without a plant the zone name is empty, and the loader is built with a null plant.
		final String zoneName = plant != null ? getGardenateApplication().getZoneName(plant.getZoneId()) : "";
		// The loader captures plant and canEdit as they are now, so later changes need another
		// restartLoader to show up.
		return new PlantDetailLoader(getActivity(), openDatabase(), plant, zoneName, getGardenateApplication().getUnits(), canEdit );
	}

	@Override
	public void onLoadFinished(Loader<LoadResult<String>> loader, LoadResult<String> result) {
		// Help is offered only when a plant exists and isPurchased is true.
		OnboardingHelpFragment.showHelpFragment(this, R.id.help, plant != null && isPurchased(), new OnboardingHelpFragment.OnboardingHelpArgs(R.string.ohelp_calendar_list, R.drawable.ic_action_grow, false));
		// On error, the page falls back to the raw empty_calendar resource and the error message
		// goes into an alert.
		if (result.hasError()) {
			loadHtml(m_wv, StringUtils.readRawResource(getResources(), R.raw.empty_calendar));
			DialogHelper.showAlert(getActivity(), "Problem", result.error.getMessage());
		} else {
			loadHtml(m_wv, result.data);
			if (plant == null) {
				setActivityTitle("");
				// Hiding the pager also brings up the default quote banner in its place.
				setPagerVisibility(View.GONE, 0);
			} else {
				setActivityTitle(plant.getCommonName());
				showImages();
			}
		}

		// Destroying the loader after each result keeps the next initLoader from replaying this
		// stale result.
		LoaderManager.getInstance(this).destroyLoader(0);
	}



	@Override
	public void onLoaderReset(Loader<LoadResult<String>> loader) {

	}

	/**
	 * Receives clicks from the WebView page through PlantingHtml.LinkClickClient. The first field
	 * is the link id; both known ids open the notes editor, and unknown ids and image clicks do
	 * nothing.
	 */
	private class WebClickHandler implements PlantingHtml.HtmlClickListener {
		@Override
		public void onImageClick(String imageName, long imageSize) {
		}

		@Override
		public void onLinkClick(List<String> fields) {
			String id = fields.get(0);
			switch (id) {
				case "click-notes":
					openNotesEditor();
					break;
				case "click-plantings":
					openNotesEditor();
					break;
			}
		}
	}

	/**
	 * Needs a non-null plant. Request code 91 starts a fresh note from the plant name and 92 edits
	 * existing notes; onActivityResult handles both codes the same way.
	 */
	public void openNotesEditor() {
		if (plant.getMyNotes() == null) {
			PlantNotesActivity.launchWithName(this, plant.getPlantId(), plant.getCommonName(), 91);
		} else {
			PlantNotesActivity.launchWithNotes(this, plant.getPlantId(), plant.getCommonName(), plant.getMyNotes(), 92);
		}
	}

	/**
	 * Builds the plant from the application's cipher, the database, the current zone id and the
	 * given id.
	 */
	Plant queryPlant(long id) {
		return PlantFactory.create(
				getGardenateApplication().getCipher(),
				openDatabase(),
				getGardenateApplication().getZoneId(),
				id
		);
	}

	/**
	 * Request codes: 1 is garden item edit, 6 is wishlist, 91 and 92 are notes, 93 is plant edit.
	 * A resultCode of 100 is treated as a successful save.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				restartLoader();
				getContract().onItemEdited(null);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent( "GardenRefresh" ));
				break;
			case 6:
				if (resultCode == 100) {
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent( "WishListChanged" ));
				}
				break;
			case 91:
			case 92:
				// The page reloads only when the activity returned 100 and setMyNotes reports that
				// it stored the notes; data must carry a "notes" extra in that case.
				if (resultCode == 100 && plant.setMyNotes(openDatabase(), data.getExtras().getString("notes"))) {
					restartLoader();
					getContract().onItemEdited(null);
				}
				break;
			case 93:
				if (resultCode == 100) {
					// Swaps in the edited plant returned by the edit activity, so the reload shows
					// the new values.
					plant = data.getParcelableExtra("result");
					restartLoader();
					getContract().onItemEdited(null);
				} else if (resultCode == 102) {
					// 102 broadcasts refreshes and ends the detail view through notifyDataChanged.
					notifyDataChanged();
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			setPlantId(getArguments().getLong("_id"));
			// Only the presence of the "No Edit" key matters, not its value.
			canEdit = ! getArguments().containsKey("No Edit");
			monthNum = getArguments().getInt( "MONTH_NUM", -1 );
		}

		// The adapter is created once, before any view exists; onCreateView attaches it to the
		// pager, and image taps go to openImage.
		pagerAdapter = new ImagePagerAdapter( getContext(), this::openImage );
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (plant != null && canEdit) {
			inflater.inflate( R.menu.plant_details_menu, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.menu_edit_plant: {
				openPlantEdit();
				return true;
			}
			case R.id.menu_plant_this_in_garden: {
				openGardenItemEdit();
				return true;
			}
			case R.id.menu_wishlist: {
				openWishListEdit();
				return true;
			}
			case R.id.menu_delete: {
				showDeleteConfirm();
				return true;
			}
			case R.id.menu_edit_notes:
				openNotesEditor();
				return true;
			case R.id.menu_hide_show:
				toggleHidden();
				return true;

			case R.id.menu_print: {
				// The print job takes the WebView's current page and uses the plant's name as its
				// title.
				getGardenateApplication().getPrinter().print(getActivity(), m_wv, plant.getCommonName());
				return true;
			}

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void openWishListEdit() {
		WishListItemEditActivity.startForPlant(this, plant.getPlantId(), monthNum, 6);
	}

	private void toggleHidden() {
		plant.toggleHidden(openDatabase());
		// The message is picked after the toggle, so it reports the new state: a plant that is now
		// hidden gets msg_plant_hidden.
		final int hiddenMsg = plant.isHidden() ? R.string.msg_plant_hidden : R.string.msg_plant_unhidden;
		getContract().onItemEdited(null);
		Toast.makeText(getActivity(), hiddenMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Tells the wishlist, garden and data lists to refresh, then asks the host to finish this
	 * detail.
	 */
	private void notifyDataChanged() {
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent( "WishListChanged" ));
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent( "GardenRefresh" ));
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent( "DataRefresh" ));
		getContract().onFinished();
	}

	private void openPlantEdit() {
		// plant must be a UserPlant here, or the cast throws.
		PlantEditActivity.launchEdit(this, (UserPlant) plant, 93);
	}

	/**
	 * Without a plant the editor opens blank; otherwise it opens preset to this plant. Both use
	 * request code 1.
	 */
	private void openGardenItemEdit() {
		if (plant == null) {
			GardenItemEditActivity.launchNew(this, 1);
		} else {
			GardenItemEditActivity.launchForPlantId(this, plant.getPlantId(), 1);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.d(logTag, "onPrepareOptionsMenu");
		MenuItem mnuNotes = menu.findItem(R.id.menu_edit_notes);
		MenuItem mnuHideShow = menu.findItem(R.id.menu_hide_show);
		MenuItem mnuEditPlant = menu.findItem(R.id.menu_edit_plant);
		// With no plant, the notes, hide/show and edit items are hidden.
		if (plant == null) {
			mnuNotes.setVisible(false);
			mnuHideShow.setVisible(false);
			mnuEditPlant.setVisible(false);
		} else {
			mnuNotes.setEnabled(true);
			// Perennial plants get delete and edit and no hide/show. Other plants lose edit, and
			// the hide/show title follows the current hidden flag.
			if (plant.isPerennial()) {
				menu.findItem(R.id.menu_delete).setVisible(true);
				mnuEditPlant.setVisible(true);
				mnuHideShow.setVisible(false);
			} else {
				mnuEditPlant.setVisible(false);
				int mnuHideShowTextId;
				mnuHideShowTextId = plant.isHidden() ? R.string.mnu_unhide_plant : R.string.mnu_hide_plant;
				mnuHideShow.setTitle(mnuHideShowTextId);
				mnuHideShow.setEnabled(true);
			}
		}

		// Shown only when the layout has no fab, so the plant-this action appears either as the fab
		// or as this menu item, never both.
		EmptyViewHelper.setMenuItemVisible(menu, R.id.menu_plant_this_in_garden, m_fab == null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Help is shown only on first creation, not after a state restore; onLoadFinished checks
		// it again once the plant is known.
		if (savedInstanceState == null) {
			OnboardingHelpFragment.showHelpFragment(this, R.id.help, isPurchased(), new OnboardingHelpFragment.OnboardingHelpArgs(R.string.ohelp_calendar_list, R.drawable.ic_action_grow, false));
		}
	}

	/**
	 * The host activity must implement DetailCallbacks, or this cast throws.
	 */
	private void setActivityTitle(CharSequence title) {
		((DetailCallbacks)getActivity()).showMessage(title);
	}

	private void showImages() {
		// Images are looked up by plantId through the application's static database handle.
		List<ImageRecord> images = PlantImages.getImageList(GardenateApplication.getDatabase(), plantId);
		if (images.size() > 0) {
			setPagerVisibility(View.VISIBLE, plantId);
			pagerAdapter.setPhotos(images, ContextCompat.getColor(getContext(), R.color.material_primary));
		} else {
			// Passing null clears the pager's photos before the pager is hidden.
			pagerAdapter.setPhotos(null, 0);
			setPagerVisibility(View.GONE, plantId);
		}

	}

	private void setPagerVisibility(int visibility, long plantId) {
		// Returning early when the visibility already matches keeps the banner from being set up
		// again on each reload.
		if ( m_pager.getVisibility() == visibility )
			return;
		if (visibility == View.VISIBLE) {
			m_pager.setVisibility(View.VISIBLE);
			m_quote.setVisibility( View.GONE );

		} else {
			m_pager.setVisibility(View.GONE);
			QuoteBanner.showDefaultBanner( getContext(), m_quote, m_quote_image, m_quote_text );
		}

	}

	/***
	 * delete requested from menu
	 */
	private void showDeleteConfirm() {
		// Yes runs deletePlant; No just closes the dialog.
		new AlertDialog.Builder(getActivity())
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(R.string.delete)
				.setMessage(R.string.delete_your_plant)
				.setPositiveButton(R.string.yes, this::deletePlant)
				.setNegativeButton(R.string.no, null)
				.show();

	}

	/**
	 * Reloads the record as a UserPlant by id, deletes it, then refreshes the lists and closes
	 * this detail.
	 */
	private void deletePlant(DialogInterface dialog, int which) {
		UserPlant userPlant = UserPlant.load( GardenateApplication.getDatabase(), plant.getPlantId() );
		userPlant.delete(GardenateApplication.getDatabase());
		notifyDataChanged();
	}

	@Override
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(logTag, "onCreateView");

		// Inflate the layout for this fragment
		View root = inflater.inflate( R.layout.plant_details, container, false );
		// Binding has to come before the WebView, fab and pager fields are used below.
		ButterKnife.bind( this, root );

		// Link clicks on the page are routed to WebClickHandler.
		EmptyViewHelper.setupWebView(m_wv, new PlantingHtml.LinkClickClient( new WebClickHandler() ));

		// The fab is optional in the layout; when editing is off it is hidden instead of wired up.
		if (m_fab != null) {
			if (!canEdit) {
				EmptyViewHelper.hideView(m_fab);
			} else {
				m_fab.setOnClickListener( this::onFabClick);
			}
		}

		m_pager.setAdapter( pagerAdapter);

		return root;
	}

	private void onFabClick(View view) {
		openGardenItemEdit();
	}

	/**
	 * Opens the tapped image's Uri in ImageViewActivity.
	 */
	private void openImage(int imageIdx, int total, Uri imageUri) {
		ImageViewActivity.launchForAsset(this, imageUri);
	}
}
