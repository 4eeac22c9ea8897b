/*
 * Looks up plant pictures in a plants database and shows them in list rows. Full images come from
 * the "plants" asset folder and thumbnails from "plants_thumb". Both lookups order rows with the
 * primary image first and then by display_order, so the first row is taken as the primary picture.
 * showPlantImage uses that thumbnail, or shows a coloured circle with the name's initial when the
 * plant has none.
 */
package app.garden2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonex.gardenatefree.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static plant image helpers.
 */
public final class PlantImages {

    public static List<ImageRecord> getImageList(SQLiteDatabase plantsDb, long plantId) {
        String query = "select id, file from plant_images where plant_id=? order by is_primary_image desc, display_order";
        Cursor c = plantsDb.rawQuery(query, new String[]{Long.toString(plantId)});
        // The cursor's row count only presizes the list. If there are no rows, an empty list is
        // returned.
        List<ImageRecord> imageRecords = new ArrayList<>(c.getCount());
        if (c.moveToFirst()) {
            do {
                int id = c.getInt(0);
                String file = c.getString(1);
                Uri uri = Uri.parse("file:///android_asset/plants/" + file);
                imageRecords.add(new ImageRecord(id, uri, 0L));
            } while (c.moveToNext());
        }
        c.close();
        return imageRecords;
    }

    public static boolean isAssetUri(Uri image) {
        return image.getPath().contains("/android_asset/");
    }

    public static Drawable getPrimaryDrawable(SQLiteDatabase plantsDb, long plantId) {
        String path = getPrimaryImagePath(plantsDb, plantId);
        if (path == null) {
            return null;
        }
        return AssetsHelper.loadAssetDrawable(path);
    }

    public static String getPrimaryImagePath(SQLiteDatabase plantsDb, long plantId) {
        String query = "select file from plant_images where plant_id=? order by is_primary_image desc, display_order";
        Cursor c = plantsDb.rawQuery(query, new String[]{Long.toString(plantId)});
        String path = null;
        // Only the first row is used. A plant with no rows, or with a null file, yields null, and
        // getPrimaryDrawable passes that null straight through.
        if (c.moveToFirst()) {
            path = c.getString(0);
        }
        c.close();
        if (path == null) {
            return null;
        }
        return "plants_thumb/" + path;
    }

    public static void showPlantImage(Context context, SQLiteDatabase plantsDb, TextView plantView, ImageView imageIcon, long plantId, String plantName) {
        Drawable primary = getPrimaryDrawable(plantsDb, plantId);
        if (primary == null) {
            plantView.setVisibility(View.VISIBLE);
            // This clears any Glide load already bound to the view, so a load still pending for a
            // reused row cannot overwrite the placeholder.
            com.bumptech.glide.Glide.with(context).clear(imageIcon);
            imageIcon.setImageResource(R.drawable.big_circle);
            imageIcon.setColorFilter(AssetsHelper.pickColor(plantName));
            // plantName must be non-empty, since substring(0, 1) throws on an empty string.
            plantView.setText(plantName.substring(0, 1).toUpperCase());
        } else {
            plantView.setVisibility(View.GONE);
            // This removes the tint left behind by the placeholder branch when the view was last
            // used for a plant without an image.
            imageIcon.setColorFilter(null);
            try {
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .dontAnimate()
                        .transform(new AssetsHelper.CircleTransform());
                // The image is cropped to a circle, shown without animation, and preceded by a 10%
                // scale thumbnail while it loads.
                com.bumptech.glide.Glide.with(context)
                        .load(primary)
                        .thumbnail(0.1f)
                        .apply(options)
                        .into(imageIcon);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
