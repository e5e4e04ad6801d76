/*
 * Shows one saved image full-screen from a file path passed in the launching intent, and offers
 * back, delete and share actions on it. onCreate wires the views, decodes the file once, and
 * attaches three click listeners that all read the same path field. onBackPressed goes to the main
 * screen or to the creations list, depending on the "isfrommain" extra read in onCreate. Deleting
 * removes the file, asks the media scanner to rescan its path, then returns to the creations list
 * and closes this screen.
 */
package com.galledex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Malayalam_ViewImageActivity extends Activity {
	String mlmpath;
	ImageView mlmImage, mlmbackImage, mlmdeleteImage, mlmshareImage;
	Context mContext;
	Bundle mlmbundle;
	String mlmgetScreen;

	TextView mlmphotoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_viewimage);
		mContext = this;
		mlmImage = findViewById(R.id.displayimage);
		mlmbackImage = findViewById(R.id.backbtn);
		mlmdeleteImage = findViewById(R.id.deltebtn);
		mlmshareImage = findViewById(R.id.sharebtn);

		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/AdobeArabic-Bold.otf"); // font

		mlmphotoText = findViewById(R.id.photo_text);
		mlmphotoText.setTypeface(typeface);
		mlmphotoText.setTextColor(ContextCompat.getColor(mContext,
				R.color.white));
		mlmphotoText.setTextSize(24);
		mlmphotoText.setText(mContext.getString(R.string.photo_string));

		// The launching intent must carry extras with both keys; the gallery adapter sends the
		// path under "imageID" and "1" under "isfrommain".
		mlmbundle = getIntent().getExtras();
		mlmgetScreen = mlmbundle.getString("isfrommain");
		mlmpath = mlmbundle.getString("imageID");
		try {
			// Default options decode the full-size bitmap with no downsampling, so a very large
			// photo can raise the OutOfMemoryError caught below.
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// For a file that can't be decoded, decodeFile returns null and the view stays blank.
			// The toast below shows only if decoding throws or runs out of memory.
			Bitmap bitmap = BitmapFactory.decodeFile(mlmpath, bmOptions);
			mlmImage.setImageBitmap(bitmap);
		} catch (Exception | OutOfMemoryError e) {
			Toast.makeText(getApplicationContext(),
					mContext.getString(R.string.fail_load_image_string),
					Toast.LENGTH_SHORT).show();
		}
		mlmbackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		mlmdeleteImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						Malayalam_ViewImageActivity.this);

				// Setting Dialog Title

				alertDialog.setTitle(mContext.getString(R.string.confirm_string));

				// Setting Dialog Message

				alertDialog
						.setMessage(mContext.getString(R.string.are_you_sure_string));

				// Setting Positive "Yes" Btn

				alertDialog.setPositiveButton(
						mContext.getString(R.string.yes_string),

						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								try {
									File f = new File(mlmpath);
									// File.delete reports failure by returning false, so that case
									// becomes an exception and takes the same path as other
									// errors: show the toast and return without leaving the
									// screen.
									if (!f.delete())
										throw new IOException("Not deleted: " + mlmpath);
									// Both the scan and the broadcast point at the now-missing
									// path so the media index drops its entry and other galleries
									// stop listing the image.
									MediaScannerConnection.scanFile(
											getApplicationContext(),
											new String[] { f
													.getAbsolutePath() }, null,
											null);
									getApplicationContext()
											.sendBroadcast(
													new Intent(
															Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
															Uri.fromFile(f)));
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(
											getApplicationContext(),
											mContext.getString(R.string.unable_image_string),
											Toast.LENGTH_SHORT).show();
									return;
								}
								// This runs only when the delete succeeded. CLEAR_TOP clears
								// every activity above the creations list, so the viewer does not
								// stay in the back stack.
								Intent in = new Intent(
										getApplicationContext(),
										Malayalam_MyCreationActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(in);
								Toast.makeText(
										getApplicationContext(),
										mContext.getString(R.string.image_deleted_string),
										Toast.LENGTH_SHORT).show();
								finish();
							}
						});

				// Setting Negative "NO" Btn

				alertDialog.setNegativeButton(
						mContext.getString(R.string.no_string),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				// Showing Alert Dialog

				alertDialog.show();

			}
		});

		mlmshareImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Start Sharing Options....
				String appnameString = getResources().getString(
						R.string.folder_name);
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appnameString);
				Uri screenshotUri = Uri.fromFile(new File(mlmpath));
				// The stream is a plain file URI, and the chooser lets the user pick the receiving
				// app.
				sharingIntent.setType("image/jpg");
				sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM,
						screenshotUri);
				startActivity(Intent.createChooser(sharingIntent,
						"Share Image"));
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Any value other than "0", including the "1" sent by the gallery adapter, returns to the
		// creations list. CLEAR_TOP with NEW_TASK brings an existing instance of the target
		// forward and clears what sits above it, and finish removes this viewer.
		if (mlmgetScreen.equals("0")) {
			Intent start = new Intent(this, Malayalam_MainActivity.class);
			start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(start);
			finish();
		} else {
			Intent start = new Intent(this, Malayalam_MyCreationActivity.class);
			start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(start);
			finish();
		}
	}

}
