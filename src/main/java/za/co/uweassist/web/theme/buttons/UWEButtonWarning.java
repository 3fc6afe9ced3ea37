package za.co.uweassist.web.theme.buttons;

import com.jwebmp.core.base.html.Span;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.button.WaButton;

/**
 * The theme's warning button: a wa-button in the warning variant
 */
public class UWEButtonWarning extends WaButton<UWEButtonWarning>
{
	/**
	 * A button whose label (e.g. the name of what it acts on) shows before the text it is given with setText
	 */
	public UWEButtonWarning(String label)
	{
		setVariant(Variant.Warning);
		setPrefix(new Span<>(label));
	}
}
