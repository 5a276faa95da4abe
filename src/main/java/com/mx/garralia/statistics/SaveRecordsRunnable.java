/*
 * Queued task that merges ReaderStatManager's pending records into storage, passing null so that
 * no stored record is removed.
 */
package com.mx.garralia.statistics;

import org.json.JSONArray;

final class SaveRecordsRunnable implements Runnable {
	final ReaderStatManager manager;

	SaveRecordsRunnable(ReaderStatManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		this.manager.saveRecords((JSONArray) null);
	}

}
