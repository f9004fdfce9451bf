package com.jalmedex.debug;

/**
 *	A debug filter expression of the form <code>pattern=level</code>,
 *	as listed in the debugFilter entry of debug.properties. The pattern
 *	is a flag name in which <code>*</code> stands for any run of
 *	characters, e.g. <code>com.jalmedex.xml.*=5</code>; the level is
 *	parsed as in DebugControl.parseDebugLevel.
 */
public class DebugFilter
{
	private final String pattern;
	private final int level;

	/**
	 *	@throws IllegalArgumentException if the expression is not <code>pattern=level</code>
	 */
	public DebugFilter(String expression)
	{
		int equals = expression.indexOf('=');
		if (equals <= 0 || equals == expression.length() - 1)
			throw new IllegalArgumentException("expected pattern=level");
		pattern = expression.substring(0, equals).trim();
		level = DebugControl.parseDebugLevel(pattern, expression.substring(equals + 1));
	}

	/**
	 *	@return the level for a flag of this name, or -1 if the pattern does not match
	 */
	public int getLevelFor(String flagName)
	{
		return matches(pattern, 0, flagName, 0) ? level : -1;
	}

	private static boolean matches(String p, int pi, String s, int si)
	{
		if (pi == p.length()) return si == s.length();
		if (p.charAt(pi) == '*')
		{
			for (int i = si; i <= s.length(); i++)
				if (matches(p, pi + 1, s, i)) return true;
			return false;
		}
		return si < s.length() && p.charAt(pi) == s.charAt(si) && matches(p, pi + 1, s, si + 1);
	}

	public String toString()
	{
		return pattern + "=" + level;
	}
}
