/*
 * Keeps one face bitmap per buddy uin, per group code and for the user, in a single instance that
 * every caller shares. A uin or group code with no face yet gets the default face of its kind,
 * which is then stored under it. Every getter returns a new drawable over the shared bitmap, so
 * each view can set its own bounds and status. All access goes through synchronized methods, so
 * the maps are never used by two threads at once.
 */
package com.tencent.android.pad.face.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.android.pad.face.FaceDrawable;

import java.util.HashMap;

/**
 * Faces of buddies, strangers, groups and the signed-in user, kept per uin. Until a face is
 * stored for a uin, it is the default face of its kind. Each call returns a new drawable over
 * the kept bitmap, so one face can show in several views with its own size and status.
 */
public class FaceManager {

	private static final int FACE_SIZE = 40;

	private static final String SELF_KEY = "self";

	/**
	 * Created on the first call to getInstance. That method is synchronized, so two threads can't
	 * each create one.
	 */
	private static FaceManager instance;

	private final HashMap<String, Bitmap> buddyFaces = new HashMap<String, Bitmap>();

	private final HashMap<String, Bitmap> groupFaces = new HashMap<String, Bitmap>();

	private Bitmap defaultBuddyFace;

	private Bitmap defaultGroupFace;

	private Bitmap defaultSelfFace;

	public static synchronized FaceManager getInstance() {
		if (instance == null) {
			instance = new FaceManager();
		}
		return instance;
	}

	/**
	 * The default bitmaps are drawn once and shared by every uin that has no face of its own.
	 */
	private FaceManager() {
		// Default faces: a blue head for buddies, an orange one for the user, a green square for
		// groups.
		defaultBuddyFace = createDefaultFace(Color.rgb(0x3a, 0x7b, 0xd5), false);
		defaultSelfFace = createDefaultFace(Color.rgb(0xe8, 0x8a, 0x1a), false);
		defaultGroupFace = createDefaultFace(Color.rgb(0x2e, 0x9e, 0x4f), true);
	}

	/**
	 * A square is inset 2 pixels on each side, and a circle has radius 19, so both shapes fit
	 * inside the 40-pixel bitmap.
	 */
	private static Bitmap createDefaultFace(int color, boolean square) {
		Bitmap bitmap = Bitmap.createBitmap(FACE_SIZE, FACE_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		if (square) {
			canvas.drawRect(2, 2, FACE_SIZE - 2, FACE_SIZE - 2, paint);
		} else {
			canvas.drawCircle(FACE_SIZE / 2f, FACE_SIZE / 2f, FACE_SIZE / 2f - 1, paint);
		}
		return bitmap;
	}

	/** The face of a buddy or stranger. */
	public synchronized FaceDrawable getFace(String uin) {
		Bitmap face = buddyFaces.get(uin);
		if (face == null) {
			face = defaultBuddyFace;
			// The default is stored under the uin, so later calls find it in the map.
			buddyFaces.put(uin, face);
		}
		// The drawable is new on each call, while the bitmap under it stays shared.
		return new FaceDrawable(face);
	}

	/** The face of a group, by group code. */
	public synchronized Drawable getGroupFace(String groupCode) {
		Bitmap face = groupFaces.get(groupCode);
		if (face == null) {
			face = defaultGroupFace;
			groupFaces.put(groupCode, face);
		}
		return new BitmapDrawable(face);
	}

	/** The signed-in user's face. */
	public synchronized FaceDrawable getSelfFace() {
		// The user's face is kept in the buddy map under a fixed key rather than under a uin.
		Bitmap face = buddyFaces.get(SELF_KEY);
		if (face == null) {
			face = defaultSelfFace;
			buddyFaces.put(SELF_KEY, face);
		}
		return new FaceDrawable(face);
	}
}
