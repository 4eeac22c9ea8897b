/*
 * Base for contracts that turn a typed input into an Intent to launch and turn the returned result
 * code and Intent into a typed output.
 */
package d;

import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public abstract class ActivityResultContract<I, O> {
    public static final class ContractResult<T> {
        private final T value;

        public ContractResult(T value) {
            this.value = value;
        }

        public final T getValue() {
            return this.value;
        }
    }

    public ContractResult<O> getSynchronousResult(Context context, I input) {
        Objects.requireNonNull(context, "context");
        // No synchronous result by default, so callers launch createIntent's intent.
        return null;
    }

    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);
}
