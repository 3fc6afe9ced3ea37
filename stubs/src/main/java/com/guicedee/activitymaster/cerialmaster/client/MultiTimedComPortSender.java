// Stand-in for CerialMaster's MultiTimedComPortSender (not served here, it drives COM ports): no sender runs here, so it
// reports idle and has nothing to cancel or retry.
package com.guicedee.activitymaster.cerialmaster.client;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MultiTimedComPortSender
{
	private static final Logger log = LogManager.getLogger(MultiTimedComPortSender.class);
	private static final MultiTimedComPortSender INSTANCE = new MultiTimedComPortSender();

	public static MultiTimedComPortSender getInstance()
	{
		return INSTANCE;
	}

	public ManagerSnapshot snapshot()
	{
		ManagerSnapshot snapshot = new ManagerSnapshot();
		snapshot.getAggregate()
		        .setGroupName("Idle");
		snapshot.getAggregate()
		        .setPercentCompleteOverall(100);
		return snapshot;
	}

	public void cancelAll(String reason)
	{
		log.info("No sender runs, nothing to cancel: {}", reason);
	}

	public void retryLastFailures()
	{
		log.info("No sender runs, no failed tasks to retry");
	}
}
