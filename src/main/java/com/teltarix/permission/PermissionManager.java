/*
 * Answers runtime-permission questions for one permission at a time. checkPermission asks the
 * platform which permissions are not yet granted and reports whether none are. requestPermission
 * runs the same check and, for any missing permission, launches KGAuthActivity to show the system
 * prompt and waits for its callback. Both public methods map input errors to code 4000 and other
 * exceptions to 4001, and in a finally block they stop a stopwatch and record the call with its
 * result and elapsed time.
 */
package com.teltarix.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.teltarix.KGAuthActivity;
import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.auth.LockManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.util.PrefsStore;
import com.teltarix.util.ResultWaiter;
import com.teltarix.util.Stopwatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Permission 요청을 처리하는 매니저
 */
public class PermissionManager {

    /**
     * 퍼미션을 허가 받는 API
     *
     * @param activity Activity 오브젝트
     * @param permission Android Permission (예: android.permission.CAMERA)
     * @return 퍼미션 허가 여부
     */
    public static KGResult<Boolean> requestPermission(Activity activity, String permission) {
        KGLogger.info("PermissionManager", "requestPermission: " + activity + " : " + permission);
        // Started before validation so that rejected calls are timed and recorded too.
        Stopwatch stopwatch = Stopwatch.start("KGApplication.requestPermission");
        KGResult<Boolean> apiResult = null;
        try {
            // A null activity or an empty permission returns 4000 before any platform call; the
            // finally block still records the result.
            if (activity == null) {
                apiResult = KGResult.ofCodeAndDesc(4000, "activitiy is null");
                return apiResult;
            }
            if (TextUtils.isEmpty(permission)) {
                apiResult = KGResult.ofCodeAndDesc(4000, "permission is null");
                return apiResult;
            }

            List<String> permissionList = Arrays.asList(permission);
            // The single permission goes in as the optional list, with no required list and
            // showProgress false.
            boolean result = (activity != null && permissionList != null) ? requestPermissions(activity, null, permissionList, false) : false;
            apiResult = KGResult.successWith(result);
            return apiResult;
        } catch (IllegalArgumentException e) {
            KGLogger.error("PermissionManager", e.toString(), e);
            apiResult = KGResult.ofCodeAndDesc(4000, e.toString());
            return apiResult;
        } catch (Exception e) {
            KGLogger.error("PermissionManager", e.toString(), e);
            apiResult = KGResult.ofCodeAndDesc(4001, e.toString());
            return apiResult;
        } finally {
            stopwatch.stop();
            KGResultUtil.writeClientApiCall(stopwatch.name, apiResult, stopwatch.elapsed());
        }
    }


    /**
     * 권한 요청 시, 해당 권한이 이미 부여 되었는지 확인
     *
     * @param activity Activity 오브젝트
     * @param permission Android Permission (예: android.permission.CAMERA)
     * @return 퍼미션 허가 여부
     */
    public static KGResult<Boolean> checkPermission(Activity activity, String permission) {
        KGLogger.info("PermissionManager", "checkPermission: " + activity + " : " + permission);
        Stopwatch stopwatch = Stopwatch.start("KGApplication.checkPermission");
        KGResult<Boolean> apiResult = null;
        try {
            if (activity == null) {
                apiResult = KGResult.ofCodeAndDesc(4000, "activitiy is null");
                return apiResult;
            }
            if (TextUtils.isEmpty(permission)) {
                apiResult = KGResult.ofCodeAndDesc(4000, "permission is null");
                return apiResult;
            }

            List<String> permissionList = Arrays.asList(permission);

            // True only when the denied list comes back empty, and no prompt is shown; a
            // permission the app already holds gives true, one it lacks gives false.
            boolean result = (activity != null && permissionList != null) ?
                    findDeniedPermissions(activity, permissionList).isEmpty()
                    : false;

            apiResult = KGResult.successWith(result);
            return apiResult;
        } catch (IllegalArgumentException e) {
            KGLogger.error("PermissionManager", e.toString(), e);
            apiResult = KGResult.ofCodeAndDesc(4000, e.toString());
            return apiResult;
        } catch (Exception e) {
            KGLogger.error("PermissionManager", e.toString(), e);
            apiResult = KGResult.ofCodeAndDesc(4001, e.toString());
            return apiResult;
        } finally {
            stopwatch.stop();
            KGResultUtil.writeClientApiCall(stopwatch.name, apiResult, stopwatch.elapsed());
        }
    }

    /**
     * 선택적인 퍼미션을 허가 받는다.
     *
     * @param activity 액티비티 오브젝트
     * @param requiredPermissions 필수 Android Permission (예: android.permission.CAMERA)
     * @param optionalPermissions 선택적인 Android Permission (예: android.permission.CAMERA)
     * @return 퍼미션 허가 여부
     */
    private static boolean requestPermissions(Activity activity,
                                                 List<String> requiredPermissions,
                                                 List<String> optionalPermissions,
                                                 boolean showProgress) {
        KGLogger.info("PermissionManager", "checkPermissions: " + requiredPermissions + "optional: " + optionalPermissions);

        boolean result = true;
        // Below API level 23 permissions are granted at install time, so the method returns true
        // without asking.
        if(android.os.Build.VERSION.SDK_INT < 23) {
            KGLogger.info("PermissionManager", "do not support request permissions in this os version: "+android.os.Build.VERSION.SDK_INT);
            return result;
        }

        // Collects the permissions to check; only the optional list is copied into it.
        List<String> permissions = new ArrayList<>();

        if (optionalPermissions != null) {
            permissions.addAll(optionalPermissions);
        }

        do {
            // When everything is already granted the method returns here, before the preference
            // flags below are written.
            List<String> notGrantedPermissions = findDeniedPermissions(activity, permissions);
            if (notGrantedPermissions.isEmpty()) {
                return true;
            }

            KGLogger.info("PermissionManager", "notGrantedPermissions: " + notGrantedPermissions);
            boolean permissionGranted = requestDeniedPermissions(activity, notGrantedPermissions);
            KGLogger.info("PermissionManager", "permissionGranted: " + permissionGranted);
            result = permissionGranted;
        } while (false);
        // After a prompt, each permission in the list is flagged true under KG_Permissions whether
        // or not the user granted it; no flag is written when no prompt was needed.
        for (String permission : permissions) {
            PrefsStore.putBoolean(activity, "KG_Permissions", permission, true);
        }

        return result;
    }

    /**
     * Keeps input order and returns an empty list for a null input, which callers read as nothing
     * denied. For example, if CAMERA is granted and a second permission is not, the list holds
     * only the second one.
     */
    private static List<String> findDeniedPermissions(Context context, List<String> permissions) {
        List<String> notGrantedPermissions = new ArrayList<String>();

        if (permissions == null) {
            return notGrantedPermissions;
        }

        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            KGLogger.info("PermissionManager", "checkSelfPermission: " + granted);
            if (!granted) {
                notGrantedPermissions.add(permission);
            }
        }

        return notGrantedPermissions;
    }

    // Requests again until the waiter receives a result.
    private static boolean requestDeniedPermissions(Activity activity, List<String> notGrantedPermissions) {
        while (true) {
            KGLogger.info("PermissionManager", "requestPermissionImpl: " + notGrantedPermissions);

            if (notGrantedPermissions == null) {
                return true;
            }

            if (notGrantedPermissions.isEmpty()) {
                return true;
            }

            // Converted to an array because the platform request takes a String array; the
            // runnable and callback below both capture final locals.
            final String[] permissions = notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]);
            final ResultWaiter waiter = ResultWaiter.create();
            // The launched activity runs the prompt with request code 11 and hands permission
            // results to the callback, which ignores any other request code.
            KGAuthActivity.launch(activity, new KGAuthActivity.ActivityAction() {
                @Override
                public final void run(Activity activity) {
                    ActivityCompat.requestPermissions(activity, permissions, 11);
                }
            }, waiter, new ActivityCompat.OnRequestPermissionsResultCallback() {
                @Override
                public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    KGLogger.info("PermissionManager", "onRequestPermissionsResult: " + requestCode + " : " + permissions + " : " + grantResults);
                    if (requestCode == 11) {
                        KGLogger.info("PermissionManager", "permissions: " + Arrays.toString(permissions));
                        KGLogger.info("PermissionManager", "grantResults: " + Arrays.toString(grantResults));

                        // The result is set before the waiter is released, so the code after await
                        // can read it.
                        boolean permissionGranted = allGranted(grantResults);
                        waiter.setResult(permissionGranted);
                        waiter.release();
                    }
                }
            });
            waiter.await(-1L);
            // Released on every pass before the result is checked, and each repeated prompt
            // creates a new waiter.
            LockManager.getInstance().release(waiter);

            if (waiter.result != null) {
                return (boolean)waiter.result;
            }
        }
    }

    /**
     * Returns false for a null or empty array, which an interrupted prompt can deliver, and false
     * at the first entry that is not PERMISSION_GRANTED. For example, {GRANTED, DENIED} gives
     * false and {GRANTED} gives true.
     */
    private static boolean allGranted(int[] grantResults) {
        boolean allGranted = false;

        do {
            if (grantResults == null || grantResults.length < 1) {
                allGranted = false;
                break;
            }

            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

            allGranted = true;
        } while (false);

        return allGranted;
    }

}
