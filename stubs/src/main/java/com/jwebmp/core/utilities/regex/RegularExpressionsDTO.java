// Stand-in for JWebMP's RegularExpressionsDTO (not served here): named regular expressions for form validation.
package com.jwebmp.core.utilities.regex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps named patterns in insertion order; adding a name again replaces its pattern.
 */
public class RegularExpressionsDTO
{
	private final Map<String, String> expressions = new LinkedHashMap<>();

	public RegularExpressionsDTO addDefaults()
	{
		expressions.put("email", "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
		expressions.put("number", "^-?\\d+(\\.\\d+)?$");
		return this;
	}

	public RegularExpressionsDTO addPasswordRegex(int minLength, boolean upper, boolean lower, boolean digit, boolean special)
	{
		StringBuilder regex = new StringBuilder("^");
		if (upper)
		{
			regex.append("(?=.*[A-Z])");
		}
		if (lower)
		{
			regex.append("(?=.*[a-z])");
		}
		if (digit)
		{
			regex.append("(?=.*\\d)");
		}
		if (special)
		{
			regex.append("(?=.*[^A-Za-z0-9])");
		}
		expressions.put("password", regex.append(".{").append(minLength).append(",}$").toString());
		return this;
	}
}
