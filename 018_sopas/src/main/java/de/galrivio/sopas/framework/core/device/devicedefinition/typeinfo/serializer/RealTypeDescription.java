/*
 * Marks a number description as a real type; all its behaviour comes unchanged from
 * NumberTypeDescription.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IRealType;

final class RealTypeDescription extends NumberTypeDescription implements IRealType {

    RealTypeDescription(final NumberAttributes attributes) {
        super(attributes);
    }
    
}
