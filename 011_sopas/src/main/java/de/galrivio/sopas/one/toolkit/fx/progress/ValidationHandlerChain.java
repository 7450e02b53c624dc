/*
 * Combines validation handlers: valid only if every handler agrees in argument order, stopping at
 * the first refusal; an empty chain is valid.
 */
package de.galrivio.sopas.one.toolkit.fx.progress;

import java.util.Arrays;
import java.util.List;

public class ValidationHandlerChain implements IValidationHandler {
	private List<IValidationHandler> m_handlers;

	public ValidationHandlerChain(IValidationHandler... handlers) {
		m_handlers = Arrays.asList(handlers);
	}

	@Override
	public boolean isValid() throws InterruptedException {
		for (IValidationHandler handler : m_handlers) {
			try {
				if (!handler.isValid()) {
					return false;
				}
			} catch (InterruptedException l_ex) {
				// An interrupt counts as invalid instead of propagating.
				return false;
			}
		}

		return true;
	}
}
