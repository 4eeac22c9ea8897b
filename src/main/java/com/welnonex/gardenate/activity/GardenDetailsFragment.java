/*
 * Shows one garden planting, or an empty garden page when no planting is set, by running loader 0
 * to build HTML for the current planting. onLoadFinished renders that HTML into the WebView,
 * refreshes the harvest icon and image pager, and then destroys the loader so that the next
 * restartLoader runs a fresh load. The menu, the harvest button, HTML links and image taps launch
 * other screens or the image picker, and onActivityResult applies their results to the planting
 * and reloads. The planting field is the state everything shares: null means no item is shown, so
 * the item menu is not inflated. Camera use runs in order: permission check or request, then
 * startCamera locks orientation, and the next activity result releases the lock.
 */
package com.welnonex.gardenate.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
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
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenatefree.R;

import app.adapter.ImagePagerAdapter;
import app.garden2.CameraUtil;
import app.garden2.ImageRecord;
import app.garden2.LoadResult;
import app.garden2.OrientationLock;
import app.garden2.PlantImages;
import app.garden2.Planting;
import app.garden2.QuoteBanner;
import app.garden2.StringUtils;
import app.help.HelpDialog;
import app.garden.GardenHtmlLoader;
import app.garden.PlantingHtml;
import media.PickedImage;
import picker.PickerResults;
import app.util.EmptyViewHelper;

import java.util.List;

/**
 * UI for Garden List Item details (e.g. editing, viewing, adding details, etc.)
 **/
public final class GardenDetailsFragment extends BaseDetailFragment implements LoaderManager.LoaderCallbacks<LoadResult<String>> {
    /**
     * Tag for the debug log written when saving a picked image fails.
     */
    private final String logTag = GardenDetailsFragment.class.getSimpleName();

    @BindView(R.id.webview)
    WebView m_wv;
    @BindView(R.id.appbar)
    AppBarLayout m_appbar;
    @BindView(R.id.pager)
    ViewPager m_pager;
    @BindView(R.id.quote_text)
    TextView m_quote_text;
    @BindView(R.id.quote)
    RelativeLayout m_quote;
    @BindView(R.id.quote_image)
    ImageView m_quote_image;
    /**
     * Bound as optional, so this is null in layouts without the button; the menu and
     * updateHarvestIcon both depend on that null.
     */
    @BindView(R.id.fab)
    ExtendedFloatingActionButton m_fab;

    private ImagePagerAdapter imagePagerAdapter;
    private Planting planting;
    private OrientationLock orientationLock;
    /**
     * Set to the last picked image so the next showImages scrolls the pager to its final page;
     * showImages clears it after scrolling.
     */
    private Uri pendingImageUri;

    @Override
    public long getItemId() {
        // -1 marks "no item"; onLoadFinished compares against it to tell the help fragment whether
        // an item is shown.
        return planting == null ? -1 : planting.getId();
    }

    @Override
    public void showItem(long itemId) {
        // A negative id clears the planting, so the next load renders the empty page and hides the
        // pager.
        if (itemId >= 0) {
            planting = new Planting(openDatabase(), itemId);
        } else
            planting = null;

        restartLoader();
    }

    @Override
    protected void startUi() {
        setHasOptionsMenu(true);
        restartLoader();
    }

    /**
     * Request code 2 comes back to onActivityResult, where 100 reloads the item and 102 reports it deleted.
     */
    public void openEditor() {
        GardenItemEditActivity.launchForItem(this, planting, 2);
    }

    /**
     * Requires an item to be shown. Request code 1 comes back to onActivityResult, where result 100 reports a
     * new item created.
     */
    void plantAgain() {
        GardenItemEditActivity.launchForItemId(this, planting.getId(), 1);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Only a non-negative "_id" argument creates the planting; otherwise it stays null until
        // showItem is called.
        Bundle args = getArguments();
        if (args != null) {
            long itemId = args.getLong("_id");
            if (itemId >= 0)
                planting = new Planting(openDatabase(), itemId);
        }

        // Built before the view exists so onCreateView can attach it to the pager.
        imagePagerAdapter = new ImagePagerAdapter(getContext(), this::openImage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.garden_detail_fragment, container, false);
        ButterKnife.bind(this, v);
        // Clicks inside the rendered page reach WebViewBridge through this client.
        EmptyViewHelper.setupWebView(m_wv, new PlantingHtml.LinkClickClient(new WebViewBridge()));
        if (m_fab != null)
            m_fab.setOnClickListener(this::onFabClick);
        m_pager.setAdapter(imagePagerAdapter);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (planting != null) {
            inflater.inflate(R.menu.garden_item_menu, menu);
            // The set-harvested menu entry appears only when the layout has no harvest button, so
            // the toggle is offered in exactly one place.
            EmptyViewHelper.setMenuItemVisible(menu, R.id.menu_set_harvested, m_fab == null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_print) {
            // Prints whatever page the WebView currently holds.
            getGardenateApplication().getPrinter().print(getActivity(), m_wv, "My Garden");
            return true;
        } else if (itemId == R.id.menu_camera) {
            if (StringUtils.hasStoragePermission(getActivity(), CameraUtil.PERMISSIONS)) {
                startCamera();
            } else {
                // Request code 1 is matched in onRequestPermissionsResult, which starts the camera once permission is
                // granted.
                requestPermissions(CameraUtil.PERMISSIONS, 1);
            }
            return true;
        } else if (itemId == R.id.menu_edit) {
            openEditor();
            return true;
        } else if (itemId == R.id.menu_plant_again) {
            plantAgain();
            return true;
        } else if (itemId == R.id.menu_set_harvested) {
            markHarvested();
            return true;
        } else if (itemId == R.id.menu_delete) {
            confirmDelete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmDelete() {
        // Only the positive button acts; "no" just dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_from_garden)
                .setPositiveButton(R.string.yes, this::onDeleteConfirmed)
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void markHarvested() {
        // Saves before reloading so the loader reads the new status. Example: toggleHarvest
        // returns 1, so the toast shows harvest_set, the button shows a tick and the help text is
        // ohelp_harvest_start. Any status other than 0 or 1 takes the default branch.
        int harvestStatus = planting.toggleHarvest();
        planting.save(GardenateApplication.getDatabase());

        int messageId, markerId;
        switch (harvestStatus) {
            case 0:
                messageId = R.string.ohelp_harvest_none;
                markerId = R.string.harvest_unset;
                break;
            case 1:
                messageId = R.string.ohelp_harvest_start;
                markerId = R.string.harvest_set;
                break;
            default:
                messageId = R.string.ohelp_harvest_end;
                markerId = R.string.harvest_set_end;
                break;
        }

        String harvestText = getString(markerId);
        Toast.makeText(getActivity(), harvestText, Toast.LENGTH_LONG).show();
        updateHarvestIcon(harvestStatus);
        restartLoader();
        // The null intent tells the contract that the item changed without passing any edit result
        // data.
        getContract().onItemEdited(null);

        HelpDialog.show(getActivity(), messageId);
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        // Deletes the row first, then tells the contract the detail view is done.
        planting.delete(openDatabase());
        getContract().onFinished();
    }

    /**
     * Bundled asset images open view-only. Others open with request code 5 so the viewer can
     * report a deletion back to onActivityResult.
     */
    private void openImage(int resourceId, int drawableId, Uri imageUri) {
        // Bundled asset images open view-only; any other image opens with request code 5 so the
        // viewer can report a deletion.
        if (PlantImages.isAssetUri(imageUri)) {
            ImageViewActivity.launchForAsset(GardenDetailsFragment.this, imageUri);
        } else {
            ImageViewActivity.launchForDeletion(GardenDetailsFragment.this, imageUri, 5);
        }
    }

    private void onFabClick(View v) {
        markHarvested();
    }

    private void updateHarvestIcon(int harvestStatus) {
        Drawable drawable;
        if (m_fab == null)
            return;

        // Status 2 shows a cancel icon, and any other status shows a tick.
        if (harvestStatus == 2)
            drawable = getResources().getDrawable(R.drawable.ic_action_cancel);
        else
            drawable = getResources().getDrawable(R.drawable.ic_action_tick);

        m_fab.setIcon(drawable);
    }

    private void showImages() {
        // Falls back to the images stored for the planting's plant type when the planting has no
        // photos of its own.
        List<ImageRecord> images = planting.getImages(getContext(), GardenateApplication.getDatabase());
        if (images.size() == 0) {
            images = PlantImages.getImageList(GardenateApplication.getDatabase(), planting.plantId);
        }

        if (images.size() > 0) {
            setPagerVisibility(View.VISIBLE);
            imagePagerAdapter.setPhotos(images, ContextCompat.getColor(getContext(), R.color.material_primary));

            // scroll to end if an image has been added
            if (pendingImageUri != null) {
                // Jumps to the last page; with 3 images this is index 2.
                m_pager.setCurrentItem(images.size() - 1);
                pendingImageUri = null;
            }
        } else {
            // Clears the adapter so pages from a previous item are not kept.
            imagePagerAdapter.setPhotos(null, 0);
            setPagerVisibility(View.GONE);
        }
    }

    private void setPagerVisibility(int visibilty) {
        // Does nothing when the visibility is unchanged, so the quote banner is set up again only
        // when the pager changes to hidden.
        if (m_pager.getVisibility() == visibilty)
            return;

        if (visibilty == View.VISIBLE) {
            m_pager.setVisibility(View.VISIBLE);
            m_quote.setVisibility(View.GONE);
        } else {
            m_pager.setVisibility(View.GONE);
            QuoteBanner.showDefaultBanner(getContext(), m_quote, m_quote_image, m_quote_text);
        }
    }

    @Override
    public void onLoadFinished(Loader<LoadResult<String>> loader, LoadResult<String> loadResult) {
        // The purchase state picks which help text and icon are shown; the third argument says
        // whether an item is currently shown.
        if (isPurchased()) {
            OnboardingHelpFragment.showHelpFragment(this, R.id.help, getItemId() != -1, new OnboardingHelpFragment.OnboardingHelpArgs(R.string.ohelp_garden_list, R.drawable.dark_ic_action_users, true));
        } else {
            OnboardingHelpFragment.showHelpFragment(this, R.id.help, getItemId() != -1, new OnboardingHelpFragment.OnboardingHelpArgs(R.string.ohelp_garden_detail, R.drawable.ic_action_playback_repeat, false));
        }
        // On a load error, shows the raw empty-garden page and an alert with the error message.
        if (loadResult.hasError()) {
            setPagerVisibility(View.GONE);
            loadHtml(m_wv, StringUtils.readRawResource(getResources(), R.raw.empty_garden));
            DialogHelper.showAlert(getActivity(), "Problem", loadResult.error.getMessage());
        } else {

            if (planting == null) {
                setPagerVisibility(View.GONE);
                loadHtml(m_wv, loadResult.data);
            } else {
                updateHarvestIcon(planting.getStatus());
                showImages();
                loadHtml(m_wv, loadResult.data);
            }
        }
        // Removing loader 0 makes the next initLoader create a new loader built from the current
        // planting instead of returning the cached result.
        LoaderManager.getInstance(this).destroyLoader(0);
    }

    @Override
    public void onLoaderReset(Loader<LoadResult<String>> loader) {

    }

    @Override
    public Loader<LoadResult<String>> onCreateLoader(int id, Bundle argc) {
        // The loader uses the planting as it is now, which is why a new planting needs a new
        // loader.
        return new GardenHtmlLoader(getActivity(), openDatabase(), planting, getGardenateApplication().getZoneId(), getGardenateApplication().getCipher());
    }

    void startCamera() {
        // Held until a result reaches onActivityResult, which releases it.
        orientationLock = new OrientationLock(getActivity());

        CameraUtil.showImagePicker(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The lock is released on any activity result, even one unrelated to the camera.
        if (orientationLock != null) {
            orientationLock.unlock();
            orientationLock = null;
        }

        if (PickerResults.isPickerResult(requestCode, resultCode, data)) {
            List<PickedImage> imgs = PickerResults.getImages(data);

            if (imgs != null && imgs.size() > 0) {
                // Each picked image is stored with the current time; a failure is logged and the
                // remaining images are still saved.
                for (PickedImage image : imgs) {
                    try {
                        planting.addImage(openDatabase(), image.getPath(), System.currentTimeMillis());
                        CameraUtil.scanMediaFile(getActivity(), image.getPath());
                    } catch (Exception e) {
                        Log.d(logTag, "saveImage failed", e);
                    }

                }

                // used to scroll to end when image is added
                pendingImageUri = imgs.get(imgs.size() - 1).getPath();
                restartLoader();
            } else {
                Toast.makeText(getContext(), "No images returned", Toast.LENGTH_LONG).show();
            }
        } else if (ImageViewActivity.isDeleteResult(requestCode, resultCode)) {
            // A deletion reported by the image viewer removes that file's image from the planting,
            // then reloads.
            String filePath = ImageViewActivity.getFileFromIntent(data);

            planting.removeImage(openDatabase(), Uri.parse(filePath));
            restartLoader();
        } else if (requestCode == 2) {
            if (resultCode == 100) {

                // Edits are saved by the editor, so the planting is read back from the database by
                // the same id before reloading.
                planting = new Planting(openDatabase(), planting.getId());
                restartLoader();

                getContract().onItemEdited(data);
            } else if (resultCode == 102) {
                // Result 102 means the editor deleted the item, so this view closes.
                getContract().onFinished();
            }
        } else if (requestCode == 1) {
            if (resultCode == 100) {
                restartLoader();
                getContract().onItemAdded(data);
            }
        }
    }

    private void restartLoader() {
        // initLoader reuses loader 0 if it still exists; this restarts the load only because
        // onLoadFinished destroys the loader after each load.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && java.util.Arrays.stream(grantResults).allMatch(r -> r == PackageManager.PERMISSION_GRANTED)) {
                startCamera();
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_cannot_start_camera), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Routes clicks inside the rendered HTML back to the fragment. Image clicks open the viewer
     * with request code 5, so deletions return to onActivityResult.
     */
    private class WebViewBridge implements PlantingHtml.HtmlClickListener {
        @Override
        public void onImageClick(String imageUri, long dateTicks) {
            Uri uri = Uri.parse(imageUri);
            // The image's date is passed to the viewer along with its Uri.
            ImageViewActivity.launchWithTimestamp(GardenDetailsFragment.this, uri, dateTicks, 5);
        }

        @Override
        public void onLinkClick(List<String> fields) {
            // The first field gives the kind of link; only notes and plantings links open the
            // editor, and other kinds are ignored.
            String type = fields.get(0);
            if (type.equals("click-notes") || type.equals("click-plantings")) {
                openEditor();
            }
        }
    }
}
