package d;

import a8.w_2;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import k8.e_2;
import k8.g_2;

import n8.d_2;

import z7.l_2;
import z7.p_2;

/**
 * The result maps each requested permission name to whether it was granted.
 */
public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {
    public static final Companion Companion = new Companion((e_2) null);

    @Override
    public Intent createIntent(Context context, String[] input) {
        g_2.e(context, "context");
        g_2.e(input, "input");
        return Companion.createIntent(input);
    }

    @Override
    public ContractResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
        boolean allGranted;
        ContractResult<Map<String, Boolean>> contractResult;
        g_2.e(context, "context");
        g_2.e(input, "input");
        // Empty input returns an empty map at once and launches nothing.
        if (input.length == 0) {
            return new ContractResult<>(w_2.d());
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
            if (androidx.core.content.a_2.a(context, input[i]) != 0) {
                allGranted = false;
                break;
            }
            i++;
        }
        if (allGranted) {
            // LinkedHashMap keeps the input order. A duplicated name ends up as a single entry.
            Map linkedHashMap = new LinkedHashMap(d_2.a(w_2.a(input.length), 16));
            for (String str : input) {
                l_2 pair = p_2.a(str, Boolean.TRUE);
                linkedHashMap.put(pair.c(), pair.d());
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
    public Map<String, Boolean> parseResult(int i, Intent intent) {
        // Any result code other than -1 (RESULT_OK), or missing data, yields an empty map.
        if (i != -1) {
            return w_2.d();
        }
        if (intent == null) {
            return w_2.d();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        // Both extras must be present. A grant result of 0 maps to true; anything else maps to
        // false.
        if (intArrayExtra != null && stringArrayExtra != null) {
            Collection arrayList = new ArrayList(intArrayExtra.length);
            for (int grantResult : intArrayExtra) {
                arrayList.add(Boolean.valueOf(grantResult == 0));
            }
            return w_2.g(a8.g_2.o(a8.a_2.d(stringArrayExtra), arrayList));
        }
        return w_2.d();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(e_2 marker) {
            this();
        }

        /**
         * The action and the extra key must match the keys that parseResult reads back.
         */
        public final Intent createIntent(String[] input) {
            g_2.e(input, "input");
            Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            g_2.d(putExtra, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
            return putExtra;
        }
    }
}
