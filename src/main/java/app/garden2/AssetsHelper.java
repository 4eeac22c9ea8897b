package app.garden2;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.welnonex.gardenate.GardenateApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Helpers for loading asset drawables and picking a stable color for an object.
 */
public class AssetsHelper {
    /**
     * Glide transformation that crops the centre square of a bitmap and draws it as an
     * anti-aliased circle; the requested output size is ignored.
     */
    public static class CircleTransform extends BitmapTransformation {
        private final String key;
        private final byte[] keyBytes;

        /**
         * The key is a fixed string, so the disk cache key is the same for every instance. UTF-8
         * is always supported, so the declared exception is not expected.
         */
        public CircleTransform() throws UnsupportedEncodingException {
            // Fixed cache key, independent of this class's runtime name
            key="com.welnonex.gardenate.CircleTransform";
            keyBytes=key.getBytes("UTF-8");
        }

        private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // Centre square crop, e.g. a 300x200 source gives minSize 200, x 50, y 0.
            final int minSize = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - minSize) / 2;
            int y = (source.getHeight() - minSize) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, minSize, minSize);
            // The output side equals the shorter source side; only the circle is drawn.
            Bitmap result = pool.get(minSize, minSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = minSize / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return cropCircle(pool, toTransform);
        }

        /**
         * Only the fixed key bytes feed the cache key, so all instances share cached results.
         */
        @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(keyBytes);

        }

        /**
         * Every instance hashes alike, matching the shared cache key.
         */
        @Override public int hashCode(){
            return getClass().getName().hashCode();
        }
    }

    public static Drawable loadAssetDrawable(String assetFilename) {
        Drawable ret = null;

        try {
            // Returns null when the asset can't be opened or decoded.
            InputStream picIn=GardenateApplication.getAppContext().getAssets().open(assetFilename);
            ret= Drawable.createFromStream(picIn, null);
            picIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * chose a color from a resource array of colors based on the hashCode of the key parameter
     * such that we get the same color for a key each call.
     * @param key object whose hashCode() is used to pick the color.
     * @return color selected from R.array.mdcolor_400
     */
    public static int pickColor(Object key) {
        return pickColorFromArray("mdcolor_400", key);
    }
    public static int pickColorFromArray(String colorArray, Object key) {
        int arrayId = GardenateApplication.getAppContext().getResources().getIdentifier(colorArray,"array", GardenateApplication.getAppContext().getPackageName());
        TypedArray ta = GardenateApplication.getAppContext().getResources().obtainTypedArray(arrayId);
        // Example: hash 23 with 10 colors gives index 3; the same hash always gives the same
        // entry.
        int colorIndex=Math.abs(key.hashCode() % ta.length());
        // Falls back to gray if the entry is not a color; the array is recycled once read.
        int c= ta.getColor(colorIndex, Color.GRAY);
        ta.recycle();
        return c;
    }
}
