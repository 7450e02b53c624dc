/*
 * Converts between a MacAddress and a device node that must be a fixed-length array of exactly six
 * short elements. Both directions first run checkNode, which rejects any other node shape with
 * IllegalArgumentException. Writing stores each address byte in the child named by its index, and
 * reading copies the six array values into a byte buffer through the device API's default array
 * helper. Device exceptions met on the way are logged as severe and rethrown wrapped in
 * RuntimeException.
 */
package de.galrivio.sopas.idefix.ui.internal.converter;

import de.galrivio.sopas.device.api.DAArrayHelperFactory;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.converter.DFXNodeConverter;
import de.galrivio.sopas.one.fx.controls.macaddress.MacAddress;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MacAddressNodeConverter extends DFXNodeConverter<MacAddress> {

    private static final Logger LOG = Logger.getLogger(MacAddressNodeConverter.class.getName());

    private static final int NUMBER_OF_BYTES = 6;

    @Override
    public void writeIntoNode(final MacAddress value, final IDANode targetNode) {
        // Validation runs even for a null value, so a wrongly shaped node fails before anything is
        // written; a null node fails with NullPointerException from isArray.
        checkNode(targetNode);

        // A null address writes nothing and leaves the node's previous values in place.
        if (value != null) {
            int l_index = 0;
            for (final byte l_byte : value.getBytes()) {
                try {
                    // Masking with 0xFF turns the signed byte into its unsigned value before
                    // widening, so byte -1 is stored as 255; children are addressed by the names
                    // "0", "1" and so on.
                    targetNode.getChild(String.valueOf(l_index)).setNumber((short)(l_byte & 0xFF));
                } catch (DAInvalidTypeException | DAInvalidValueException | DAInvalidPathException e) {
                    LOG.log(Level.SEVERE, e.getMessage());
                    throw new RuntimeException(e);
                } finally {
                    l_index++;
                }
            }
        }
    }

    @Override
    public MacAddress extractFromNode(final IDANode sourceNode) {
        checkNode(sourceNode);
        
        try {
            // create new byte array to hold the node's values
            final byte[] l_bytes = new byte[NUMBER_OF_BYTES];

            // this gets the node's values into our array /l_bytes
            final IDAArrayHelper l_arrayHelper = DAArrayHelperFactory.getInstance().createDefaultArrayHelper();
            // The buffer size and the length enforced by checkNode are the same constant, so the
            // helper fills positions 0 to 5.
            l_arrayHelper.getArrayValue(sourceNode, l_bytes, 0, NUMBER_OF_BYTES);

            return MacAddress.fromBytes(l_bytes);
        } catch (DAInvalidTypeException e) {
            LOG.log(Level.SEVERE, e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Perform sanity checks on the node which is currently bound to this
     * converter.
     * 
     * @param node the node to check
     * @throws IllegalArgumentException if the node doesn't pass a check
     */
    private void checkNode(final IDANode node) {
        if (!node.isArray()) {
            throw new IllegalArgumentException("The given node is not an array.");
        }

        try {
            if (node.getArrayLength() != NUMBER_OF_BYTES) {
                throw new IllegalArgumentException("Expected number of elements is " + NUMBER_OF_BYTES + ", the given node has " + String.valueOf(node.getArrayLength()) + ".");
            }

            if (!node.getArrayAttributes().isFixedLength()) {
                throw new IllegalArgumentException("The given node is not a fixed length array.");
            }

            // Only child "0" is inspected, and its number must be boxed exactly as Short.
            if (node.getChild("0").getNumber().getClass() != Short.class) {
                throw new IllegalArgumentException("The array elements are of the wrong type. Expected array of shorts.");
            }
        } catch (final DAInvalidTypeException | DAInvalidPathException e) {
            // A node that cannot report its length or attributes, or has no child "0", gets the
            // same not-an-array message.
            throw new IllegalArgumentException("The given node is not an array.");
        }
    }

}
