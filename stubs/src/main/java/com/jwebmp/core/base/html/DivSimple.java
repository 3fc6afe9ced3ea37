// Stand-in for JWebMP's DivSimple (not served here): a div element.
package com.jwebmp.core.base.html;

public class DivSimple<J extends DivSimple<J>> extends HtmlElement<J>
{
	public DivSimple()
	{
		super("div");
	}

	// Declared again here so that chains on a raw DivSimple keep the type DivSimple
	@Override
	public J add(Object child)
	{
		return super.add(child);
	}

	@Override
	public J addAttribute(String name, String value)
	{
		return super.addAttribute(name, value);
	}

	@Override
	public J addClass(String className)
	{
		return super.addClass(className);
	}

	@Override
	public J addStyle(String css)
	{
		return super.addStyle(css);
	}

	@Override
	public J addStyle(String name, String value)
	{
		return super.addStyle(name, value);
	}

	@Override
	public J setID(String id)
	{
		return super.setID(id);
	}

	@Override
	public J setTag(String tag)
	{
		return super.setTag(tag);
	}

	@Override
	public J setText(String text)
	{
		return super.setText(text);
	}
}
