package cloudsync;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide, non-blocking lock between the UI and sync. Each thread (the UI thread, the sync
 * thread) counts its own holds, so release() only gives back what the calling thread acquired: sync
 * never clears a lock the UI holds. isLocked() is true while any thread holds it.
 */
public final class SyncLock {
  private static final AtomicInteger holds = new AtomicInteger();
  private static final ThreadLocal<int[]> ownHolds = ThreadLocal.withInitial(() -> new int[1]);

  private SyncLock() {
  }

  public static boolean isLocked() {
    return holds.get() > 0;
  }

  public static void acquire() {
    ownHolds.get()[0]++;
    holds.incrementAndGet();
  }

  public static void release() {
    int[] own = ownHolds.get();
    if (own[0] > 0) {
      own[0]--;
      holds.decrementAndGet();
    }
  }
}
