/*
 * Moves raw bytes between array-of-byte nodes and buffers, streams and other nodes by working
 * directly on each node's backing byte array. Each public method first unwraps its node arguments
 * through resolveDelegate, then sizes the destination node and copies bytes into its values array.
 * The array is fetched again after each resize, because a resize can put a new array in its place.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public final class ArrayOfByteNodeHelper {
    /**
     * Concatenates the sources in list order, so sources of lengths 3 and 2 give a destination of
     * length 5 with the second source copied from index 3; an empty list leaves the destination at
     * length 0.
     */
    public void merge(final IDANode dst, final List<IDANode> srcNodes)
    throws DAInvalidTypeException {
        final ArrayOfByteNode l_dst = resolveDelegate(dst);
        int l_size = 0;
        for (final IDANode l_src : srcNodes) {
            // Unlike the other methods, sources are not unwrapped here, so a delegator wrapping an
            // array of bytes is rejected.
            if (l_src instanceof ArrayOfByteNode) {
                l_size += l_src.getArrayLength();
            } else {
                throw new IllegalArgumentException(
                        "Source nodes must be of type ArrayOfByteNode");
            }
        }
        // initial fill with the default value
        l_dst.setArrayLength0(l_size);
        int l_pos = 0;
        for (final IDANode l_src : srcNodes) {
            final ArrayOfByteNode l_srcNode = (ArrayOfByteNode) l_src;
            final int l_length = l_srcNode.getArrayLength();
            System.arraycopy(l_srcNode.getValues(), 0, l_dst.getValues(), l_pos,
                    l_length);
            l_pos += l_length;
        }
    }

    /**
     * Copies size bytes starting at offset in the source; offset plus size must not exceed the
     * source length, or System.arraycopy throws IndexOutOfBoundsException.
     */
    public void split(final IDANode src, final int offset, final int size,
            final IDANode dst) throws DAInvalidValueException,
            DAInvalidTypeException {
        final ArrayOfByteNode l_src = resolveDelegate(src);
        final ArrayOfByteNode l_dst = resolveDelegate(dst);
        l_dst.setArrayLength(size);
        System.arraycopy(l_src.getValues(), offset, l_dst.getValues(), 0, size);
    }

    public void copyToNode(final ByteBuffer buffer, final IDANode dst)
    throws DAInvalidValueException, DAInvalidTypeException {
        final ArrayOfByteNode l_dst = resolveDelegate(dst);
        l_dst.setArrayLength(buffer.getSize());
        final byte[] l_internalData = new byte[buffer.getSize()];
        buffer.copyInto(l_internalData, 0, 0, buffer.getSize());
        System.arraycopy(l_internalData, 0, l_dst.getValues(), 0, l_internalData.length);
    }

    /**
     * The stream must not supply more than length bytes, because each chunk is copied straight
     * into the array sized to length.
     */
    public void readFromStream(final InputStream in, final int length,
            final IDANode dst) throws DAException, IOException {
        final ArrayOfByteNode l_dst = resolveDelegate(dst);
        l_dst.setArrayLength(length);
        int l_pos = 0;
        int l_bytesRead = -1;
        final byte[] l_buf = new byte[0x4000];
        // The loop ends when read returns -1 for end of stream, or when it returns 0.
        while (l_bytesRead != 0) {
            l_bytesRead = in.read(l_buf);
            // end of stream reached
            if (l_bytesRead < 0) {
                break;
            }
            if (l_bytesRead > 0) {
                System.arraycopy(l_buf, 0, l_dst.getValues(), l_pos, l_bytesRead);
                l_pos += l_bytesRead;
            }
        }
    }

    public void writeToStream(final IDANode src, final OutputStream out)
    throws IOException {
        final ArrayOfByteNode l_src = resolveDelegate(src);
        out.write(l_src.getValues());
    }

    /**
     * ByteArrayInputStream reads the node's current array without copying it.
     */
    public InputStream createInputStream(final IDANode src) {
        final ArrayOfByteNode l_value = resolveDelegate(src);
        return new ByteArrayInputStream(l_value.getValues());
    }

    /**
     * Nothing reaches the node until the stream is closed.
     */
    public OutputStream createOutputStream(final IDAVariable var,
            final IDANode dst) {
        final ArrayOfByteNode l_dst = resolveDelegate(dst);
        final ByteArrayOutputStream l_out = new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                // On close the buffered bytes replace the node's contents, the node is resized to
                // their count, and the node is written through var.
                super.close();
                final byte[] l_data = toByteArray();
                try {
                    l_dst.setArrayLength(l_data.length);
                    System.arraycopy(l_data, 0, l_dst.getValues(), 0, l_data.length);
                    var.write(dst);
                } catch (final DAException e) {
                    // Wrapped because close may only throw IOException.
                    throw new IOException(e);
                }
            }
        };
        return l_out;
    }

    /**
     * Accepts the node itself or a delegator whose delegate is an array of bytes; anything else is
     * rejected.
     */
    private ArrayOfByteNode resolveDelegate(final IDANode node) {
        if (node instanceof ArrayOfByteNode) {
            return (ArrayOfByteNode) node;
        } else if (node instanceof IDelegator
                && ((IDelegator) node).getDelegate() instanceof ArrayOfByteNode) {
            return (ArrayOfByteNode) ((IDelegator) node).getDelegate();
        } else {
            throw new IllegalArgumentException(
                    "Destination node must be of type ArrayOfByteNode");
        }
    }
}
