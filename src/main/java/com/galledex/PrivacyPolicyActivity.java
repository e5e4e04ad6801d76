/*
 * Shows the privacy policy from a bundled HTML asset in a web view with JavaScript enabled. The
 * back image only calls onBackPressed, which is not overridden, so the default behaviour finishes
 * this activity.
 */
package com.galledex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

public class PrivacyPolicyActivity extends Activity {

	WebView wbPrivacyPolicy;
	ImageView imageViewBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);

		wbPrivacyPolicy = findViewById(R.id.privacypolicyweb);
		imageViewBack = findViewById(R.id.imageViewBack);
		wbPrivacyPolicy.getSettings().setJavaScriptEnabled(true);

		wbPrivacyPolicy.loadUrl("file:///android_asset/html/privacypolicy.html");

		imageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
	}

}
