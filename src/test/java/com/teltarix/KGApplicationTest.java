/*
 * Checks KGApplication's permission calls. requestPermission and checkPermission with bad
 * arguments answer 4000, and a check reports false until the permission is granted. request()
 * takes the intent the SDK started and builds that KGAuthActivity with Robolectric. It confirms
 * the activity asked Android for the permission and opened the system permission screen, then
 * delivers the given answer and waits for the callback. A denied request leaves the permission
 * ungranted, so a later check also gives false.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.CompletableFuture;

/** The game's permission entries: a request goes through KGAuthActivity as Android starts it. */
public class KGApplicationTest extends SdkTestBase {

    private interface PermissionCall {
        void run(ResultCallback<Boolean> callback);
    }

    /**
     * Runs a permission call whose callback completes a future, then waits for that result through
     * the base class's answer.
     */
    private static KGResult<Boolean> permission(PermissionCall call) throws Exception {
        CompletableFuture<KGResult<Boolean>> result = new CompletableFuture<>();
        call.run(result::complete);
        return answer(result);
    }

    /** Requests the permission and answers the system's question in the activity the SDK starts. */
    private KGResult<Boolean> request(String permission, int answer) throws Exception {
        CompletableFuture<KGResult<Boolean>> result = new CompletableFuture<>();
        KGApplication.requestPermission(activity, permission, result::complete);
        // Waits until the shadow records an activity started by the SDK; taking the intent any
        // earlier would give null.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        KGAuthActivity host = Robolectric.buildActivity(KGAuthActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(permission, asked.requestedPermissions[0]);
        // The system's permission screen, which answers below.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host).getNextStartedActivity().getAction());
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Robolectric reports the permission as granted only once the shadow application
            // grants it, which lets the later check see it; a denial needs no such step.
            shadowOf(host.getApplication()).grantPermissions(permission);
        }
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
        KGResult<Boolean> answered = answer(result);
        // The activity must be finishing once the answer has been delivered.
        assertTrue(host.isFinishing());
        return answered;
    }

    @Test
    public void requestGrantedOrDeniedAndTheCheck() throws Exception {
        assertEquals(4000, permission(cb -> KGApplication.requestPermission(null, Manifest.permission.CAMERA, cb)).getCode());
        assertEquals(4000, permission(cb -> KGApplication.checkPermission(activity, "", cb)).getCode());
        assertFalse(permission(cb -> KGApplication.checkPermission(activity, Manifest.permission.CAMERA, cb)).getContent());

        assertTrue(request(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED).getContent());
        assertTrue(permission(cb -> KGApplication.checkPermission(activity, Manifest.permission.CAMERA, cb)).getContent());

        assertFalse(request(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED).getContent());
        assertFalse(permission(cb -> KGApplication.checkPermission(activity, Manifest.permission.RECORD_AUDIO, cb)).getContent());
    }
}
