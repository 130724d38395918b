/*
 * Records microphone audio as AMR narrowband in a 3GPP container, written through the file
 * descriptor of a FileOutputStream that prepare opens. Each recording needs prepare, then
 * startRecording, then stopRecording. stopRecording releases the recorder and closes the stream
 * even when stop throws, so the next recording must call prepare again.
 */
package com.cysavan.salivasaver;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone into a 3GPP file. prepare, startRecording and stopRecording are called
 * in that order for each recording.
 */
public class SoundRecorder {
	private MediaRecorder recorder;
	private FileOutputStream output;
	
	public void prepare(String path) throws IOException {
		output = new FileOutputStream(path);
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(output.getFD());
		recorder.prepare();
	}
	
	public void startRecording() {
		recorder.start();
	}
	
	/** Stops the recording and releases the recorder and its file. */
	public void stopRecording() {
		try {
			recorder.stop();
		} finally {
			recorder.release();
			try {
				output.close();
			} catch (IOException ignored) { }
		}
	}
}
