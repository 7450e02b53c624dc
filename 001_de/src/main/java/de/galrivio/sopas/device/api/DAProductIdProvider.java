/*
 * Builds and validates a device's product id. A ProductIdSubstitutor is set up with the device's
 * name, version and CoLa dialect and lists the substitutions for type id and instance id.
 * readValue fetches each value from the device or its device info. The name/value JSON text
 * becomes a legacy product id string, which ProductIdValidator checks. Read errors and library
 * failures are logged and give null instead of an exception.
 */
package de.galrivio.sopas.device.api;

import de.galrivio.sopas.device.apiimpl.productId.IProductIdUtilities;
import de.galrivio.sopas.device.apiimpl.productId.LegacyProductId;
import de.galrivio.sopas.device.apiimpl.productId.ProductIdSubstitution;
import de.galrivio.sopas.device.apiimpl.productId.ProductIdSubstitutor;
import de.galrivio.sopas.device.apiimpl.productId.ProductIdValidator;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Determines the product id of a device with the product id library: the library names the
 * values its type id and instance id are built from, they are read from the device, and the
 * library builds and validates the product id from them.
 */
public class DAProductIdProvider {

    private static final Logger LOG = Logger.getLogger(DAProductIdProvider.class.getName());

    /**
     * @param device the device, connected
     * @return the validated product id, null if it can't be determined (e.g. when the product id
     *         library is not available on this system or a value can't be read)
     */
    public DAProductId getProductId(final IDADevice device) {
        // Only AbstractDeviceImpl offers the context and connection used below. Any other
        // IDADevice, and null, gives null.
        if (!(device instanceof AbstractDeviceImpl)) {
            return null;
        }
        final AbstractDeviceImpl l_device = (AbstractDeviceImpl) device;
        final IDeviceInfo l_deviceInfo = l_device.getContext().getDeviceInfo();
        try {
            final ProductIdSubstitutor l_substitutor = new ProductIdSubstitutor();
            // The third argument is "CoLa2" or "CoLa", depending on the connection.
            l_substitutor.setDeviceParameter(l_deviceInfo.getDeviceIdent().getName(), l_deviceInfo.getDeviceIdent().getVersion(),
                    l_device.getConnection().isCola2Connection() ? "CoLa2" : "CoLa");
            // Type id and instance id values share one JSON object keyed by substitution name. If
            // both lists use the same name, the instance id read overwrites the first value.
            final JSONObject l_values = new JSONObject();
            for (ProductIdSubstitution l_substitution : l_substitutor.getSubstitutionsTypeId()) {
                l_values.put(l_substitution.getName(), readValue(device, l_deviceInfo, l_substitution));
            }
            for (ProductIdSubstitution l_substitution : l_substitutor.getSubstitutionListInstanceId()) {
                l_values.put(l_substitution.getName(), readValue(device, l_deviceInfo, l_substitution));
            }
            final LegacyProductId l_legacyProductId = l_substitutor.createLegacyProductId(l_values.toString());
            // Substitutor errors are only logged; the legacy string is still validated.
            if (l_legacyProductId.getErrorMessages().length > 0) {
                LOG.warning("Product id of " + l_deviceInfo.getDeviceIdent().getName() + ": "
                        + Arrays.toString(l_legacyProductId.getErrorMessages()));
            }
            // The validation uses legacy precision and marks the id as coming from the device,
            // since its values were read there.
            return new ProductIdValidator().validateProductId(l_legacyProductId.getLegacyProductIdStr(),
                    IProductIdUtilities.Precision.LEGACY_PID, DAProductIdSource.DEVICE);
        } catch (final DAException e) {
            LOG.log(Level.WARNING, "Can't read the product id values of the device", e);
        } catch (final RuntimeException | LinkageError e) {
            // LinkageError: the native product id library could not be loaded.
            LOG.log(Level.WARNING, "Can't determine the product id with the product id library", e);
        }
        return null;
    }

    /**
     * Reads the value a substitution names: a variable or the result of a method without
     * arguments (member path "item" or "item/child/..."), or a field of the device info
     * (SerialNumber, FirmwareVersion, Name, Version, LocationName).
     */
    private static String readValue(final IDADevice device, final IDeviceInfo deviceInfo, final ProductIdSubstitution substitution)
            throws DAException {
        // Only the first slash splits: "Ident/Name" gives item "Ident" and child "Name", "a/b/c"
        // gives child "b/c", and a path without a slash has no child.
        final String l_path = substitution.getMemberPath();
        final int l_slash = l_path.indexOf('/');
        final String l_item = (l_slash < 0) ? l_path : l_path.substring(0, l_slash);
        final String l_child = (l_slash < 0) ? null : l_path.substring(l_slash + 1);
        IDANode l_node;
        switch (substitution.getType()) {
        case Variable:
            // Reads the variable's current value from the device.
            l_node = device.getVariable(l_item).read();
            break;
        case Method:
            final IDAMethod l_method = device.getMethod(l_item);
            // Invoked with the default arguments from createArgs, so only methods that need no
            // input give usable values.
            l_node = l_method.invoke(l_method.createArgs());
            break;
        case Device_Info:
            // The whole path is compared, ignoring case, so "serialnumber" matches but a child
            // path never does. These values are returned without any node lookup.
            if ("SerialNumber".equalsIgnoreCase(l_path)) {
                return deviceInfo.getSerialNumber();
            } else if ("FirmwareVersion".equalsIgnoreCase(l_path)) {
                return deviceInfo.getFirmwareVersion();
            } else if ("Name".equalsIgnoreCase(l_path)) {
                return deviceInfo.getDeviceIdent().getName();
            } else if ("Version".equalsIgnoreCase(l_path)) {
                return deviceInfo.getDeviceIdent().getVersion();
            } else if ("LocationName".equalsIgnoreCase(l_path)) {
                return deviceInfo.getLocationName();
            }
            // An unmatched name goes up to getProductId, which logs it and returns null.
            throw new DAInvalidPathException("Unknown device info entry: " + l_path);
        default:
            throw new DAInvalidPathException("Unknown substitution type: " + substitution.getType());
        }
        if (l_child != null) {
            // getChild receives everything after the first slash.
            l_node = l_node.getChild(l_child);
        }
        // When getString throws DAInvalidTypeException the node's number is used instead, so an
        // integer 42 gives "42".
        try {
            return l_node.getString();
        } catch (final DAInvalidTypeException e) {
            return String.valueOf(l_node.getNumber());
        }
    }
}
