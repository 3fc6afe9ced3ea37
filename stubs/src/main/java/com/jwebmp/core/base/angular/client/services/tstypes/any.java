// Stand-in for JWebMP's tstypes.any (not served here): names the TypeScript type "any" in annotations.
package com.jwebmp.core.base.angular.client.services.tstypes;

public final class any
{
}
