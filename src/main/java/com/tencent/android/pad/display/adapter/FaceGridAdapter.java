/*
 * Shows one page of the face panel as a grid of fixed-size face images. A page starts at face
 * pageIndex * facesPerPage. Each position maps to the face number firstFace + position, which
 * serves as the item, the id and the drawn face.
 */
package com.tencent.android.pad.display.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.android.pad.im.utils.TextViewUtils;

/**
 * One page of the face panel: faces pageIndex * facesPerPage to the page's last one. An item's id
 * is its face number.
 */
public class FaceGridAdapter extends BaseAdapter {

	/**
	 * Size in pixels of each grid cell, used for both width and height.
	 */
	private static final int FACE_SIZE = 40;

	private final Context context;

	private final int firstFace;

	private final int facesPerPage;

	public FaceGridAdapter(Context context, int pageIndex, int facesPerPage) {
		this.context = context;
		// For example, page 2 with 21 faces per page starts at face 42, so its positions 0 to 20
		// are faces 42 to 62.
		this.firstFace = pageIndex * facesPerPage;
		this.facesPerPage = facesPerPage;
	}

	@Override
	public int getCount() {
		// Every page reports a full facesPerPage cells.
		return facesPerPage;
	}

	@Override
	public Object getItem(int position) {
		return Integer.valueOf(firstFace + position);
	}

	@Override
	public long getItemId(int position) {
		return firstFace + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell already has its size and scale set, so only the drawable changes.
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(context);
			view.setLayoutParams(new AbsListView.LayoutParams(FACE_SIZE, FACE_SIZE));
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		view.setImageDrawable(TextViewUtils.getFaceDrawable(context, firstFace + position));
		return view;
	}
}
