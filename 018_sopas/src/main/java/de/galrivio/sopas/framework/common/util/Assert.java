package de.galrivio.sopas.framework.common.util;

/** This class supports tools quibbling at the external interface.
 *
 */
public final class Assert {
    private Assert() {}

    /** Evals the assertion and throws an exception if the assertion is not satisfied.
     *
     * @param expr the predicate of the assertion.
     */
    public static void evalAssertion(boolean expr) {
		// Both overloads delegate to de.galrivio.sopas.utils.Assert, so the exception type and message
		// handling are defined there.
		de.galrivio.sopas.utils.Assert.evalAssertion(expr);
    }

    /** Evals the assertion and throws an exception if the assertion is not satisfied.
     *
     * @param expr the predicate of the assertion.
     * @param msg the message of the exception.
     */
    public static void evalAssertion(boolean expr, String msg) {
		de.galrivio.sopas.utils.Assert.evalAssertion(expr, msg);
    }
}
