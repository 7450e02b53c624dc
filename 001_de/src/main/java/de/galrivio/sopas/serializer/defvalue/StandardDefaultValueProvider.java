package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.serializer.nodes.IDefaultValueProvider;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

/**
 * The standard implementation of the default value provider: uses a
 * default value builder with advanced string defaults enabled.
 */
public class StandardDefaultValueProvider implements IDefaultValueProvider {

    public String createProcessedDefaultValue(final ITypeElement type) throws DAInvalidTypeException {
        try {
            // A new builder per call keeps the per-run flag state separate. Advanced string syntax
            // is on.
            final DefaultValueBuilder l_builder = new DefaultValueBuilder(true);
            return l_builder.buildDefVal(type);
        } catch (final ParseException e) {
            // Callers see only DAInvalidTypeException, with the ParseException attached as the
            // cause.
            throw new DAInvalidTypeException("Error obtaining default value from type.", e);
        }
    }
}
