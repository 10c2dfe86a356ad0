package com.zenvetra;

import com.zenvetra.send.QueuedJob;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the queued messages to the server, one pass at a time, off the caller's thread.
 */
public class SendRequest {

	private static final ExecutorService sender = Executors.newSingleThreadExecutor();

	public static void processQueuedJobs() {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				QueuedJob[] jobs = QueuedJob.getAllScheduledJobs();
				if (jobs != null) {
					for (QueuedJob job : jobs) {
						// A slot stays empty when a special group had no scheduled rows.
						if (job != null) {
							job.realtimeSend();
						}
					}
				}
			}
		});
	}
}
