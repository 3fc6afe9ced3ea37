// Stand-in for JWebMP's tstypes.string (not served here): names the TypeScript type "string" in annotations.
package com.jwebmp.core.base.angular.client.services.tstypes;

public final class string
{
}
