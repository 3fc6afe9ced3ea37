// Stand-in for JWebMP's EventBusService (not served here): the client service components reference to talk over the websocket; only named here.
package com.jwebmp.core.base.angular.client.services;

public class EventBusService
{
}
