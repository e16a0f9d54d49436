/*
 * Lets the user shoot or pick a picture and return it, uploaded, to the caller. The camera is
 * opened in onResume and released in onPause, and the preview starts once both the camera and the
 * surface exist, whichever comes second. A shot or a gallery pick is written to a new file and
 * then goes through returnPicture. That method writes a thumbnail, hashes and uploads the picture,
 * sets the result extras and finishes the activity.
 */
package com.tencent.android.pad.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.android.pad.filetransfer.UploadFileTask;
import com.tencent.qplus.log.Log;
import com.xiaozhu.tencent.android.pad.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Takes a picture for the chat: a camera preview that the left and right buttons turn by 90
 * degrees, a shoot button, and in mode 1 (a picture asked for by the chat, GETPHOTO) a button that
 * picks a picture from the gallery instead; otherwise that button cancels. The picture and its
 * thumbnail are saved under pad/image on the SD card and returned as IMGPATH, IMGDATA (the
 * thumbnail) and MD5STR, with what the upload adds.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

	private static final String TAG = "CameraActivity";

	private static final int THUMBNAIL_SIZE = 120;

	/** 1: the pick button picks from the gallery; other modes: it cancels. */
	int mode;

	/** Degrees the preview and the picture are turned clockwise: 0, 90, 180 or 270. */
	int rotation;

	/**
	 * Null while the camera is closed or failed to open; onShoot and setPreviewRotation check it
	 * before use.
	 */
	private Camera camera;

	private SurfaceView preview;

	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed.
	 */
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		// Mode follows only whether the GETPHOTO extra is present; its value is never read.
		mode = getIntent().hasExtra("GETPHOTO") ? 1 : 0;
		preview = (SurfaceView) findViewById(R.id.camera_preview);
		preview.getHolder().addCallback(this);
		findViewById(R.id.camera_left).setOnTouchListener(new CameraTouchListener(this));
		findViewById(R.id.camera_right).setOnTouchListener(new CameraRotateTouchListener(this));
		Button pickButton = (Button) findViewById(R.id.camera_pick);
		pickButton.setText(mode == 1 ? "相册" : "取消");
		pickButton.setOnTouchListener(new CameraPickTouchListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws a RuntimeException when the camera is missing or held by another
			// app. The activity then stays open with no camera, so shooting does nothing.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.error(TAG, e);
			camera = null;
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			return;
		}
		// The field keeps the last rotation, so a camera reopened after a pause gets the same turn
		// back.
		camera.setDisplayOrientation(rotation);
		if (holder != null) {
			// The surface may already exist when the activity returns from a pause, and in that
			// case surfaceCreated will not come again.
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			// Releasing here frees the camera for other apps; the null marks it closed for the
			// other methods.
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			// The camera opens in onResume, which may come before or after the surface is ready;
			// whichever comes second starts the preview.
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	private void startPreview() {
		try {
			// An IOException here is only logged, which leaves the preview blank while the camera
			// stays open.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.error(TAG, e);
		}
	}

	/**
	 * Turns the preview, and the picture to be taken, to degrees; dir is the way of the turn, 1
	 * clockwise and -1 anticlockwise.
	 */
	void setPreviewRotation(int degrees, int dir) {
		rotation = degrees;
		if (camera != null) {
			camera.setDisplayOrientation(degrees);
		}
		// The view starts 90 degrees back against dir and turns to 0 around its centre. With dir 1
		// it starts at -90 and swings clockwise into place over 200 ms.
		Animation turn = new RotateAnimation(-90 * dir, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		turn.setDuration(200);
		preview.startAnimation(turn);
	}

	/** The shoot button. */
	public void onShoot(View view) {
		if (camera != null) {
			// Only the JPEG callback is given, so ShotCallback receives the compressed picture
			// bytes.
			camera.takePicture(null, null, new ShotCallback());
		}
	}

	class ShotCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera shotCamera) {
			Bitmap shot = BitmapFactory.decodeByteArray(data, 0, data.length);
			// The camera delivers the unturned image, so the preview's rotation is applied here;
			// with 90 a 640x480 shot becomes 480x640.
			if (rotation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);
				shot = Bitmap.createBitmap(shot, 0, 0, shot.getWidth(), shot.getHeight(), matrix, true);
			}
			try {
				File picture = newPictureFile();
				OutputStream out = new FileOutputStream(picture);
				try {
					// Re-encodes at quality 90. returnPicture then decodes this file again from
					// disk.
					shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
				returnPicture(picture);
			} catch (IOException e) {
				Log.error(TAG, e);
				Toast.makeText(CameraActivity.this, "保存照片失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** The picture picked from the gallery (request 2) is copied and returned like a shot. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 2 with a picked item is handled. A cancelled pick leaves the camera screen
		// open.
		if (requestCode != 2 || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			File picture = newPictureFile();
			InputStream in = getContentResolver().openInputStream(data.getData());
			try {
				// copy closes the file stream itself; the finally here closes only the input.
				copy(in, new FileOutputStream(picture));
			} finally {
				in.close();
			}
			returnPicture(picture);
		} catch (IOException e) {
			Log.error(TAG, e);
			Toast.makeText(this, "选取图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	private static File newPictureFile() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "pad/image");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// The millisecond timestamp gives each picture its own name; the thumbnail takes the same
		// name with a thumb_ prefix.
		return new File(dir, "IMG" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Always closes out, even when a read or write fails.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}

	/** Saves the thumbnail, uploads the picture and ends with the IMG* extras. */
	void returnPicture(File picture) throws IOException {
		Bitmap full = BitmapFactory.decodeFile(picture.getAbsolutePath());
		if (full == null) {
			throw new IOException("not a picture: " + picture);
		}
		// Scales the longer side down to 120 and never enlarges. For 4000x3000 the scale is 0.03,
		// giving 120x90; for 100x80 the scale stays 1.
		float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(full.getWidth(), full.getHeight()));
		// The max of 1 keeps a very thin picture from getting a zero side: 4000x10 scales to
		// 120x0.3, which rounds to 0, so the height becomes 1.
		Bitmap thumb = Bitmap.createScaledBitmap(full, Math.max(1, Math.round(full.getWidth() * scale)),
				Math.max(1, Math.round(full.getHeight() * scale)), true);
		File thumbFile = new File(picture.getParentFile(), "thumb_" + picture.getName());
		OutputStream out = new FileOutputStream(thumbFile);
		try {
			thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
		}
		Intent result = new Intent();
		result.putExtra("IMGPATH", picture.getAbsolutePath());
		result.putExtra("IMGDATA", thumbFile.getAbsolutePath());
		// The hash is taken from the saved file, so it matches the bytes that are uploaded.
		result.putExtra("MD5STR", md5(picture));
		// The upload runs before setResult so that its extras go into the same intent. If it
		// throws, finish is never reached, and the caller's catch shows its failure toast.
		uploadPicture(picture, result);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Uploads the picture to the IM server and puts the reply into result as IMGSIG, IMGKEY,
	 * IMGSIP, IMGSPORT and IMGFILEID.
	 */
	void uploadPicture(File picture, Intent result) throws IOException {
		// Passes the result intent along so the upload reply can be put into it.
		UploadFileTask.uploadPicture(picture, null, result);
	}

	static String md5(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// The missing-algorithm case is wrapped so that callers need to catch only
			// IOException.
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// Each byte gives two upper-case hex digits, so the hash is 32 characters long.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
