// Stand-in for CerialMaster's AggregateProgress (not served here): the progress of all COM-port senders together.
package com.guicedee.activitymaster.cerialmaster.client;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class AggregateProgress
{
	private String groupName;
	private List<Integer> comPorts = new ArrayList<>();
	private double percentCompleteOverall;
	private boolean anyErrored;
	private boolean anyWaitingForResponse;
	private List<Object> failures = new ArrayList<>();
	private long timeRemainingMs;
	private long originallyEstimatedFinishedAtEpochMs;
}
