// Stand-in for the JWebMP component tree (not served here, a renderer): an HTML element that keeps its children,
// attributes, classes, styles and text, and renders that tree as HTML. Every component stand-in extends it.
package com.jwebmp.core.base.html;

import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.core.events.click.ClickAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps a component's tag, text, children, attributes, classes, styles and events, and renders
 * them on demand. toHtml runs init once, then configures each click event before writing any
 * attributes, so the attribute the event adds is included. It then writes classes, style,
 * attributes, text and children, escaping each value. A String child becomes escaped text, and an
 * attribute with a null value is written as a bare name.
 */
@SuppressWarnings("unchecked")
public class HtmlElement<J extends HtmlElement<J>> implements GlobalChildren
{
	private String tag;
	private String text;
	private boolean renderTextBeforeChildren = true;
	private boolean initialized;
	private final List<Object> children = new ArrayList<>();
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final Set<String> classes = new LinkedHashSet<>();
	private final Map<String, String> styles = new LinkedHashMap<>();
	private final List<Object> events = new ArrayList<>();
	private final List<Object> configurations = new ArrayList<>();

	public HtmlElement(String tag)
	{
		this.tag = tag;
	}

	/**
	 * Adds a child component, or a text node when given a String
	 */
	public J add(Object child)
	{
		if (child != null)
		{
			children.add(child);
		}
		return (J) this;
	}

	public J addAttribute(String name, String value)
	{
		attributes.put(name, value);
		return (J) this;
	}

	/**
	 * Sets an attribute on the element where the component is placed, which here is its own element
	 */
	public J addOverrideAttribute(String name, String value)
	{
		return addAttribute(name, value);
	}

	/**
	 * Adds a reference annotation (AnnotationUtils) the component's client code needs
	 */
	public J addConfiguration(Object configuration)
	{
		configurations.add(configuration);
		return (J) this;
	}

	public J addClass(String className)
	{
		classes.add(className);
		return (J) this;
	}

	public J addStyle(String css)
	{
		for (String declaration : css.split(";"))
		{
			int colon = declaration.indexOf(':');
			if (colon > 0)
			{
				styles.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
			}
		}
		return (J) this;
	}

	public J addStyle(String name, String value)
	{
		styles.put(name, value);
		return (J) this;
	}

	public J setID(String id)
	{
		return addAttribute("id", id);
	}

	public J setName(String name)
	{
		return addAttribute("name", name);
	}

	public J setTag(String tag)
	{
		this.tag = tag;
		return (J) this;
	}

	public J setText(String text)
	{
		this.text = text;
		return (J) this;
	}

	public J setRenderTextBeforeChildren(boolean renderTextBeforeChildren)
	{
		this.renderTextBeforeChildren = renderTextBeforeChildren;
		return (J) this;
	}

	public J addEvent(Object event)
	{
		events.add(event);
		if (event instanceof ClickAdapter<?> click && click.getComponent() == null)
		{
			click.setComponent(this);
		}
		return (J) this;
	}

	public J asAttributeBase()
	{
		return (J) this;
	}

	public String getText()
	{
		return text;
	}

	public List<Object> getChildren()
	{
		return children;
	}

	public Map<String, String> getAttributes()
	{
		return attributes;
	}

	/**
	 * Builds the component's children once, before its first rendering
	 */
	public void init()
	{
		initialized = true;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	@Override
	public String toHtml()
	{
		if (!initialized)
		{
			init();
			initialized = true;
		}
		for (Object event : events)
		{
			if (event instanceof ClickAdapter<?> click)
			{
				click.configure();
			}
		}
		StringBuilder html = new StringBuilder("<").append(tag);
		if (!classes.isEmpty())
		{
			html.append(" class=\"").append(escape(String.join(" ", classes))).append('"');
		}
		if (!styles.isEmpty())
		{
			StringBuilder css = new StringBuilder();
			styles.forEach((name, value) -> css.append(name).append(':').append(value).append(';'));
			html.append(" style=\"").append(escape(css.toString())).append('"');
		}
		attributes.forEach((name, value) ->
		                   {
			                   html.append(' ').append(name);
			                   if (value != null)
			                   {
				                   html.append("=\"").append(escape(value)).append('"');
			                   }
		                   });
		html.append('>');
		if (text != null && renderTextBeforeChildren)
		{
			html.append(escape(text));
		}
		for (Object child : children)
		{
			html.append(child instanceof HtmlElement<?> element ? element.toHtml() : escape(String.valueOf(child)));
		}
		if (text != null && !renderTextBeforeChildren)
		{
			html.append(escape(text));
		}
		return html.append("</").append(tag).append('>').toString();
	}

	@Override
	public String toString()
	{
		return toHtml();
	}

	private static String escape(String value)
	{
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
