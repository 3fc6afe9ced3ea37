// Stand-in for JWebMP's NGApplication (not served here): the application's page options (title, author, favicon), style sheets, styles and running environment.
package com.jwebmp.core.base.angular.services;

import com.jwebmp.core.base.references.CSSReference;
import com.jwebmp.core.base.servlets.enumarations.DevelopmentEnvironments;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.apache.logging.log4j.LogManager;

@Getter
@SuppressWarnings("unchecked")
public class NGApplication<J extends NGApplication<J>>
{
	private final PageOptions options = new PageOptions();
	private final List<CSSReference> cssReferences = new ArrayList<>();
	/** CSS declarations of the page body */
	private final List<String> styles = new ArrayList<>();
	private DevelopmentEnvironments runningEnvironment = DevelopmentEnvironments.Development;

	/**
	 * Sets the application up; subclasses set their options first
	 */
	public void init()
	{
		LogManager.getLogger(getClass()).info("Application \"{}\" set up for {}", options.getTitle(), runningEnvironment);
	}

	public J addCssReference(CSSReference reference)
	{
		cssReferences.add(reference);
		return (J) this;
	}

	public J addStyle(String style)
	{
		styles.add(style);
		return (J) this;
	}

	public J setRunningEnvironment(DevelopmentEnvironments runningEnvironment)
	{
		this.runningEnvironment = runningEnvironment;
		return (J) this;
	}

	@Getter
	@Setter
	public static class PageOptions
	{
		private String title;
		private String author;
		private String favIcon;
	}
}
