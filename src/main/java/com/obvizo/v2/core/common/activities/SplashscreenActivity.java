package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The launcher: opens RootActivity with the intent's deep link, if any, and closes. */
public class SplashscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CLEAR_TOP with SINGLE_TOP reuses a running RootActivity, which then receives the link in
        // onNewIntent.
        startActivity(new Intent(this, RootActivity.class).setData(getIntent().getData())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
