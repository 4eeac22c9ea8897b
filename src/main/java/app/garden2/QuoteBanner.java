/*
 * Picks quotes from the app's quotes string array and shows them beside a banner image. Every
 * quote lookup ends in getQuoteForKey, which turns a key's hash into an array index. showBanner
 * loads the image with Glide and fills the text with a random quote.
 */
package app.garden2;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenatefree.R;

public final class QuoteBanner {
    public static String getRandomQuote() {
        // Math.random()*100 truncates to 0 to 99, so with more than 100 quotes only the first 100
        // can come up.
        return getQuote((long) (Math.random() * 100));
    }

    public static String getQuote(long day) {
        return getQuoteForKey(day);
    }

    public static String getQuoteForKey(Object day) {
        // The array is found by its resource name at run time, not through R.
        int arrayId = GardenateApplication.getAppContext().getResources().getIdentifier("quotes", "array",
                GardenateApplication.getAppContext().getPackageName());
        TypedArray quotes = GardenateApplication.getAppContext().getResources().obtainTypedArray(arrayId);
        // A Long below 2^31 hashes to itself, so key 42 with 30 quotes picks index 12; an empty
        // array makes the modulo throw ArithmeticException.
        String quote = quotes.getString(Math.abs(day.hashCode()) % quotes.length());
        quotes.recycle();
        return quote;
    }

    public static void showDefaultBanner(Context ctx, ViewGroup root, ImageView imageView, TextView blurb) {
        // Makes the banner container visible before loading the bundled garden image.
        root.setVisibility(View.VISIBLE);
        showBanner(ctx, imageView, blurb, R.drawable.garden);
    }

    public static void showBanner(Context ctx, ImageView imageView, TextView blurb, int imageId) {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        options = options.centerCrop();
        Glide.with(ctx)
            .load(imageId).apply(options)
            .into(imageView);
        blurb.setText(getRandomQuote());
    }
}
