/*
 * Splash screen that opens LoginActivity and then finishes itself. On its first showing in the
 * process it waits 2 seconds or until the user touches the screen. Once
 * AiduApplication.welcomeShown is set, later creations go straight to login. The loginStarted flag
 * and the removal of the posted runnable keep the timer and a touch from both starting login.
 */
package com.garmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;

import com.garmevio.AiduApplication;

public class WelcomeActivity extends BaseActivity {

    private Handler handler = new Handler();
    /**
     * Set by toLoginActivity; afterwards touches and the delayed start do nothing.
     */
    private boolean loginStarted = false;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            toLoginActivity();
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome);
        if (AiduApplication.welcomeShown) {
            toLoginActivity();
        } else {
            loadingMain();
        }
    }

    private void toLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        this.finish();
        loginStarted = true;
        AiduApplication.welcomeShown = true;
    }

    private void loadingMain() {
        if (!loginStarted) {
            handler.postDelayed(runnable, 2000);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!loginStarted) {
            // Cancels the pending timer first, so login is not started a second time when it
            // fires.
            handler.removeCallbacks(runnable);
            toLoginActivity();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a runnable still pending, so it cannot start login after this activity is
        // destroyed.
        handler.removeCallbacks(runnable);
    }
}
