package com.teltarix.example;

import android.app.Activity;
import android.os.Bundle;

import com.teltarix.KGResult;
import com.teltarix.KGSession;
import com.teltarix.ResultCallback;

/**
 * The game's part: a game Activity that starts the SDK when it is created, and pauses and resumes it
 * with its own lifecycle. Each result is printed.
 */
public class SampleGameActivity extends Activity {
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KGSession.start(this, new ResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                started = result.isSuccess();
                SampleGame.print("start", result);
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
