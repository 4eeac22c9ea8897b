package app.util;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonex.gardenate.util.EmptyRecyclerView;

/**
 * Small view helpers shared by the list and detail screens.
 */
public final class EmptyViewHelper {

    /**
     * Sets the list's empty view and shows whichever of the two fits the adapter's current count,
     * because setEmptyView alone does not refresh and the adapter may already be set.
     */
    public static void bindEmptyView(Context ctx, EmptyRecyclerView list, View emptyView) {
        list.setEmptyView(emptyView);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter != null) {
            if (adapter.getItemCount() == 0) {
                list.showEmptyView();
            } else {
                list.showRecyclerView();
            }
        }
    }

    public static void setupLayout(Context ctx, View root, EmptyRecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(ctx));
    }

    /**
     * The detail pages use JavaScript; link clicks go to client when one is given.
     */
    public static void setupWebView(WebView wv, WebViewClient client) {
        wv.getSettings().setJavaScriptEnabled(true);
        if (client != null) {
            wv.setWebViewClient(client);
        }
    }

    public static void setMenuItemVisible(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    public static void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * Opens the calendar app's new-event screen with the title and start time filled in.
     */
    public static void scheduleReminder(Context ctx, String title, long startMillis) {
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
        ctx.startActivity(intent);
    }
}
