/*
 * Base for integer number types whose default, minimum and maximum are stored as Byte. The
 * Builder's setters take a primitive byte, which autoboxes to Byte, and the getters cast back and
 * return the result as Number.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.INumberType;

import java.util.Map;

@SuppressWarnings("deprecation")
public abstract class ByteType extends IntegerNumberType implements INumberType {

    ByteType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public final Number getDefaultValue() {
        // A subclass default map must store these keys as Byte; an Integer such as a bare 0 would
        // make the cast throw ClassCastException.
        return (Byte) getProperties().get("DefaultValue");
    }

    @Override
    public final Number getMaxValue() {
        return (Byte) getProperties().get("MaxValue");
    }

    @Override
    public final Number getMinValue() {
        return (Byte) getProperties().get("MinValue");
    }

    public static abstract class Builder<P extends ByteType, B extends Builder<?, ?>> extends
            IntegerNumberType.Builder<ByteType, Builder<?, ?>> {

        Builder(Map<String, ? super Object> properties) {
            super(properties);
        }

        public final B defaultValue(byte value) {
            getProperties().put("DefaultValue", value);
            return (B) this;
        }

        public final B minValue(byte value) {
            getProperties().put("MinValue", value);
            return (B) this;
        }

        public final B maxValue(byte value) {
            getProperties().put("MaxValue", value);
            return (B) this;
        }
    }

}
