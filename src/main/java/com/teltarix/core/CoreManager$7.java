package com.teltarix.core;

import com.teltarix.KGLogger;

/**
 * Only logs an update warning when run; it changes no state.
 */
class CoreManager$7 implements Runnable {
   final CoreManager manager;

   CoreManager$7(CoreManager manager) {
      this.manager = manager;
   }

   @Override
   public void run() {
      KGLogger.warning("CoreManager", "The current TeltaRixSDK version is dangerous.\nPlease update the SDK to the latest version.");
   }
}
