package de.galrivio.sopas.utils;

/**
 * Static class to provide an "assert" function.
 */
public final class Assert {

	/**
	 * Empty private constructor to prevent from instantiation
	 */
	private Assert() {
	}

	/**
	 * Evaluates an assertion. Throws an <tt>AssertException</tt>
	 * if <tt>expr</tt> evaluates to false.
	 * 
	 * @param expr The assertion to evaluate.
	 */
	public static void evalAssertion(boolean expr) {
		// A null message yields the text "Assertion failed.".
		evalAssertion(expr, null);
	}

	/**
	 * Evaluates an assertion. Throws an <tt>AssertException</tt>
	 * with the given <tt>msg</tt> if <tt>expr</tt> evaluates to false.
	 * 
	 * @param expr The assertion to evaluate.
	 * @param msg A message explaining the AssertException.
	 */
	public static void evalAssertion(boolean expr, String msg) {
		// AssertException is unchecked, so callers need no throws clause.
		if (!expr) {
			StringBuffer sb = new StringBuffer();
			sb.append("Assertion failed");
			if (msg != null) {
				sb.append(": ");
				sb.append(msg);
			} else {
				sb.append(".");
			}
			throw new AssertException(sb.toString());
		}
	}
}
