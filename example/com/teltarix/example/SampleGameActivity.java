/*
 * Game-side Activity that the sample test drives: onCreate starts the SDK, and a successful start
 * leads through the callbacks to login and then logout, each result printed through
 * SampleGame.print so the test can wait for it by name. The started flag, set only by start's
 * callback, gates the SDK pause and resume calls in onPause and onResume.
 */
package com.teltarix.example;

import android.app.Activity;
import android.os.Bundle;

import com.teltarix.IdpLoginHelper;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGResult;
import com.teltarix.KGSession;
import com.teltarix.ResultCallback;

/**
 * The game's part: a game Activity that starts the SDK when it is created, then logs the player in and
 * out, and pauses and resumes the SDK with its own lifecycle. Each result is printed.
 */
public class SampleGameActivity extends Activity {
    /**
     * False until start's callback reports success, so the lifecycle calls skip the SDK before it
     * is started or after a failed start.
     */
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KGSession.start(this, new ResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                // Set before printing, so by the time the test sees "start" the flag already holds
                // its value.
                started = result.isSuccess();
                SampleGame.print("start", result);
                if (started) {
                    login();
                }
            }
        });
    }

    /** Logs the player in with the messenger, prints the player's id, then logs out. */
    private void login() {
        IdpLoginHelper.login(this, null, new ResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                SampleGame.print("login", result);
                if (result.isSuccess()) {
                    System.out.println("[sample game] player id: " + KGLocalPlayer.getCurrentPlayer().getPlayerId());
                }
                // Logout runs whether or not login succeeded, so the test's wait for "logout" ends
                // in both cases.
                IdpLoginHelper.logout(SampleGameActivity.this, new ResultCallback<Void>() {
                    @Override
                    public void onResult(KGResult<Void> result) {
                        SampleGame.print("logout", result);
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (started) {
            KGSession.pause(this, new ResultCallback<Void>() {
                @Override
                public void onResult(KGResult<Void> result) {
                    SampleGame.print("pause", result);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (started) {
            KGSession.resume(this, new ResultCallback<Void>() {
                @Override
                public void onResult(KGResult<Void> result) {
                    SampleGame.print("resume", result);
                }
            });
        }
    }
}
