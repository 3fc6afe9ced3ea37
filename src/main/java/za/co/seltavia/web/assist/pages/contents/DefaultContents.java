package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.html.DivSimple;

/**
 * Base container for dashboard content blocks.
 *
 * @param <J> self type
 */
public class DefaultContents<J extends DefaultContents<J>>
		extends DivSimple<J>
{

	/**
	 * Instantiates a new default contents.
	 */
	public DefaultContents()
	{
	}
}
