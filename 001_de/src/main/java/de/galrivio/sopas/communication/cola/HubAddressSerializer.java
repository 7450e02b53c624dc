/*
 * Converts hub addresses to and from their COLA wire form. The binary dialect writes the counter,
 * the sub-address count and each sub-address as single raw bytes between braces. The ASCII dialect
 * writes the same fields as two-digit hexadecimal words separated by spaces. Reading expects the
 * same field order, so serialize and deserializeHubAddress must change together.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;

/**
 * Helper for serializing and parsing hub addresses.
 * 
 */
final class HubAddressSerializer {

	private HubAddressSerializer() {
	}

	/**
	 * Serializes a hub address into the given buffer.
	 * 
	 * @param hubAddress
	 *            The address of the hub.
	 * @param dst
	 *            The destination buffer
	 * @param dialect
	 *            The COLA Dialect.
	 */
	static void serialize(final HubAddress hubAddress, ByteBuffer dst,
			CoLaDialect dialect) {

		// Each value is cast to a byte, so only its low 8 bits reach the buffer; a counter of 2
		// with sub-addresses {5, 7} yields '{', 2, 2, 5, 7, '}'.
		if (dialect == CoLaDialect.COLA_B) {
			dst.append((byte) '{');
			dst.append((byte) hubAddress.getHubCounter());
			dst.append((byte) hubAddress.getSubAddresses().length);
			for (int i = 0; i < hubAddress.getSubAddresses().length; i++) {
				dst.append((byte) hubAddress.getSubAddresses()[i]);
			}
			dst.append((byte) '}');
		} else if (dialect == CoLaDialect.COLA_A) {
			dst.append((byte) '{');
			dst.append((byte) ' ');
			appendColaANumber(dst, hubAddress.getHubCounter(), true);
			dst.append((byte) ' ');
			appendColaANumber(dst, hubAddress.getSubAddresses().length, true);
			for (int i = 0; i < hubAddress.getSubAddresses().length; i++) {
				dst.append((byte) ' ');
				appendColaANumber(dst, hubAddress.getSubAddresses()[i], true);
			}
			dst.append((byte) '}');
		} else {
			// Any dialect other than COLA_A and COLA_B is rejected by an assertion, and nothing is
			// written for it.
			Assert.evalAssertion(false);
		}
	}

	private static void appendColaANumber(ByteBuffer buf, int number,
			boolean useLeadingZeros) {
		// Only the low byte is encoded, one uppercase hex digit per nibble, where 48 is '0' and 55
		// + 10 is 'A'; for 0x2B the digits are 48 + 2 = '2' and 55 + 11 = 'B'.
		int l_upperDigit = (number & 240) >> 4;
		int l_lowerDigit = (number & 15);
		// All three calls in this class pass true, so every number is written two digits wide, for
		// example 5 becomes "05".
		if ((l_upperDigit != 0) || useLeadingZeros) {
			buf.append((byte) (((l_upperDigit < 10) ? 48 : 55) + l_upperDigit));
		}
		buf.append((byte) (((l_lowerDigit < 10) ? 48 : 55) + l_lowerDigit));
	}

	static HubAddress deserializeHubAddress(final CoLaDialect dialect,
			final ByteBuffer byteBuffer, int startAt) {
		Assert.evalAssertion(byteBuffer.getSize() > startAt);
		Assert.evalAssertion(byteBuffer.getByteAt(startAt) == '{');
		if (dialect == CoLaDialect.COLA_A) {
			// A space right after the brace, as serialize writes it, is skipped by moving to the
			// next word; without that space, parsing starts directly after the brace.
			int l_startIdx = ((byteBuffer.getByteAt(startAt + 1) == (byte) ' ') ? CoLaUtil.findNextWord(
					byteBuffer, startAt + 1) : startAt + 1);
			int l_hubCounter = CoLaUtil.parseColaAUnsigned(byteBuffer, l_startIdx);
			Assert.evalAssertion(l_hubCounter != -1, "invalid HubAddress");
			l_startIdx = CoLaUtil.findNextWord(byteBuffer, l_startIdx);
			Assert.evalAssertion(l_startIdx != -1, "invalid HubAddress");
			int l_numberOfTupels = CoLaUtil.parseColaAUnsigned(byteBuffer, l_startIdx);
			Assert.evalAssertion(l_numberOfTupels != -1, "invalid HubAddress");
			// The counter may not exceed the number of sub-addresses, and a zero counter with zero
			// entries returns the shared root address instead of a new instance.
			Assert.evalAssertion(l_hubCounter <= l_numberOfTupels, "invalid HubAddress");
			if ((l_hubCounter == 0) && (l_numberOfTupels == 0)) {
				return HubAddress.ROOT_ADDRESS;
			}
			int[] l_subAddresses = new int[l_numberOfTupels];
			for (int i = 0; i < l_numberOfTupels; i++) {
				l_startIdx = CoLaUtil.findNextWord(byteBuffer, l_startIdx);
				Assert.evalAssertion(l_startIdx != -1, "invalid HubAddress");
				l_subAddresses[i] = CoLaUtil.parseColaAUnsigned(byteBuffer, l_startIdx);
				Assert.evalAssertion(l_subAddresses[i] != -1, "invalid HubAddress");
			}
			return HubAddress.create(l_hubCounter, l_subAddresses);
		}
		// Any dialect other than COLA_A is read in the binary layout: the counter at startAt + 1,
		// the count at startAt + 2 and the entries from startAt + 3 on, one byte each; the closing
		// brace is not checked.
		int l_hubCounter = CoLaUtil.parseColaBUnsigned(byteBuffer, startAt + 1, 1);
		int l_numberOfTupels = CoLaUtil.parseColaBUnsigned(byteBuffer, startAt + 2, 1);
		int[] l_subAddresses = new int[l_numberOfTupels];
		for (int i = 0; i < l_numberOfTupels; i++) {
			l_subAddresses[i] = CoLaUtil.parseColaBUnsigned(byteBuffer, startAt + 3 + i, 1);
		}
		return HubAddress.create(l_hubCounter, l_subAddresses);
	}

}
