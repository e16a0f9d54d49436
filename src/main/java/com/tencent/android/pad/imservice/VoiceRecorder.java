/*
 * Keeps one shared recorder and player, got through getInstance, that records the microphone as
 * AMR-NB into a new file named after the time and plays any audio file back. startRecording checks
 * that the card is mounted and builds the MediaRecorder. Only once the recorder is running does it
 * set started and report OK_STARTED. stopRecording measures the elapsed whole seconds, stops and
 * frees the recorder and reports OK_STOPED; getFilePath and getDuration then describe the finished
 * file. Every outcome reaches the single listener through notifyState, on the calling thread.
 */
package com.tencent.android.pad.imservice;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import com.tencent.qplus.log.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records voice messages from the microphone to AMR files under pad/voice on the SD card, and plays
 * voice messages. The listener learns when a recording has started or stopped, or why it could
 * not start.
 */
public class VoiceRecorder {

	private static final String TAG = "VoiceRecorder";

	/** Loudest amplitude MediaRecorder reports. */
	private static final int MAX_AMPLITUDE = 32767;

	public enum State {
		/**
		 * OK_STOPED is reported even when the recorder failed to stop. ERROR_RECORD means prepare
		 * threw an IOException; ERROR_UNKNOWN means any runtime failure while building or starting
		 * the recorder.
		 */
		OK_STARTED, OK_STOPED, ERROR_RECORD, ERROR_NO_SDCARD, ERROR_UNKNOWN
	}

	public interface RecordListener {
		void onRecordStateChanged(VoiceRecorder recorder, State state);
	}

	/**
	 * Created lazily by getInstance; every caller shares its recorder, player and listener.
	 */
	private static VoiceRecorder instance;

	/** True from a successful start until the recording stops. */
	public boolean started;

	/**
	 * Non-null only between a successful setup in startRecording and release; getVolume checks it
	 * for null.
	 */
	private MediaRecorder recorder;

	private MediaPlayer player;

	/**
	 * Holds one listener at a time; setting another replaces it.
	 */
	private RecordListener listener;

	/**
	 * Kept after the recording stops so the file can be sent; the next start replaces it.
	 */
	private String filePath;

	private long startTime;

	private int duration;

	/** Where recordings are saved. */
	public static File getVoiceDir() {
		return new File(Environment.getExternalStorageDirectory(), "pad/voice");
	}

	public static synchronized VoiceRecorder getInstance() {
		if (instance == null) {
			instance = new VoiceRecorder();
		}
		return instance;
	}

	public void setRecordListener(RecordListener listener) {
		this.listener = listener;
	}

	/** Starts recording to a new file. */
	public void startRecording() {
		// A second start while recording is ignored, so the running file is not abandoned.
		if (started) {
			return;
		}
		// Without mounted external storage nothing can be written, so the listener gets
		// ERROR_NO_SDCARD and no file name is made.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			notifyState(State.ERROR_NO_SDCARD);
			return;
		}
		File dir = getVoiceDir();
		dir.mkdirs();
		filePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		duration = 0;
		try {
			// MediaRecorder needs this order: source, output format, encoder, output file, then
			// prepare and start. A different order throws IllegalStateException, which lands in
			// the RuntimeException branch as ERROR_UNKNOWN.
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			Log.error(TAG, e);
			// Frees the half-built recorder so the microphone is not held.
			release();
			notifyState(State.ERROR_RECORD);
			return;
		} catch (RuntimeException e) {
			Log.error(TAG, e);
			release();
			notifyState(State.ERROR_UNKNOWN);
			return;
		}
		// started is set only after start succeeded, so stopRecording never acts on a recorder
		// that failed.
		startTime = System.currentTimeMillis();
		started = true;
		notifyState(State.OK_STARTED);
	}

	/** Ends the recording; its file and length are then ready to send. */
	public void stopRecording() {
		if (!started) {
			return;
		}
		// Cleared first, so a repeated stop call returns early.
		started = false;
		// Counts whole seconds, truncated: 2999 ms gives 2.
		duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// Stopped right after the start: nothing was recorded.
			Log.error(TAG, e);
			duration = 0;
		}
		// Frees the microphone whether or not stop succeeded.
		release();
		notifyState(State.OK_STOPED);
	}

	/** The loudness since the last call, 0 to 99. */
	public int getVolume() {
		if (recorder == null) {
			return 0;
		}
		// Scales 0..32767 to 0..99 with integer division: 16384 gives 16384*99/32767 = 49, and
		// 32767 gives 99.
		return recorder.getMaxAmplitude() * 99 / MAX_AMPLITUDE;
	}

	/** The length of the last recording, in whole seconds. */
	public int getDuration() {
		return duration;
	}

	public String getFilePath() {
		return filePath;
	}

	/** Frees the microphone; a recording still running ends without being reported. */
	public void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		started = false;
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	/** Plays a voice message's file in place of the one that is playing. */
	public void play(String path) {
		// Releases any current player first, so only one message plays at a time.
		stop();
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (IOException e) {
			Log.error(TAG, e);
			// Releases the player that failed to prepare, so isPlaying reports false.
			stop();
		}
	}

	/** Stops the voice message that is playing. */
	public void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	private void notifyState(State state) {
		if (listener != null) {
			listener.onRecordStateChanged(this, state);
		}
	}
}
