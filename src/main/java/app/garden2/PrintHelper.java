/*
 * Prints a WebView's content through the Android print framework behind a small Printer interface.
 * createPrinter always returns a KitKatPrinter, which reports itself as supported and hands the
 * WebView's print adapter to the system PrintManager.
 */
package app.garden2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;

public class PrintHelper {
    public interface Printer {
        void print(Activity ctx, WebView webView, String jobName);
        boolean isSupported();
    }

    public static Printer createPrinter() {
        return new KitKatPrinter();
    }

    @TargetApi(19)
    public static final class KitKatPrinter implements Printer {
        @Override
        public void print(Activity ctx, WebView webView, String jobName) {
            PrintManager manager = (PrintManager) ctx.getSystemService(Context.PRINT_SERVICE);
            // jobName names both the printed document and the print job, and the attributes are
            // built with nothing set on the builder.
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
            PrintAttributes attrs = new PrintAttributes.Builder().build();
            manager.print(jobName, printAdapter, attrs);
        }

        @Override
        public boolean isSupported() {
            return true;
        }
    }
}
