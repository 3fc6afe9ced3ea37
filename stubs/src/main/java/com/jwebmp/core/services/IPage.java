// Stand-in for JWebMP's IPage (not served here): a page that page configurators receive and return.
package com.jwebmp.core.services;

public interface IPage<J>
{
}
