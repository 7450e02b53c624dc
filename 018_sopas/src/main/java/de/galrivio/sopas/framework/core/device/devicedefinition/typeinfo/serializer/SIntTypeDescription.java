/*
 * Marks an integer number description as signed; it adds nothing to IntegerNumberTypeDescription.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.ISIntType;

final class SIntTypeDescription extends IntegerNumberTypeDescription implements ISIntType {

    SIntTypeDescription(final IntegerNumberAttributes attributes) {
        super(attributes);
    }

}
