// Stand-in for JWebMP's CSSReference (not served here): a style sheet a page links, with its name, version, priority and sort order.
package com.jwebmp.core.base.references;

import com.jwebmp.core.base.servlets.enumarations.RequirementsPriority;

import lombok.Getter;

@Getter
public class CSSReference
{
	private final String name;
	private final double version;
	private final String path;
	private RequirementsPriority priority;
	private int sortOrder;

	public CSSReference(String name, double version, String path)
	{
		this.name = name;
		this.version = version;
		this.path = path;
	}

	public CSSReference setPriority(RequirementsPriority priority)
	{
		this.priority = priority;
		return this;
	}

	public CSSReference setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
		return this;
	}
}
