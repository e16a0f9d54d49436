/*
 * Robolectric tests of the VoiceRecorder singleton's start and stop cycle as seen through its
 * listener. recorder() replaces the singleton's listener with one that appends every reported
 * state to this test instance's list. The tests then check the recording flag, the states
 * reported, the recorded file and its length, including a second stop that reports nothing and a
 * start with no SD card mounted.
 */
package com.tencent.android.pad.imservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {

	/**
	 * A fresh list exists for each test because JUnit creates a new instance per test method, even
	 * though the recorder is shared.
	 */
	final List<VoiceRecorder.State> states = new ArrayList<VoiceRecorder.State>();

	private VoiceRecorder recorder() {
		VoiceRecorder recorder = VoiceRecorder.getInstance();
		recorder.setRecordListener(new VoiceRecorder.RecordListener() {
			@Override
			public void onRecordStateChanged(VoiceRecorder r, VoiceRecorder.State state) {
				states.add(state);
			}
		});
		return recorder;
	}

	@Test
	public void recordingStartsAndStopsWithItsFileAndLength() {
		// The recorder needs mounted external storage to start at all, as the second test shows
		// when storage is removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		VoiceRecorder recorder = recorder();
		recorder.startRecording();
		assertTrue(recorder.started);
		recorder.stopRecording();
		assertFalse(recorder.started);
		assertEquals(List.of(VoiceRecorder.State.OK_STARTED, VoiceRecorder.State.OK_STOPED), states);
		// Stopped at once: under a second, which the chat refuses as too short.
		assertEquals(0, recorder.getDuration());
		assertTrue(recorder.getFilePath().contains("pad/voice/") && recorder.getFilePath().endsWith(".amr"));
		// A second stop reports nothing.
		recorder.stopRecording();
		// The list still holds two states, so stopping an already stopped recorder reports
		// nothing.
		assertEquals(2, states.size());
	}

	@Test
	public void noSdCardIsReported() {
		// With storage removed, start fails before recording: started stays false and
		// ERROR_NO_SDCARD is the only state reported.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		VoiceRecorder recorder = recorder();
		recorder.startRecording();
		assertFalse(recorder.started);
		assertEquals(List.of(VoiceRecorder.State.ERROR_NO_SDCARD), states);
	}
}
