/*
 * Single-method contract mapping an input ByteBuffer to an output ByteBuffer.
 */
package de.galrivio.odseries;

import de.galrivio.sopas.utils.ByteBuffer;

public interface IStandardMethod
{
    ByteBuffer invoke(ByteBuffer in);
}
