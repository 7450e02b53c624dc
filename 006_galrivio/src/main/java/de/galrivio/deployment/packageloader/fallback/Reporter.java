/*
 * Presents a closing message together with the Protocol whose events it summarises.
 */
package de.galrivio.deployment.packageloader.fallback;

public interface Reporter
{
	void show(final Protocol protocol, final String msg);
}
