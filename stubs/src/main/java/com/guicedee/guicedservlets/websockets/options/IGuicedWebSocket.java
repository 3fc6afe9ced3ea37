// Stand-in for GuicedEE's IGuicedWebSocket (not served here): sends text to every socket of a group, or to one socket id.
package com.guicedee.guicedservlets.websockets.options;

public interface IGuicedWebSocket
{
	void broadcastMessage(String groupOrSocketId, String message);
}
