/*
 * Shows one garden note: its HTML text, its date split into weekday, day number and month-year,
 * and a pager of attached photos in a collapsible app bar, with menu actions to edit, delete or
 * add photos. Each display pass goes through restartLoader: a NotesLoader builds the text and
 * onLoadFinished fills the views. Results from the picker, the image viewer and NoteEditActivity
 * come back to onActivityResult, which changes the note in the database, reloads and reports the
 * edit through getContract().
 */
package com.welnonex.gardenate.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenatefree.R;

import app.adapter.ImagePagerAdapter;
import app.garden2.AssetsHelper;
import app.garden2.CameraUtil;
import app.garden2.DateUtils;
import app.garden2.ImageRecord;
import app.garden2.LoadResult;
import app.garden2.Note;
import app.garden2.OrientationLock;
import app.garden2.StringUtils;
import app.garden.NotesLoader;
import media.PickedImage;
import picker.PickerResults;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoteDetailsFragment extends BaseDetailFragment implements LoaderManager.LoaderCallbacks<LoadResult<String>> {
    private final String logTag = getClass().getSimpleName();

    @BindView(R.id.text)
    TextView m_text;

    @BindView(R.id.day_name)
    TextView m_day_name;

    @BindView(R.id.day_number)
    TextView m_day_number;

    @BindView(R.id.month)
    TextView m_month;

    @BindView(R.id.appbar)
    AppBarLayout m_appbar;

    @BindView(R.id.pager)
    ViewPager m_pager;

    @BindView(R.id.layout)
    View m_layout;

    ImagePagerAdapter pagerAdapter;
    private Note note;
    private OrientationLock orientationLock;
    /**
     * Non-null only between adding picked photos and the next showImages, which only tests it for
     * null and then clears it.
     */
    Uri pendingImageUri;

    /**
     * An id of -1 means no note; getItemId maps a null note back to -1, and the options menu is
     * not inflated for it.
     */
    private void loadNote(long id) {
        note = id == -1 ? null : new Note(openDatabase(), id);
    }

    private void confirmDelete() {
        new AlertDialog.Builder(getActivity())
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_note)
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> onDeleteConfirmed(dialogInterface, i))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * The month name picks the pager's colour. With photos the app bar is shown, and if a photo
     * was just added the pager jumps to the last one, so 3 images select item 2. With none the
     * adapter is emptied and the app bar hidden.
     */
    private void showImages(String month) {
        List<ImageRecord> images = note.getImages(getContext(), openDatabase());
        if (images.size() > 0) {
            setAppbarVisible(true);
            pagerAdapter.setPhotos(images, AssetsHelper.pickColor(month));
            if (pendingImageUri != null) {
                m_pager.setCurrentItem(images.size() - 1);
                pendingImageUri = null;
            }
        } else {
            pagerAdapter.setPhotos(null, 0);
            setAppbarVisible(false);
        }
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        note.delete(openDatabase());
        getContract().onFinished();
    }

    /**
     * Request code 5 brings a deletion in the viewer back through ImageViewActivity.isDeleteResult
     * in onActivityResult.
     */
    private void openImage(int i, int imageSize, Uri imageUri) {
        ImageViewActivity.launchForDeletion(this, imageUri, 5);
    }

    // Marks every view up to the enclosing NestedScrollView for layout, then requests a layout there
    private static void forceLayoutUpToScrollView(View view) {
        if (view instanceof NestedScrollView) {
            view.requestLayout();
            return;
        }
        view.forceLayout();
        forceLayoutUpToScrollView((View) view.getParent());
    }

    /**
     * Pads the text's bottom margin so the content is at least as tall as the visible app bar: a
     * 600px app bar over a 450px layout gives 150px. When the app bar is not taller the margin is
     * left as it was. Heights come from the last layout pass and are 0 before the first one.
     */
    private void updateTextMargin() {
        if (m_appbar.getVisibility() == View.VISIBLE) {
            int bottom = m_appbar.getHeight();
            int textBottom = m_layout.getHeight();
            if (bottom > textBottom) {
                ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) m_text.getLayoutParams());
                layoutParams.bottomMargin = bottom - textBottom;
            }
        } else {
            ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) m_text.getLayoutParams());
            layoutParams.bottomMargin = 0;
        }
    }

    /**
     * Sets expansion without animation and visibility together, then recomputes the text margin,
     * which depends on the new visibility.
     */
    private void setAppbarVisible(boolean visible) {

        m_appbar.setExpanded(visible, false);
        m_appbar.setActivated(visible);
        m_appbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateTextMargin();
    }

    private void showSelectedMonth() {
        Calendar calendar = note.getNotesDateCalendar();
        showImages(DateUtils.monthName(calendar.get(Calendar.MONTH)));
    }

    /**
     * initLoader with id 0 would reuse a live loader; each call still loads afresh because loader
     * 0 is destroyed at the end of onLoadFinished.
     */
    private void restartLoader() {
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public long getItemId() {
        return note == null ? -1 : note.getId();
    }

    /**
     * The menu is rebuilt because whether it exists depends on the note, then the content reloads.
     */
    @Override
    public void showItem(long item) {
        loadNote(item);
        getActivity().invalidateOptionsMenu();
        restartLoader();
    }

    @Override
    protected void startUi() {
        setHasOptionsMenu(true);
        restartLoader();
    }

    @Override
    public void onLoaderReset(Loader<LoadResult<String>> loadResultLoader) {

    }

    /**
     * Request code 2 routes the editor's result to the requestCode == 2 branch of
     * onActivityResult.
     */
    public void editNote() {
        NoteEditActivity.startForEdit(this, note, 2);
    }

    /**
     * On error the bundled empty-notes HTML and an alert with the error message are shown and the
     * photo bar is hidden. On success the text view gets an explicit height, the date views are
     * filled from the note's calendar and the photos are refreshed.
     */
    @Override
    public void onLoadFinished(Loader<LoadResult<String>> loadResultLoader, LoadResult<String> result) {
        Log.d(logTag, "onLoadFinished");
        if (result.hasError()) {
            m_text.setText(Html.fromHtml(StringUtils.readRawResource(getResources(), R.raw.empty_notes)));
            DialogHelper.showAlert(getActivity(), "Problem", result.error.getMessage());
            setAppbarVisible(false);
        } else {
            m_text.setText(Html.fromHtml(result.data));
            // Skipped while the text view is being laid out, since the height change and layout
            // requests below would happen mid-pass.
            if (!m_text.isInLayout()) {
                // Size the text view to hold all of its lines
                // One spare line over the count: 10 lines at 48px gives 528px.
                int height = ((m_text.getLineCount() + 1) * m_text.getLineHeight());
                ((m_text.getLayoutParams())).height = (int) Math.ceil(height);
                forceLayoutUpToScrollView(m_text);
            }

            Calendar calendar = note.getNotesDateCalendar();
            String month = DateUtils.monthName(calendar.get(Calendar.MONTH));
            m_day_name.setText(DateUtils.weekday(calendar.get(Calendar.DAY_OF_WEEK)));
            m_day_number.setText(DateUtils.twoDigits(calendar.get(Calendar.DAY_OF_MONTH)));
            m_month.setText(getString(R.string.month_year, month, String.valueOf(calendar.get(Calendar.YEAR))));
            updateTextMargin();
            showSelectedMonth();
        }

        // Done on both branches, so a failed load does not block the next reload.
        LoaderManager.getInstance(this).destroyLoader(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (orientationLock != null) {
            orientationLock.unlock();
            orientationLock = null;
        }
        if (PickerResults.isPickerResult(requestCode, resultCode, data)) {
            List<PickedImage> imageList = PickerResults.getImages(data);
            if (imageList != null && imageList.size() > 0) {
                // Each picked file is registered with the media scanner and attached to the note
                // with the current time in milliseconds.
                for (PickedImage imageBox : imageList) {
                    CameraUtil.scanMediaFile(getActivity(), imageBox.getPath());
                    note.addImage(openDatabase(), imageBox.getPath(), new Date().getTime());
                }
                // Set here, so the next showImages moves the pager to the last (new) photo.
                pendingImageUri = imageList.get(imageList.size() - 1).getPath();
                restartLoader();
                forceLayoutUpToScrollView(m_appbar);
                getContract().onItemEdited(null);
            } else {
                Toast.makeText(getContext(), "No images returned", Toast.LENGTH_LONG).show();
            }
            return;
        }
        // The viewer returns the deleted file's path as a string, parsed into the Uri that
        // removeImage takes.
        if (ImageViewActivity.isDeleteResult(requestCode, resultCode)) {
            String fileToDelete = ImageViewActivity.getFileFromIntent(data);
            note.removeImage(openDatabase(), Uri.parse(fileToDelete));
            restartLoader();
            getContract().onItemEdited(null);
            return;
        }
        // Result 100 carries the saved note under "result", which replaces the shown one; 102
        // means the editor deleted the note, so this view finishes. Other codes change nothing.
        if (requestCode == 2) {
            switch (resultCode) {
                case 100:
                    note = data.getParcelableExtra("result");
                    restartLoader();
                    getContract().onItemEdited(null);
                    break;
                case 102:
                    getContract().onFinished();
                    break;
            }
        }
    }

    /**
     * Locks the screen orientation while the picker is open; onActivityResult unlocks it.
     */
    void openCamera() {
        orientationLock = new OrientationLock(getActivity());
        CameraUtil.showImagePicker(this);
    }


    @Override
    public Loader<LoadResult<String>> onCreateLoader(int i, Bundle bundle) {
        return new NotesLoader(getActivity(), openDatabase(), note);
    }

    /**
     * The note id comes from the arguments under BaseColumns._ID, or -1 if absent. The pager
     * adapter exists before any view, and its tap callback opens the tapped image.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            loadNote(getArguments().getLong(BaseColumns._ID, -1));
        }
        pagerAdapter = new ImagePagerAdapter(getContext(), (index, imageSize, imageUri) -> openImage(index, imageSize, imageUri));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (note != null) {
            menuInflater.inflate(R.menu.note_detail, menu);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note_details, container, false);
        ButterKnife.bind(this, view);
        m_pager.setAdapter(pagerAdapter);
        return view;
    }

    /**
     * The camera needs CameraUtil.PERMISSIONS; without them they are requested with code 1, and
     * onRequestPermissionsResult opens the camera once all are granted. Handled items return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.menu_print) {
            return true;
        }
        if (i == R.id.menu_camera) {
            if (StringUtils.hasStoragePermission(getActivity(), CameraUtil.PERMISSIONS)) {
                openCamera();
            } else {
                requestPermissions(CameraUtil.PERMISSIONS, 1);
            }
            return true;
        }
        if (i == R.id.menu_edit) {
            editNote();
            return true;
        }
        if (i == R.id.menu_delete) {
            confirmDelete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // Every grant result is checked. An empty result array counts as denied.
            if (grantResults.length > 0 && java.util.Arrays.stream(grantResults).allMatch(r -> r == PackageManager.PERMISSION_GRANTED)) {
                openCamera();
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_cannot_start_camera), Toast.LENGTH_LONG).show();
            }
        }
    }
}
