/*
 * Boolean type that carries a name, given to the builder constructor, and reports a fixed width of
 * 1 through getWidth(). Its starting map comes from BoolType's defaults, so the default value is
 * false unless defaultValue() is called.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IBoolXType;

import java.util.Map;

@SuppressWarnings("deprecation")
public final class BoolXType extends BoolType implements IBoolXType {

    public static final class Builder extends BoolType.Builder<BoolXType, Builder> {

        public Builder(String name) {
            super(BoolXType.createDefaultProperties());
            getProperties().put("Name", name);
        }

        @Override
        public BoolXType build() {
            return new BoolXType(getProperties());
        }
    }

    private static final int WIDTH = 1;

    private BoolXType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public String getName() {
        return (String) getProperties().get("Name");
    }

}
