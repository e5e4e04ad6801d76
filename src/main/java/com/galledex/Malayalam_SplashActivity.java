/*
 * Splash screen that styles two title labels and, after a delay, starts the main screen and
 * finishes itself, so back from the main screen does not return here.
 */
package com.galledex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * Class for splash screen
 */
@SuppressWarnings("deprecation")
public class Malayalam_SplashActivity extends Activity {

    TextView mlmpipText, mlmsplashText;
    Context mContext;

    @Override
    public void onBackPressed() {
        // Ends the activity and then the whole process, so the pending delayed start never runs.
        finish();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mContext = this;
        Typeface typeface = Typeface.createFromAsset(this.getAssets(),
                "fonts/AdobeArabic-Bold.otf");

        mlmpipText = findViewById(R.id.pip_text);
        mlmsplashText = findViewById(R.id.splash_text);

        mlmpipText.setTypeface(typeface);
        mlmsplashText.setTypeface(typeface);

        mlmpipText.setTextSize(43);
        mlmsplashText.setTextSize(43);

        mlmpipText.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        mlmsplashText.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        mlmpipText.setText(mContext.getString(R.string.splash_pip_string));
        mlmsplashText.setText(mContext.getString(R.string.camera_effect_string));

        // go main screen after 3 second delay
        Handler handler = new Handler();
        // The Handler is created on the UI thread, so the Runnable runs on that thread once 3000
        // ms have passed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Malayalam_SplashActivity.this, Malayalam_MainActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack.
                finish();
            }
        }, 3000);
    }
}
