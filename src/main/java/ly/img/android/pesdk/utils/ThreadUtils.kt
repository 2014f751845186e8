package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper

object ThreadUtils {

  /**
   * A task that is meant to run on the main thread.
   */
  abstract class MainThreadRunnable : Runnable

  @JvmStatic
  fun postToMainThread(runnable: Runnable) {
    // The runnable always runs in a later turn of the main looper, even when called from the main
    // thread.
    Handler(Looper.getMainLooper()).post(runnable)
  }
}
