package com.rentatix.aurasmasdk.matching;

import java.util.Comparator;

/**
 * Comparator to maintain priority queue based on timestamp values, ordering queued images by their time of submission.
 */
final class TimestampComparator implements Comparator<PendingImage> {

	/**
	 * Oldest submission first. Equal timestamps compare as 0, so their order is unspecified.
	 */
	public final int compare(PendingImage t1, PendingImage t2) {
		return compareTimestamps(t1, t2);
	}
	
    private static int compareTimestamps(PendingImage e1, PendingImage e2) {
    	Long long1 = e1.timestamp;
    	Long long2 = e2.timestamp;
        return long1.compareTo(long2);
    }

}
