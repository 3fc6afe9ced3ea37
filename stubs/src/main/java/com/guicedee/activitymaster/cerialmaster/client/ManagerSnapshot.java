// Stand-in for CerialMaster's ManagerSnapshot (not served here): the aggregate progress and one snapshot per COM port.
package com.guicedee.activitymaster.cerialmaster.client;

import lombok.Data;

import java.util.LinkedHashMap;
import java.util.Map;

@Data
public class ManagerSnapshot
{
	private AggregateProgress aggregate = new AggregateProgress();
	private Map<String, SenderSnapshot> perSender = new LinkedHashMap<>();
}
