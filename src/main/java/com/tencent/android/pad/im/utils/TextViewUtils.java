/*
 * Makes the spans the chat editor shows for faces and pictures, which
 * MessageBuilder.buildTextMessage later reads back into message parts. A face span's source holds
 * the face number, and a PictureSpan holds the upload's file id, key and local path. Face
 * drawables come from the faces typed array, by index.
 */
package com.tencent.android.pad.im.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.xiaozhu.tencent.android.pad.R;

public class TextViewUtils {

	/** The face with this number (0 to 104), from the faces array. */
	public static Drawable getFaceDrawable(Context context, int faceId) {
		TypedArray faces = context.getResources().obtainTypedArray(R.array.faces);
		Drawable face = faces.getDrawable(faceId);
		// Recycled once the drawable is out, since a typed array must be given back after use.
		faces.recycle();
		return face;
	}

	/**
	 * The text alt shown as the face faceId, sized to the editor's line height. The span's source
	 * is the face number, which is what a message sends.
	 */
	public static CharSequence createFaceSpan(String alt, int faceId, EditText editText) {
		Drawable face = getFaceDrawable(editText.getContext(), faceId);
		int size = editText.getLineHeight();
		// Square at line height, e.g. 40 gives 40×40, so the face sits in a line like a character;
		// an ImageSpan draws within these bounds.
		face.setBounds(0, 0, size, size);
		SpannableString text = new SpannableString(alt);
		// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
		text.setSpan(new ImageSpan(face, String.valueOf(faceId)), 0, alt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}

	/**
	 * "[图片]" shown as the picture's thumbnail. The span keeps what sending the picture needs: the
	 * file and what the upload's reply names it by (key, file id); the rest of the reply goes unused.
	 */
	public static SpannableString createImageSpan(Context context, Bitmap thumbnail, String path, String sig,
			String key, int size, String ip, String port, String fileId, String md5) {
		String alt = "[图片]";
		SpannableString text = new SpannableString(alt);
		text.setSpan(new PictureSpan(context, thumbnail, path, key, fileId), 0, alt.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}

	public static class PictureSpan extends ImageSpan {
		public final String path;
		public final String key;
		public final String fileId;

		public PictureSpan(Context context, Bitmap thumbnail, String path, String key, String fileId) {
			super(context, thumbnail);
			this.path = path;
			this.key = key;
			this.fileId = fileId;
		}
	}
}
