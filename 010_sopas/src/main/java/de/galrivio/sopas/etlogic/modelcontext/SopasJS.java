package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.et.rest.adapter.api.IClientMediator;

/**
 * Wrapper that forwards loading window requests to the client mediator.
 * 
 */
public class SopasJS {

	/**
	 * Both methods synchronize on this wrapper, so show and hide calls reach the mediator one at a
	 * time.
	 */
	private final IClientMediator m_mediator;

	public SopasJS(IClientMediator mediator) {
		// Not checked for null. A null mediator fails on the first show or hide.
		m_mediator = mediator;
	}

	/**
	 * Activates the loading window on the client.
	 */
	public synchronized void showLoadingWindow() {
		m_mediator.showLoadingWindow();
	}

	/**
	 * Hides the loading window on the client.
	 */
	public synchronized void hideLoadingWindow() {
		m_mediator.hideLoadingWindow();
	}
}
