package de.galrivio.deployment.packformat.ssp;

/**
	Components pertaining to the same board. Represents one "component:" line
	of a board section in the SSP header.
*/
public interface IComponent {
	int getIndex();
	Version getVersion();
	/**
	 * Absolute byte position of this component's firmware header line in the stream.
	 */
	int getOffset();
}
