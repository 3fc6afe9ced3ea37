// Stand-in for CerialMaster's MultiTimedComPortSender (not served here, it drives COM ports): holds the senders it was
// started with (none here) and reports their progress.
package com.guicedee.activitymaster.cerialmaster.client;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultiTimedComPortSender
{
	private static final Logger log = LogManager.getLogger(MultiTimedComPortSender.class);
	private static final MultiTimedComPortSender INSTANCE = new MultiTimedComPortSender();

	private final Map<Integer, SenderSnapshot> senders = new ConcurrentHashMap<>();

	public static MultiTimedComPortSender getInstance()
	{
		return INSTANCE;
	}

	public ManagerSnapshot snapshot()
	{
		ManagerSnapshot snapshot = new ManagerSnapshot();
		AggregateProgress aggregate = snapshot.getAggregate();
		aggregate.setGroupName("Idle");
		double total = 0;
		for (SenderSnapshot sender : senders.values())
		{
			snapshot.getPerSender()
			        .put(String.valueOf(sender.getComPort()), sender);
			aggregate.getComPorts()
			         .add(sender.getComPort());
			aggregate.setAnyErrored(aggregate.isAnyErrored() || sender.isAnyErrored());
			aggregate.setAnyWaitingForResponse(aggregate.isAnyWaitingForResponse() || sender.isAnyWaitingForResponse());
			total += sender.getPercentComplete();
		}
		aggregate.setPercentCompleteOverall(senders.isEmpty() ? 100 : total / senders.size());
		return snapshot;
	}

	public void cancelAll(String reason)
	{
		log.info("Cancelling the tasks of {} sender(s): {}", senders.size(), reason);
		senders.clear();
	}

	public void retryLastFailures()
	{
		log.info("No failed tasks to retry on {} sender(s)", senders.size());
	}
}
