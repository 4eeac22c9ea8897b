/*
 * Base fragment that casts its host context to a contract type T on attach and hands it out
 * through getContract until detach, logging each step under the subclass name.
 */
package app.garden2;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

public abstract class ContractFragment<T> extends Fragment {
  private final String tag = getClass().getSimpleName();
  private T contract;

  @Override
  public void onAttach(Context ctx) {
    Log.d(tag, "onAttach " + ctx + " " + this);
    try {
        // Stored before super.onAttach runs, so anything reached from the superclass call can
        // already use getContract.
        contract = (T) ctx;
    } catch (ClassCastException e) {
        throw new IllegalStateException(ctx.getClass().getSimpleName() +
                " does not implement " + getClass().getSimpleName()
                + "'s contract interface.", e);
    }
    super.onAttach(ctx);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // From here until onAttach runs again, getContract returns null.
    contract = null;
  }

  public final T getContract() {
    Log.d(tag, "getContract " + contract + " " + this);
    return contract;
  }
}
