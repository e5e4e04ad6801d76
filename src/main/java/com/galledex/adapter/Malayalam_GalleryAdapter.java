/*
 * Backs a grid of image thumbnails built from a list of file paths, loading each one through the
 * supplied image loader into a square cell half the screen wide. Tapping a thumbnail opens the
 * full-screen viewer for that path. The delete button asks for confirmation before removing the
 * file from disk, its media store row and this adapter's list. The adapter keeps its own list
 * filled from the caller's, so removals here do not change the caller's list.
 */
package com.galledex.adapter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galledex.Malayalam_ViewImageActivity;
import com.galledex.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Malayalam_GalleryAdapter extends BaseAdapter {

	ArrayList<String> mlmdata = new ArrayList<String>();
	private final Context mContext;
	private LayoutInflater inflater;
	ImageLoader mlmimageLoader;
	DisplayMetrics displayMetrics;
	int width, height;

	public Malayalam_GalleryAdapter(Context c, ArrayList<String> imgList,
			ImageLoader imgloader) {
		mContext = c;
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mlmdata.addAll(imgList);
		mlmimageLoader = imgloader;
		displayMetrics = mContext.getResources().getDisplayMetrics();
		int screen_width = displayMetrics.widthPixels;
		// Cells are square and half the screen wide, so two fit across; on a 1080-pixel-wide
		// screen each is 540 by 540.
		width = screen_width / 2;
		height = width;
	}

	@Override
	public int getCount() {
		return mlmdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mlmdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	void remove(int pos) {
		mlmdata.remove(pos);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Recycled rows reuse the holder stored in the tag, so view lookups run once per inflated
		// row. Listeners are reattached on every bind so they capture the current position.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.main_row_image_listadapter, null);
			holder = new ViewHolder();

			holder.ivThumb = convertView
					.findViewById(R.id.ivImageThumb);
			holder.btnDel = convertView.findViewById(R.id.btnDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The stored value is a bare path, so the file scheme is prepended for the loader.
		mlmimageLoader.displayImage(Uri.parse("file://" + mlmdata.get(position)).toString(),
				holder.ivThumb);
		holder.ivThumb.setLayoutParams(new FrameLayout.LayoutParams(width,
				height));
		holder.ivThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext,
						Malayalam_ViewImageActivity.class);
				intent.putExtra("imageID",
						mlmdata.get(position));
				// "1" makes the viewer's back action return to the creations list instead of the
				// main screen.
				intent.putExtra("isfrommain", "1");

				mContext.startActivity(intent);

			}
		});
		holder.btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// The position was captured when this row was bound;
							// notifyDataSetChanged after a removal rebinds the rows so later
							// entries get their shifted positions.
							deleteImageFile(position);
							break;
						case DialogInterface.BUTTON_NEGATIVE:

							break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("Delete this Photo?")
						.setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();
			}
		});

		return convertView;
	}

	/**
	 * The media store row and the list entry are removed, and the success toast shows, only when
	 * the file existed and was deleted.
	 */
	public void deleteImageFile(int pos) {
		String filepath = mlmdata.get(pos);
		File f = new File(filepath);
		if (f.exists() && f.delete()) {
			deleteFileFromMediaStore(mContext.getContentResolver(), f);
			remove(pos);
			notifyDataSetChanged();
			Toast.makeText(mContext, "Delete Successfully..", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public static void deleteFileFromMediaStore(
			final ContentResolver contentResolver, final File file) {
		String canonicalPath;
		try {
			// The canonical form of the path is tried first; if resolving it fails, the absolute
			// path is used instead.
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			canonicalPath = file.getAbsolutePath();
		}
		final Uri uri = MediaStore.Files.getContentUri("external");
		final int result = contentResolver.delete(uri,
				MediaStore.Files.FileColumns.DATA + "=?",
				new String[] { canonicalPath });
		// A zero row count means no entry matched the canonical path. The second delete then tries
		// the absolute path, but only when it differs, for example when a symbolic link sits in
		// the path.
		if (result == 0) {
			final String absolutePath = file.getAbsolutePath();
			if (!absolutePath.equals(canonicalPath)) {
				contentResolver.delete(uri,
						MediaStore.Files.FileColumns.DATA + "=?",
						new String[] { absolutePath });
			}
		}
	}

	private class ViewHolder {
		ImageView ivThumb;
		Button btnDel;
	}

}
