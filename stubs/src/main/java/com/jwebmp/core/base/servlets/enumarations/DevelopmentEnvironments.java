// Stand-in for JWebMP's DevelopmentEnvironments (not served here): the environment an application runs in.
package com.jwebmp.core.base.servlets.enumarations;

public enum DevelopmentEnvironments
{
	Development,
	Production
}
