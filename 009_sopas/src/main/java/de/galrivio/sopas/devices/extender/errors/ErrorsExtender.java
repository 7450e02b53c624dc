/*
 * Translates device error numbers into display text. initialize parses the XML resource named by
 * the package's "device.errors" property into an ErrorContext. resolveErrorNumber looks the number
 * up there and falls back to a generic message built from the number in hex when there is no
 * context or no mapping. A missing property, a missing resource, a parse or read failure, or an
 * empty context each leave the context null, so every number then takes the fallback.
 */
package de.galrivio.sopas.devices.extender.errors;

import de.galrivio.sopas.devices.extender.errors.xml.ErrorContext;
import de.galrivio.sopas.devices.extender.errors.xml.ErrorHandler;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.repository.extender.IExtender;
import de.galrivio.sopas.framework.common.resources.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The device extender, that implements the IErrorResolver interface.
 * The error mappings are read from the device package.
 *
 */
public class ErrorsExtender implements IExtender, IErrorResolver {

    private static final Logger LOG = Logger.getLogger(ErrorsExtender.class.getName());

    private ErrorContext m_context;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(IPackageEntity packageEntity) {
        m_context = createErrorContext(packageEntity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void terminate() {
        m_context = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String resolveErrorNumber(int errorNumber) {

        String l_result = null;

        if (m_context != null) {
            // The context masks the number before the lookup, so several raw codes can share one
            // mapping.
            l_result = m_context.getErrorMapping(errorNumber);
        }

        if (l_result == null) {
            // Example: 255 becomes "ff"; a negative number such as -1 gives its two's-complement
            // form "ffffffff".
            String l_hexNumber = Integer.toHexString(errorNumber);
            l_result = Resources.getMessage("NAPI_USER_DEFINED_STATUS_1", l_hexNumber); //$NON-NLS-1$
        }

        return l_result;
    }

    protected static ErrorContext createErrorContext(IPackageEntity packageEntity) {

        String l_resourceName = packageEntity.getProperty(PROP_ERROR_MAPPING);

        // Without a configured resource name there is nothing to parse, and no error is logged.
        if (l_resourceName == null || l_resourceName.length() <= 0) {
            return null;
        }

        try {
            InputStream l_input = packageEntity.getResourceAsStream(l_resourceName);

            if (l_input == null) {
                LOG.log(Level.SEVERE, "Resource {0} not found.", new Object[] {l_resourceName}); //$NON-NLS-1$
                return null;

            } else {
                try {
                    ErrorHandler handler = new ErrorHandler();
                    ErrorContext l_context = new ErrorContext();
                    handler.parse(l_input, l_context);

                    // A context counts as empty only when its mask was set to 0 and no mapping was
                    // read. Returning null then makes every lookup use the fallback.
                    if (l_context.isEmpty()) {
                        return null;
                    } else {
                        return l_context;
                    }

                } finally {
                    // Closes the stream after a parse failure as well. If close itself fails, the
                    // IOException branch below logs it and the method returns null even after a
                    // successful parse.
                    l_input.close();
                }
            }

        } catch (XmlPullParserException e) {
            LOG.log(Level.SEVERE, "Error parsing NapiErrors", e); //$NON-NLS-1$

        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error reading NapiErrors", e); //$NON-NLS-1$
        }

        return null;

    }
}
