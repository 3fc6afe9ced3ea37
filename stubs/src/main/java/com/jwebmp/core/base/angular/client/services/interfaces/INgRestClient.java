// Stand-in for JWebMP's INgRestClient (not served here): marks a client for a REST path (see @NgRestClient).
package com.jwebmp.core.base.angular.client.services.interfaces;

public interface INgRestClient<J>
{
}
