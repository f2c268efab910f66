/*
 * Supplies a gallery of 65 by 65 thumbnails taken from BackgroundEffects.thumbnailIds, one per
 * position; the item id is the position and no item object is returned, so callers select by
 * index.
 */
package com.melneria.photo.background.text.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public final class ImageAdapter extends BaseAdapter {

	private int[] imageResources;

	private Context context;

	public ImageAdapter(Context context) {
		this.context = context;
		this.imageResources = BackgroundEffects.thumbnailIds;
	}

	public final int getCount() {
		return this.imageResources.length;
	}

	public final Object getItem(int position) {
		return null;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {

		ImageView image = null;
		if (convertView == null) {
			image = new ImageView(this.context);
			image.setLayoutParams(new Gallery.LayoutParams(65, 65));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			image = (ImageView) convertView;
		}
		// Recycled views keep their size and scale type, so only the picture changes for each
		// position.
		image.setImageResource(imageResources[position]);
		return image;
	}
}
