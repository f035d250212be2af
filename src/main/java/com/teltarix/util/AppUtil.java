/*
 * Wraps the package manager and activity launching: checking whether a package or a URL scheme
 * handler exists, opening scheme, intent and web URLs with ACTION_VIEW, and ending the app's
 * process. The launch methods catch exceptions and return false, so a missing handler or a failed
 * startActivity shows up as false. launchApp checks isInstalledWithUrlScheme before it starts the
 * activity. The intent-URI launchers fall back to a market details page when the target package
 * has no launch intent.
 */
package com.teltarix.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.teltarix.KGLogger;

import java.util.List;

public final class AppUtil {
    /**
     * GET_ACTIVITIES only changes what the returned info contains; a missing package raises
     * NameNotFoundException and gives false.
     */
    public static boolean isInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Check whether an app on this device handles the given URL scheme.<br/>
     *
     * @param context
     * @param uriSchemeInfo URI Scheme info (ex. "kakaotalk")
     * @return true: exist , false: not exist
     */
    private static boolean isInstalledWithUrlScheme(Context context, String uriSchemeInfo) {
        KGLogger.debug("AppUtil", "isInstalledWithUrlScheme: " + uriSchemeInfo);

        if (context == null) {
            return false;
        }

        try {
            if (TextUtils.isEmpty(uriSchemeInfo)) {
                return false;
            }

            if (uriSchemeInfo.contains("://") == false) {
                uriSchemeInfo += "://";
            }

            Uri uri = Uri.parse(uriSchemeInfo);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
            // ones an implicit startActivity can reach.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list == null) {
                KGLogger.debug("AppUtil", "isInstalled: " + uriSchemeInfo + " returns false");
                return false;
            }

            boolean result = list.size() > 0;

            KGLogger.debug("AppUtil", "isInstalled: " + uriSchemeInfo + " returns " + result);

            return result;
        } catch (Exception e) {
            KGLogger.error("AppUtil", e.toString(), e);
        }

        return false;
    }

    /**
     * Launch App with URL Scheme (ex. "kakaotalk://")
     *
     * @param context       App Context
     * @param uriSchemeInfo URL Scheme Info
     */
    public static boolean launchApp(Context context, String uriSchemeInfo) {
        KGLogger.debug("AppUtil", "launchApp: " + uriSchemeInfo);

        try {
            // Returns false for a null context, a null or empty scheme, or a scheme no activity
            // handles, so the contains call below never sees null.
            if (isInstalledWithUrlScheme(context, uriSchemeInfo) == false) {
                return false;
            }

            // The suffix is added again here because the helper changed only its own copy of the
            // parameter.
            if (uriSchemeInfo.contains("://") == false) {
                uriSchemeInfo += "://";
            }

            Uri uri = Uri.parse(uriSchemeInfo);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            KGLogger.error("AppUtil", e.toString(), e);
        }

        return false;
    }

    /**
     * Launch App with an "intent:" URI
     */
    public static boolean launchIntentUri(Context context, String intentUri) {

        if (TextUtils.isEmpty(intentUri)) {
            return false;
        }

        try {
            // intent:#Intent;action=com.tencent.mm.plugin.base.LauncherUI;package=com.tencent.mm;end
            Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);

            if (context.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                // 설치되어 있으면 Intent 실행
                context.startActivity(intent);
                return true;
            } else {
                // 설치되어 있지 않으면 마켓으로 이동
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                context.startActivity(marketIntent);
                return true;
            }
        } catch (Exception e) {
            KGLogger.error("AppUtil", e.toString(), e);
        }

        return false;
    }

    /**
     * Launch App with an "android-app:" URI
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static boolean launchIntentUriApi22(Context context, String intentUri) {

        if (TextUtils.isEmpty(intentUri)) {
            return false;
        }

        // URI_ANDROID_APP_SCHEME exists from API 22 onward, so older devices return false without
        // parsing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return false;
        }

        try {
            Intent intent = Intent.parseUri(intentUri, Intent.URI_ANDROID_APP_SCHEME);

            if (context.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                // 설치되어 있으면 Intent 실행
                context.startActivity(intent);
                return true;
            } else {
                // 설치되어 있지 않으면 마켓으로 이동
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                context.startActivity(marketIntent);
                return true;
            }
        } catch (Exception e) {
            KGLogger.error("AppUtil", e.toString(), e);
        }

        return false;
    }

    /**
     * Open Web Browser with url (http:// or https://)
     *
     * @param context App Context
     * @param url     URL string ( ex. "http://www.naver.com" )
     */
    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The scheme isn't checked; whatever Uri.parse produces is passed to launchViewer.
        launchViewer(context, Uri.parse(url));
    }

    private static void launchViewer(Context context, Uri url_uri) {

        KGLogger.debug("AppUtil", "launchViewer: " + url_uri);

        if (url_uri == null) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, url_uri);
            // setFlags replaces the intent's flags instead of adding to them, leaving only
            // NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        } catch (Exception e) {
            KGLogger.error("AppUtil", e.toString(), e);
        }
    }

    public static void finishAndKillProcess(Activity activity) {
        try {
            // Any failure in finish is ignored, so the process is killed regardless.
            activity.finish();
        } catch (Throwable t) {
        }

        killAppProcess();
    }

    public static void scheduleKillProcess(final Activity activity, final long delay) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Created inside runOnUiThread, so the no-argument Handler binds to the main
                    // thread's Looper. delay is in seconds, so 3 becomes 3000 ms.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishAndKillProcess(activity);
                        }
                    }, delay * 1000L);
                } catch (Exception e) {
                    KGLogger.error("AppUtil", e.toString(), e);
                }
            }
        });
    }

    public static void killAppProcess() {
        KGLogger.debug("AppUtil", "killAppProcess()");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static boolean isAppInForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }

            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only a process whose name equals the package name counts; the app's other
                // processes are not matched.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            KGLogger.error("AppUtil", e.toString(), e);
            return false;
        }
    }
}
