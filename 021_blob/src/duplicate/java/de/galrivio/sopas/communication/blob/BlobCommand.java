/*
 * Defines the five BLOB commands as fixed instances, each named by exactly two characters.
 * Package-private lookups map a name string, or two bytes at an offset in a packet, to the
 * matching instance and return null when none matches. Equality and hash code depend only on the
 * name.
 */
package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.EnumerationBase;

/**
 * Class to represent SOPAS BLOB commands.
 */
public final class BlobCommand extends EnumerationBase {

	/** BLOB command "RE" */
	public static final BlobCommand RE = new BlobCommand("RE");
	/** BLOB command "WE" */
	public static final BlobCommand WE = new BlobCommand("WE");
	/** BLOB command "HB" */
	public static final BlobCommand HB = new BlobCommand("HB");
	/** BLOB command "UR" */
	public static final BlobCommand UR = new BlobCommand("UR");
	/** BLOB command "CU" */
	public static final BlobCommand CU = new BlobCommand("CU");

	private static final BlobCommand[] ALL_BLOB_COMMANDS =
			new BlobCommand[] {RE, WE, HB, UR, CU};

	/**
	 * fromBytes reads exactly two bytes per command, so a name of any other length could never
	 * match there.
	 */
	private BlobCommand(final String commandName) {
		super(commandName);
		Assert.evalAssertion(commandName.length() == 2);
	}

	static BlobCommand fromString(final String stringToParse) {
		// Searches from the last entry to the first; the names are distinct, so the order does not
		// change the result.
		for (int i = ALL_BLOB_COMMANDS.length - 1; i >= 0; --i) {
			if (ALL_BLOB_COMMANDS[i].getName().equals(stringToParse)) {
				return ALL_BLOB_COMMANDS[i];
			}
		}
		return null;
	}

	static BlobCommand fromBytes(final ByteBuffer byteBuffer, final int startIdx) {
		for (int i = ALL_BLOB_COMMANDS.length - 1; i >= 0; --i) {
			// Each byte is compared numerically with a character. For example, bytes 'W','E' at
			// startIdx give WE. The caller must ensure startIdx+1 lies inside the buffer;
			// BlobMachine checks the length first.
			if (ALL_BLOB_COMMANDS[i].getName().charAt(0) == byteBuffer.getByteAt(startIdx)
					&& ALL_BLOB_COMMANDS[i].getName().charAt(1)
					== byteBuffer.getByteAt(startIdx + 1)) {
				return ALL_BLOB_COMMANDS[i];
			}
		}
		return null;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		// Any two instances with the same name are equal, whichever instance was created.
		return o instanceof BlobCommand && getName().equals(((BlobCommand) o).getName());
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return getName().hashCode();
	}
}
