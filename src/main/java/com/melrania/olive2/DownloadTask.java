/*
 * run first reads the length through a probe connection and presizes the target file. It then
 * starts one thread per byte range and joins them all. Each part writes into the shared file at
 * its own offset, and their counts meet only in the synchronized progress. cancel just sets a flag
 * that every part checks before each read.
 */
package com.melrania.olive2;

import com.melrania.olive2.prefs.CipherKeys;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

// Fetches url into CipherKeys.DOWNLOAD_DIR + title in threadCount parts, each part a byte range
// on its own thread, and posts the progress to the service's handler each time the percent grows.
final class DownloadTask implements Runnable {

	private DownloadService service;
	private String url, title;
	private int threadCount;
	private volatile boolean cancelled = false;
	private int totalSize, downloadedSize = 0, percent = -1;

	DownloadTask(DownloadService service, String url, int threadCount, String title) {
		this.service = service;
		this.url = url;
		this.threadCount = threadCount;
		this.title = title;
	}

	final void cancel() {
		cancelled = true;
	}

	public final void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			// The length read here sizes the file, the ranges and every percent.
			totalSize = conn.getContentLength();
			conn.disconnect();
			RandomAccessFile file = new RandomAccessFile(CipherKeys.DOWNLOAD_DIR + title, "rw");
			file.setLength(totalSize);
			file.close();
			Thread[] parts = new Thread[threadCount];
			int block = totalSize / threadCount;
			for (int i = 0; i < threadCount; i++) {
				// With totalSize 10 and threadCount 3, block is 3, so the parts cover 0-2, 3-5 and
				// 6-9; the last part takes the remainder.
				final int start = i * block, end = (i == threadCount - 1) ? totalSize - 1 : start + block - 1;
				parts[i] = new Thread() {
					public void run() {
						fetchPart(start, end);
					}
				};
				parts[i].start();
			}
			// Joining keeps run alive until every part has ended.
			for (Thread part : parts)
				part.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fetchPart(int start, int end) {
		try {
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
			InputStream in = conn.getInputStream();
			RandomAccessFile file = new RandomAccessFile(CipherKeys.DOWNLOAD_DIR + title, "rw");
			file.seek(start);
			byte[] buffer = new byte[4096];
			int n;
			while (!cancelled && (n = in.read(buffer)) != -1) {
				file.write(buffer, 0, n);
				progress(n);
			}
			file.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * synchronized because parts call it at the same time. The long multiply keeps downloadedSize
	 * * 100 from overflowing an int past about 21 MB.
	 */
	private synchronized void progress(int n) {
		downloadedSize += n;
		int now = (int)(downloadedSize * 100L / totalSize);
		// percent starts at -1, so the first chunk is posted even at 0%. After that a message goes
		// out only when the whole percent rises.
		if (now > percent && !cancelled) {
			percent = now;
			service.handler.obtainMessage(now, totalSize, downloadedSize, title).sendToTarget();
		}
	}
}
