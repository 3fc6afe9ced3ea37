// Stand-in for CerialMaster's SenderSnapshot (not served here): the progress of the tasks of one COM-port sender.
package com.guicedee.activitymaster.cerialmaster.client;

import lombok.Data;

@Data
public class SenderSnapshot
{
	private int comPort;
	private double percentComplete;
	private boolean anyErrored;
	private boolean anyWaitingForResponse;
}
