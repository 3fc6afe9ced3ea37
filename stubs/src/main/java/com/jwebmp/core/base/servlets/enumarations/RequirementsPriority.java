// Stand-in for JWebMP's RequirementsPriority (not served here): where a page reference is placed among the others.
package com.jwebmp.core.base.servlets.enumarations;

public enum RequirementsPriority
{
	StoneLast
}
