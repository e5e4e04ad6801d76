/*
 * Fills a picker of frame thumbnails for the editor and highlights the one last tapped. Each bind
 * sizes the cell from the screen width, loads the frame image through the shared loader, and sets
 * the background from the selected index. The loader caches in memory and on disk and decodes
 * reduced-quality bitmaps. A tap stores the index, tells the editor activity which frame was
 * chosen, and refreshes every row so only the new selection carries the gradient.
 */
package com.galledex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.galledex.Malayalam_EditorActivity;
import com.galledex.R;
import com.galledex.model.Malayalam_FrameModel;

import java.util.ArrayList;

public class Malayalam_PipRecyclerAdapter extends
		RecyclerView.Adapter<Malayalam_PipRecyclerAdapter.PipViewHolder> {

	Context mContext;
	ArrayList<Malayalam_FrameModel> frameModels;
	LayoutInflater inflater;
	DisplayImageOptions options;
	ImageLoader mlmimageLoader;
	/**
	 * Index of the highlighted item; it starts at 0, so the first frame appears selected before
	 * any tap.
	 */
	int num;
	DisplayMetrics displayMetrics;

	/**
	 * The context must be a Malayalam_EditorActivity, because taps cast it to call
	 * itemClickOnGrid.
	 */
	public Malayalam_PipRecyclerAdapter(Context mContext,
			ArrayList<Malayalam_FrameModel> frameModels, ImageLoader imageLoader) {
		this.mContext = mContext;
		this.frameModels = frameModels;
		inflater = LayoutInflater.from(mContext);

		// RGB_565 uses two bytes per pixel instead of four, and power-of-two sampling shrinks
		// large frames while decoding.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.displayer(new SimpleBitmapDisplayer()).build();
		mlmimageLoader = imageLoader;
		displayMetrics = mContext.getResources().getDisplayMetrics();

	}

	@Override
	public PipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.sub_sticker_img_raw, parent,
				false);
		PipViewHolder holder = new PipViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(PipViewHolder holder, final int position) {
		// On a 1080-pixel-wide screen the outer cell is 216 pixels square and the image inside is
		// 1080 / 5.5 = 196.36, cast down to 196. The small band of background left around the
		// image shows the highlight.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				displayMetrics.widthPixels / 5, displayMetrics.widthPixels / 5);
		layoutParams.gravity = Gravity.CENTER;
		holder.linearView.setLayoutParams(layoutParams);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (displayMetrics.widthPixels / 5.5),
				(int) (displayMetrics.widthPixels / 5.5));
		params.gravity = Gravity.CENTER;
		params.setMargins(10, 5, 10, 10);
		holder.imagePipTiny.setLayoutParams(params);

		mlmimageLoader.displayImage(frameModels.get(position).FramePath,
				holder.imagePipTiny, options);

		holder.imagePipTiny.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				num = position;
				((Malayalam_EditorActivity) mContext).itemClickOnGrid(position);
				// A full refresh is used because the row selected before this tap, whose position
				// is not stored, also needs its background reset.
				notifyDataSetChanged();
			}
		});

		if (num == position) {
			holder.linearView.setBackground(ContextCompat.getDrawable(
					mContext, R.drawable.top_gradient));
		} else {
			holder.linearView.setBackgroundColor(ContextCompat.getColor(
					mContext, R.color.white));
		}

	}

	@Override
	public int getItemCount() {
		return frameModels.size();
	}

	public class PipViewHolder extends RecyclerView.ViewHolder {
		LinearLayout linearView;
		ImageView imagePipTiny;

		public PipViewHolder(View itemView) {
			super(itemView);
			linearView = itemView.findViewById(R.id.linear_view);
			imagePipTiny = itemView.findViewById(R.id.imagePipTiny);
		}
	}

}
