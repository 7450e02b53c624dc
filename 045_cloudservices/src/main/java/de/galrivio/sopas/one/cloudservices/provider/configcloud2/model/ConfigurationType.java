/*
 * Enum of configuration types whose JSON form is the wire string each constant holds. That string
 * can differ from the constant's name: BACKUP is written and read as "APP_BACKUP".
 */
package de.galrivio.sopas.one.cloudservices.provider.configcloud2.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import de.galrivio.sopas.one.cloudservices.api.configcloud2.IConfigurationType;

/**
 * Representation of possible Configuration Types.
 */
public enum ConfigurationType implements IConfigurationType {
    SOPAS("SOPAS"),
    BACKUP("APP_BACKUP"),
    CSV("CSV"),
    FSP("FSP");

    private final String m_value;

    ConfigurationType(final String type) {
        this.m_value = type;
    }

    /**
     * Jackson writes a constant as this string, e.g. BACKUP as "APP_BACKUP".
     */
    @JsonValue
    String getValue() {
        return m_value;
    }


    /**
     * Linear, case-sensitive search on the wire string. "APP_BACKUP" yields BACKUP, while
     * "BACKUP", "sopas" or null throw IllegalArgumentException.
     */
    @JsonCreator
    public static ConfigurationType fromValue(String value) {
        for (ConfigurationType t : ConfigurationType.values()) {
            if (t.m_value.equals(value)) {
                return t;
            }
        }

        throw new IllegalArgumentException("Unexpected value for ConfigurationType: " + value);
    }
}
