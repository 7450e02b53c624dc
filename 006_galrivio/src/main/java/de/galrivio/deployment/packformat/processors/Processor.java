/*
 * Contract for one chain step: process reports whether it acted; isFileFilter limits it to units.
 */
package de.galrivio.deployment.packformat.processors;

public interface Processor
{
	public boolean process(ProcessObject obj);

	public boolean isFileFilter();
}
