package de.galrivio.sopas.gfb;

/**
 * A class that listens to changes in a {@link IGroupFoldingBarModel}.
 */
public interface IGfbModelListener {

	/**
	 * Method is called from the {@link IGroupFoldingBarModel} to inform all listeners about its
	 * changes.
	 */
	public void modelChanged();
}
