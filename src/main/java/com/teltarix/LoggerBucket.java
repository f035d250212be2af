/*
 * Wraps log writing and value accumulation so each call returns a KGResult code instead of
 * throwing. The five write*Log methods share one flow: refuse with 3002 when CoreManager reports
 * no login, otherwise hand the map to LogBucketService, turn any exception into 4001, and in every
 * case report the call's name, result and time through KGResultUtil. accumulateValue checks
 * category and action, returning 4000 when either is empty, then adds the value in
 * PlayerLogManager. startLatencyCheck records a start time in a shared list, and stopLatencyCheck2
 * takes the matching entry out and accumulates its elapsed milliseconds through accumulateValue.
 */
package com.teltarix;

import android.text.TextUtils;

import com.teltarix.core.CoreManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.log.LogBucketService;
import com.teltarix.log.PlayerLogManager;
import com.teltarix.util.Stopwatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LoggerBucket {

    /**
     * Used as the log tag and as the prefix of each stopwatch name, giving names such as
     * LoggerBucket.writeItemLog.
     */
    static final String SDK_NAME = "LoggerBucket";

    static KGResult<Void> writeItemLog(Map<String, Object> logBody) {
        KGLogger.debug(SDK_NAME, "writeItemLog: " + logBody);

        Stopwatch sw = Stopwatch.start(SDK_NAME + ".writeItemLog");
        // Set inside every return expression so the finally block reports exactly the result the
        // caller receives.
        KGResult<Void> result = null;

        try {
            // Without a login the result is code 3002 and LogBucketService is never called, though
            // the call is still timed and reported.
            if (!CoreManager.getInstance().isLoggedIn())
                return result = KGResult.ofCode(3002);
            return result = KGResult.ofResult(LogBucketService.writeItemLog(logBody));
        } catch (Exception e) {
            KGLogger.debug(SDK_NAME, e.toString(), e);
            // Any exception from the login check or the service becomes code 4001 carrying the
            // exception's text.
            return result = KGResult.ofCodeAndDesc(4001, e.toString());
        } finally {
            // Runs on every path, including the early 3002 return; the watch is stopped before
            // elapsed() is read.
            sw.stop();
            KGResultUtil.writeClientApiCall(sw.name, result, sw.elapsed());
        }
    }

    /**
     * Same flow as writeItemLog, delegating to LogBucketService.writeResourceLog and timed as
     * LoggerBucket.writeResourceLog.
     */
    static KGResult<Void> writeResourceLog(Map<String, Object> logBody) {
        KGLogger.debug(SDK_NAME, "writeResourceLog: " + logBody);

        Stopwatch sw = Stopwatch.start(SDK_NAME + ".writeResourceLog");
        KGResult<Void> result = null;

        try {
            if (!CoreManager.getInstance().isLoggedIn())
                return result = KGResult.ofCode(3002);
            return result = KGResult.ofResult(LogBucketService.writeResourceLog(logBody));
        } catch (Exception e) {
            KGLogger.debug(SDK_NAME, e.toString(), e);
            return result = KGResult.ofCodeAndDesc(4001, e.toString());
        } finally {
            sw.stop();
            KGResultUtil.writeClientApiCall(sw.name, result, sw.elapsed());
        }
    }

    /**
     * Same flow as writeItemLog, delegating to LogBucketService.writeActionLog and timed as
     * LoggerBucket.writeActionLog.
     */
    static KGResult<Void> writeActionLog(Map<String, Object> logBody) {
        KGLogger.debug(SDK_NAME, "writeActionLog: " + logBody);

        Stopwatch sw = Stopwatch.start(SDK_NAME + ".writeActionLog");
        KGResult<Void> result = null;

        try {
            if (!CoreManager.getInstance().isLoggedIn())
                return result = KGResult.ofCode(3002);
            return result = KGResult.ofResult(LogBucketService.writeActionLog(logBody));
        } catch (Exception e) {
            KGLogger.debug(SDK_NAME, e.toString(), e);
            return result = KGResult.ofCodeAndDesc(4001, e.toString());
        } finally {
            sw.stop();
            KGResultUtil.writeClientApiCall(sw.name, result, sw.elapsed());
        }
    }

    /**
     * Same flow as writeItemLog, delegating to LogBucketService.writeNetworkLog and timed as
     * LoggerBucket.writeNetworkLog.
     */
    static KGResult<Void> writeNetworkLog(Map<String, Object> logBody) {
        KGLogger.debug(SDK_NAME, "writeNetworkLog: " + logBody);

        Stopwatch sw = Stopwatch.start(SDK_NAME + ".writeNetworkLog");
        KGResult<Void> result = null;

        try {
            if (!CoreManager.getInstance().isLoggedIn())
                return result = KGResult.ofCode(3002);
            return result = KGResult.ofResult(LogBucketService.writeNetworkLog(logBody));
        } catch (Exception e) {
            KGLogger.debug(SDK_NAME, e.toString(), e);
            return result = KGResult.ofCodeAndDesc(4001, e.toString());
        } finally {
            sw.stop();
            KGResultUtil.writeClientApiCall(sw.name, result, sw.elapsed());
        }
    }

    /**
     * Same flow as writeItemLog, delegating to LogBucketService.writeRoundLog and timed as
     * LoggerBucket.writeRoundLog.
     */
    static KGResult<Void> writeRoundLog(Map<String, Object> logBody) {
        KGLogger.debug(SDK_NAME, "writeRoundLog: " + logBody);

        Stopwatch sw = Stopwatch.start(SDK_NAME + ".writeRoundLog");
        KGResult<Void> result = null;

        try {
            if (!CoreManager.getInstance().isLoggedIn())
                return result = KGResult.ofCode(3002);
            return result = KGResult.ofResult(LogBucketService.writeRoundLog(logBody));
        } catch (Exception e) {
            KGLogger.debug(SDK_NAME, e.toString(), e);
            return result = KGResult.ofCodeAndDesc(4001, e.toString());
        } finally {
            sw.stop();
            KGResultUtil.writeClientApiCall(sw.name, result, sw.elapsed());
        }
    }

    /**
     * accumulate the value into the bucket(category:action:label) of PlayerLog.
     */
    public static KGResult<Void> accumulateValue(String category, String action, String label, long value) {
        KGLogger.info(SDK_NAME, "accumulateValue: " + category + " : " + action + " :  " + label + " : " + value);

        try {
            // TextUtils.isEmpty is true for both null and "", so an empty category also gets 4000
            // with the text "category is null".
            if (TextUtils.isEmpty(category)) {
                KGLogger.error(SDK_NAME, "category is null");
                return KGResult.ofCodeAndDesc(4000, "category is null");
            }

            // Checked after category, so when both are empty only the category error comes back;
            // the label is never checked and may be null.
            if (TextUtils.isEmpty(action)) {
                KGLogger.error(SDK_NAME, "action is null");
                return KGResult.ofCodeAndDesc(4000, "action is null");
            }

            // The value is passed on unchecked, so zero and negative values are accepted.
            PlayerLogManager.accumulate(category, action, label, value);
            return KGResult.success();

        } catch (Exception e) {
            // Unlike the write*Log methods there is no login check here, and this method is not
            // timed or reported.
            KGLogger.debug(SDK_NAME, e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * start recording latency.
     * you must call {@link #stopLatencyCheck2} to accumulate the latency value into PlayerLog.
     */
    public static KGResult<Void> startLatencyCheck(String category, String action, String label) {
        KGLogger.info(SDK_NAME, "startLatencyCheck: " + category + " : " + action + " :  " + label);

        try {
            if (TextUtils.isEmpty(category)) {
                KGLogger.error(SDK_NAME, "category is null");
                return KGResult.ofCodeAndDesc(4000, "category is null");
            }

            if (TextUtils.isEmpty(action)) {
                KGLogger.error(SDK_NAME, "action is null");
                return KGResult.ofCodeAndDesc(4000, "action is null");
            }

            // The start time is taken here, after validation, so a rejected call leaves nothing in
            // the list.
            LatencyCheck latency = new LatencyCheck(category, action, label);

            // The shared ArrayList is guarded by its own monitor, which find and elapsedMillis
            // also lock. A repeated start with the same key adds a second entry instead of
            // replacing the first: starts at 0 ms and 100 ms followed by a stop at 150 ms report
            // 150, and the next stop uses the 100 ms entry.
            synchronized (LatencyCheck.activeChecks) {
                LatencyCheck.activeChecks.add(latency);
            }

            return KGResult.success();
        } catch (Exception e) {
            KGLogger.debug(SDK_NAME, e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * stop recording latency and accumulate the latency value into the PlayerLog. Stops run one at
     * a time, so two stops for the same key take two different starts.
     */
    public static synchronized KGResult<Void> stopLatencyCheck2(String category, String action, String label) {
        KGLogger.info(SDK_NAME, "stopLatencyCheck: " + category + " : " + action + " :  " + label);

        try {
            if (TextUtils.isEmpty(category)) {
                KGLogger.error(SDK_NAME, "category is null");
                return KGResult.ofCodeAndDesc(4000, "category is null");
            }

            if (TextUtils.isEmpty(action)) {
                KGLogger.error(SDK_NAME, "action is null");
                return KGResult.ofCodeAndDesc(4000, "action is null");
            }

            // Returns the earliest-added entry whose category, action and label all match.
            LatencyCheck latencyCheck = LatencyCheck.find(category, action, label);
            // Code 4002 covers a stop with no start and also a second stop after a single start,
            // since the first stop removed the entry.
            if (latencyCheck == null) {
                KGLogger.error(SDK_NAME, "startLatencyCheck is not called.");
                return KGResult.ofCodeAndDesc(4002, "startLatencyCheck is not called.");
            }

            // Also removes the entry from the list, so it cannot be found again.
            long latency = latencyCheck.elapsedMillis();

            KGLogger.info(SDK_NAME, "stopLatencyCheck(latency) " + latency);

            // Goes through accumulateValue, whose checks pass again here, and returns its result,
            // so the latency lands in the same category, action and label bucket as a manual
            // accumulation.
            return accumulateValue(category, action, label, latency);
        } catch (Exception e) {
            KGLogger.debug(SDK_NAME, e.toString(), e);
            return KGResult.ofCodeAndDesc(4001, e.toString());
        }
    }

    /**
     * a latency measurement started by startLatencyCheck and not yet stopped.
     */
    static class LatencyCheck {
        /**
         * Shared by every caller; entries are added only by startLatencyCheck and removed only by
         * elapsedMillis, so a start that is never stopped stays in the list.
         */
        private static final List<LatencyCheck> activeChecks = new ArrayList<>();

        private final String category;
        private final String action;
        private final String label;
        /**
         * Taken from System.nanoTime, which measures intervals and does not move with wall-clock
         * changes.
         */
        private final long startNanos;

        private LatencyCheck(String category, String action, String label) {
            this.category = category;
            this.action = action;
            this.label = label;
            this.startNanos = System.nanoTime();
        }

        private static LatencyCheck find(String category, String action, String label) {
            synchronized (activeChecks) {
                for (LatencyCheck check : activeChecks) {
                    // Category and action were rejected if empty before construction, so only
                    // label needs the null-aware test: a null label matches only null, and "" does
                    // not match null.
                    if (check.category.equals(category) && check.action.equals(action) && (check.label == null ? (label == null) : check.label.equals(label)))
                        return check;
                }

                // null tells stopLatencyCheck2 that no start is pending for this key.
                return null;
            }
        }

        private long elapsedMillis() {
            long elapsedNanos = System.nanoTime() - startNanos;
            // toMillis truncates, so 2,999,999 ns gives 2 ms.
            long elapsedMillis = TimeUnit.NANOSECONDS.toMillis(elapsedNanos);

            synchronized (activeChecks) {
                // LatencyCheck does not override equals, so remove matches by identity and drops
                // this entry even when another has the same key.
                activeChecks.remove(this);
            }

            return elapsedMillis;
        }
    }
}
