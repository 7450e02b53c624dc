/*
 * Callback without arguments, signalling only that some data changed.
 */
package de.galrivio.sopas.framework.frontend.devicepage.common;

@SuppressWarnings("nls")
public interface IDataChangedListener
{
	public void dataChanged();
}
