package d;

import kotlin.collections.MapsKt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;


import kotlin.ranges.RangesKt;

import kotlin.Pair;
import kotlin.TuplesKt;

/**
 * The result maps each requested permission name to whether it was granted.
 */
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
        // Empty input returns an empty map at once and launches nothing.
        if (input.length == 0) {
            return new ContractResult<>(MapsKt.emptyMap());
        }
        int length = input.length;
        int i = 0;
        // Stops at the first permission whose check is not 0 (granted). allGranted is true only if
        // every check returned 0.
        while (true) {
            if (i >= length) {
                allGranted = true;
                break;
            }
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, input[i]) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
            i++;
        }
        if (allGranted) {
            // LinkedHashMap keeps the input order. A duplicated name ends up as a single entry.
            Map linkedHashMap = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
            for (String str : input) {
                Pair pair = TuplesKt.to(str, Boolean.TRUE);
                linkedHashMap.put(pair.getFirst(), pair.getSecond());
            }
            contractResult = new ContractResult<Map<String, Boolean>>(linkedHashMap);
        } else {
            // If any permission is missing, returns null so the request Intent is launched for all
            // of them.
            contractResult = null;
        }
        return contractResult;
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // Any result code other than -1 (RESULT_OK), or missing data, yields an empty map.
        if (resultCode != Activity.RESULT_OK) {
            return MapsKt.emptyMap();
        }
        if (intent == null) {
            return MapsKt.emptyMap();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        // Both extras must be present. A grant result of 0 maps to true; anything else maps to
        // false.
        if (intArrayExtra != null && stringArrayExtra != null) {
            Collection arrayList = new ArrayList(intArrayExtra.length);
            for (int grantResult : intArrayExtra) {
                arrayList.add(Boolean.valueOf(grantResult == PackageManager.PERMISSION_GRANTED));
            }
            return MapsKt.toMap(kotlin.collections.CollectionsKt.zip(kotlin.collections.ArraysKt.filterNotNull(stringArrayExtra), arrayList));
        }
        return MapsKt.emptyMap();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The action and the extra key must match the keys that parseResult reads back.
         */
        public final Intent createIntent(String[] input) {
            Objects.requireNonNull(input, "input");
            return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
        }
    }
}
