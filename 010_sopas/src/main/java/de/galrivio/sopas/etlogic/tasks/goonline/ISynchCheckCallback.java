package de.galrivio.sopas.etlogic.tasks.goonline;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;

/**
 * An entity which is able to ask the user for a {@link SynchStrategy}.
 */
@FunctionalInterface
public interface ISynchCheckCallback {
	/**
	 * Either reuses or asks the user for a synch strategy.
	 * @param title the title of the dialog
	 * @param label the label of the device for which the strategy should be asked
	 * @param msgBoxHandler the message box handler
	 * @return the synch strategy
	 */
	SynchStrategy getSynchStrategy(String title, String label, IMessageBoxHandler msgBoxHandler);
}
