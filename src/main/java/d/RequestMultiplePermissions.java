/*
 * Contract for requesting several runtime permissions at once. createIntent wraps the permission
 * names in a request intent; getSynchronousResult answers without launching when every permission
 * is already granted; parseResult rebuilds a name-to-granted map from the name and grant-result
 * arrays in the returned intent. The names travel under the same extra key in both directions, and
 * every map keeps the order of the names.
 */
package d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {
    public static final Companion Companion = new Companion();

    @Override
    public Intent createIntent(Context context, String[] input) {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(input, "input");
        return Companion.createIntent(input);
    }

    @Override
    public ContractResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
        boolean allGranted;
        ContractResult<Map<String, Boolean>> contractResult;
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(input, "input");
        // An empty request yields an empty map at once, so nothing is launched.
        if (input.length == 0) {
            return new ContractResult<>(Collections.emptyMap());
        }
        int length = input.length;
        int i = 0;
        // Stops at the first permission not yet granted; e.g. [camera granted, location denied]
        // ends with allGranted false at index 1.
        while (true) {
            if (i >= length) {
                allGranted = true;
                break;
            }
            if (ContextCompat.checkSelfPermission(context, input[i]) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
            i++;
        }
        if (allGranted) {
            // LinkedHashMap keeps input order; a name given twice becomes one key.
            Map<String, Boolean> linkedHashMap = new LinkedHashMap<>();
            for (String str : input) {
                linkedHashMap.put(str, Boolean.TRUE);
            }
            contractResult = new ContractResult<Map<String, Boolean>>(linkedHashMap);
        } else {
            // Null tells the caller that the request intent must be launched.
            contractResult = null;
        }
        return contractResult;
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // A cancelled or any other non-OK result, or a missing intent, gives an empty map rather
        // than a map of denials.
        if (resultCode != Activity.RESULT_OK) {
            return Collections.emptyMap();
        }
        if (intent == null) {
            return Collections.emptyMap();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra != null && stringArrayExtra != null) {
            List<Boolean> granted = new ArrayList<>(intArrayExtra.length);
            for (int grantResult : intArrayExtra) {
                granted.add(grantResult == PackageManager.PERMISSION_GRANTED);
            }
            // Null names are skipped; the names left are paired in order with the grant results,
            // up to the shorter of the two, and a repeated name keeps its last result.
            List<String> names = new ArrayList<>(stringArrayExtra.length);
            for (String name : stringArrayExtra) {
                if (name != null) {
                    names.add(name);
                }
            }
            Map<String, Boolean> result = new LinkedHashMap<>();
            // Example: names [A, null, B] with results [granted, denied] give {A=true, B=false}.
            for (int i = 0; i < Math.min(names.size(), granted.size()); i++) {
                result.put(names.get(i), granted.get(i));
            }
            return result;
        }
        // Reached when either array extra is missing.
        return Collections.emptyMap();
    }

    public static final class Companion {
        private Companion() {
        }

        public final Intent createIntent(String[] input) {
            Objects.requireNonNull(input, "input");
            // parseResult reads the names back from this same extra key.
            return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
        }
    }
}
