/*
 * Records microphone audio as mono 16-bit PCM into memory, then encodes it to an MP3 file with the
 * LAME encoder. start() launches a worker thread that appends to pcmData until stop() clears
 * isRecording, a read fails, or an error occurs. writeMP3() joins that thread before reading
 * pcmData, so stop() must be called first or writeMP3 blocks. Each start() waits for the previous
 * thread and begins a fresh buffer, so only the last recording is ever written.
 */
package com.peltevia.xproject.common;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.peltevia.xproject.net.DownLoadInfo;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 录音：start()开始录制单声道16位PCM（单独线程），stop()停止，
 * writeMP3()把录到的PCM编码成MP3写入 sdCardPath+MAIN_DIR+"/temp.mp3"
 */
public class RecordAudio {
	private final int sampleRate;
	private final String sdCardPath;

	/**
	 * volatile because stop() sets it on one thread while the worker polls it in its loop.
	 */
	private volatile boolean isRecording = false;
	private Thread recordThread;
	/**
	 * Only the recording thread writes this buffer; writeMP3 reads it after joining that thread.
	 */
	private ByteArrayOutputStream pcmData = new ByteArrayOutputStream();

	public RecordAudio(int sampleRate, String sdCardPath) {
		this.sampleRate = sampleRate;
		this.sdCardPath = sdCardPath;
	}

	/**
	 * 开始录音（已在录音时不做任何事）
	 */
	public synchronized void start() {
		if (isRecording) {
			return;
		}
		// Makes sure an earlier worker has released the microphone before a new one opens it.
		waitRecordThread();
		pcmData = new ByteArrayOutputStream();
		isRecording = true;
		recordThread = new Thread() {
			@Override
			public void run() {
				record();
			}
		};
		recordThread.start();
	}

	/**
	 * 停止录音
	 */
	public synchronized void stop() {
		isRecording = false;
	}

	/**
	 * 录音线程：读取PCM直到stop()。读取按真实时间节流，录到的长度与录音时长一致
	 */
	private void record() {
		int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize <= 0) {
			// Fallback when getMinBufferSize reports an error: 0.2 s of 16-bit audio. For example,
			// at 16000 Hz it is 16000 / 5 * 2 = 6400 bytes.
			bufferSize = sampleRate / 5 * 2;
		}
		AudioRecord audioRecord = null;
		// Keeps the buffer that start() created for this run, so this thread only ever writes into
		// its own recording.
		ByteArrayOutputStream out = pcmData;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				// If initialization fails the thread ends; finally then resets isRecording and
				// releases the recorder, and the buffer stays empty.
				return;
			}
			audioRecord.startRecording();
			long startTime = System.currentTimeMillis();
			long bytesPerSecond = sampleRate * 2L;
			byte[] buffer = new byte[bufferSize];
			while (isRecording) {
				// Reading pauses while the buffer is more than one bufferSize ahead of real time.
				// At 16000 Hz (32000 bytes/s), after 500 ms the limit is 16000 + bufferSize bytes.
				long elapsed = System.currentTimeMillis() - startTime;
				// 不会阻塞的录音源（如模拟环境）也只按录音时长取数据
				if (out.size() > elapsed * bytesPerSecond / 1000 + bufferSize) {
					Thread.sleep(10);
					continue;
				}
				int len = audioRecord.read(buffer, 0, buffer.length);
				if (len > 0) {
					out.write(buffer, 0, len);
				} else if (len < 0) {
					// A negative read is an error code, so recording ends. A read of 0 just loops
					// again.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cleared here as well so a failed or ended recording lets start() run again.
			isRecording = false;
			if (audioRecord != null) {
				try {
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
						audioRecord.stop();
					}
				} catch (IllegalStateException e) {
				}
				audioRecord.release();
			}
		}
	}

	private void waitRecordThread() {
		Thread thread = recordThread;
		// Skips the join when called on the recording thread itself, which would otherwise wait on
		// itself forever.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * 等录音线程结束后，把录到的PCM编码为MP3，写入 sdCardPath+MAIN_DIR+"/temp.mp3"
	 */
	public void writeMP3() {
		// Blocks until recording has ended, so the buffer is complete and no longer being written.
		waitRecordThread();
		byte[] pcm = pcmData.toByteArray();
		File dir = new File(sdCardPath + DownLoadInfo.MAIN_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File mp3File = new File(dir, "temp.mp3");
		// The input format is signed little-endian 16-bit mono at sampleRate, which matches what
		// record() captured.
		LameEncoder encoder = new LameEncoder(
				new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false),
				64, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		OutputStream out = null;
		try {
			out = new FileOutputStream(mp3File);
			byte[] mp3Buffer = new byte[encoder.getMP3BufferSize()];
			int pcmBufferSize = encoder.getPCMBufferSize();
			int offset = 0;
			while (offset < pcm.length) {
				int len = Math.min(pcmBufferSize, pcm.length - offset);
				// Feeds the PCM in chunks of at most the encoder's input size. The encoder may
				// return 0 bytes for a chunk while it buffers data.
				int encoded = encoder.encodeBuffer(pcm, offset, len, mp3Buffer);
				if (encoded > 0) {
					out.write(mp3Buffer, 0, encoded);
				}
				offset += len;
			}
			// Flushes the frames the encoder still holds; without this the end of the recording
			// would be lost.
			int encoded = encoder.encodeFinish(mp3Buffer);
			if (encoded > 0) {
				out.write(mp3Buffer, 0, encoded);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			encoder.close();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
