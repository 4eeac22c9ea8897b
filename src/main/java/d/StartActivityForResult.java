/*
 * A pass-through contract: the input Intent is launched unchanged and the result code and data
 * Intent come back wrapped in an ActivityResult. No synchronous result is offered, so every call
 * launches.
 */
package d;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import java.util.Objects;

public final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {
    public static final Companion Companion = new Companion();

    @Override
    public Intent createIntent(Context context, Intent intent) {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(intent, "input");
        return intent;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    /**
     * Has no members; only its single instance in the Companion field exists.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
