package za.co.uweassist.web.theme.buttons;

import com.jwebmp.core.base.html.Span;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

/**
 * The theme's success button: a wa-button in the success variant
 */
public class UWEButtonSuccess<J extends UWEButtonSuccess<J>> extends WaButton<J>
{
	public UWEButtonSuccess()
	{
		setVariant(Variant.Success);
	}

	/**
	 * A button whose label (e.g. the name of what it acts on) shows before the text it is given with setText
	 */
	public UWEButtonSuccess(String label)
	{
		this();
		setPrefix(new Span<>(label));
	}

	// Re-declared so that a raw receiver (new X()) keeps its own type along a call chain
	@Override
	public J addClass(String className)
	{
		return super.addClass(className);
	}

	@Override
	public J setID(String id)
	{
		return super.setID(id);
	}

	@Override
	public J setText(String text)
	{
		return super.setText(text);
	}

	@Override
	public J setAppearance(Appearance appearance)
	{
		return super.setAppearance(appearance);
	}

	@Override
	public J setSuffix(IComponentHierarchyBase<?, ?> suffix)
	{
		return super.setSuffix(suffix);
	}
}
