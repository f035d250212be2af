/*
 * A Runnable holding the CoreManager it was made with, so it can be posted to a thread or handler
 * and run later. Running it writes one warning-level log line.
 */
package com.teltarix.core;

import com.teltarix.KGLogger;

/**
 * Only logs an update warning when run; it changes no state.
 */
class VersionWarningTask implements Runnable {
   final CoreManager manager;

   VersionWarningTask(CoreManager manager) {
      this.manager = manager;
   }

   @Override
   public void run() {
      KGLogger.warning("CoreManager", "The current TeltaRixSDK version is dangerous.\nPlease update the SDK to the latest version.");
   }
}
