/*
 * Lists the asset kinds and converts between three forms: the enum constant, its JSON string and a
 * 1-based integer code. Jackson writes a constant as its string through the @JsonValue getter. It
 * reads a constant through parseObject, which accepts either a string or an integer.
 */
package de.galrivio.sopas.one.cloudservices.provider.assethub.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import de.galrivio.sopas.one.cloudservices.api.assethub.IAssetType;

public enum AssetType implements IAssetType {

    LINE("LINE"),
    DEVICE("DEVICE"),
    BUILDING("BUILDING"),
    LOCATION("LOCATION"),
    COMPANY("COMPANY"),
    MACHINE_SYSTEM("MACHINE_SYSTEM"),
    SHIP("SHIP"),
    FACTORY("FACTORY"),
    DEMO_TREE("DEMO_TREE"),
    TREE_GROUP("TREE_GROUP"),
    MACHINE("MACHINE");

    private String m_value;

    AssetType(String value) {
        this.m_value = value;
    }

    @JsonValue
    String getValue() {
        return m_value;
    }

    /**
     * Yields the position plus one, so LINE is 1 and MACHINE is 11. Reordering or inserting
     * constants changes the codes of every constant after that point.
     */
    @Override
    public int asInt() {
        return ordinal() + 1;
    }

    @JsonCreator
    public static AssetType parseObject(Object obj) {
        if (obj instanceof String) {
            return fromValue((String) obj);
        } else if (obj instanceof Integer) {
            return fromValue((Integer) obj);
        }
        throw new IllegalArgumentException("Can't parse Object to AssetType: " + obj.getClass().toString());
    }

    /**
     * The match is exact and case-sensitive, so "device" throws rather than returning DEVICE.
     */
    public static AssetType fromValue(String value) {
        for (AssetType t : AssetType.values()) {
            if (t.m_value.equals(value)) {
                return t;
            }
        }
        throw new IllegalArgumentException("Unexpected value for AssetType: " + value);
    }

    public static AssetType fromValue(int value) {
        for (AssetType t : AssetType.values()) {
            if ((t.ordinal() + 1) == value) {
                return t;
            }
        }
        throw new IllegalArgumentException("Unexpected ordinal for AssetType: " + (value - 1));
    }

}
