/*
 * Jackson bean for the configuration JSON the service returns when metadata is posted. Unknown
 * JSON properties are ignored, so extra fields in a response do not fail deserialization. Each
 * property is bound through the same JSON name on its field and on its getter and setter.
 */
package de.galrivio.sopas.one.cloudservices.provider.configcloud2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.one.cloudservices.api.configcloud2.IConfiguration;
import de.galrivio.sopas.one.cloudservices.api.configcloud2.IConfigurationType;

import java.util.UUID;

/**
 * Implementation of IConfiguration for reception from REST interface
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Configuration implements IConfiguration {

    @JsonProperty("uuid")
    UUID m_uuid;

    @JsonProperty("name")
    String m_name;

    @JsonProperty("configId")
    String m_configId;

    @JsonProperty("creatorId")
    String m_creatorId;

    /**
     * Read through ConfigurationType.fromValue, so a type string not listed there makes
     * deserialization of the whole object fail.
     */
    @JsonProperty("type")
    ConfigurationType m_type;

    @JsonProperty("uuid")
    public UUID getUuid() {
        return m_uuid;
    }

    @JsonProperty("uuid")
    public void setUuid(final UUID uuid) {
        m_uuid = uuid;
    }

    @JsonProperty("name")
    public String getName() {
        return m_name;
    }

    @JsonProperty("name")
    public void setName(final String name) {
        m_name = name;
    }

    @JsonProperty("configId")
    public String getConfigId() {
        return m_configId;
    }

    @JsonProperty("configId")
    public void setConfigId(final String configId) {
        m_configId = configId;
    }

    @JsonProperty("creatorId")
    public String getCreatorId() {
        return m_creatorId;
    }

    @JsonProperty("creatorId")
    public void setCreatorId(final String creatorId) {
        m_creatorId = creatorId;
    }

    @JsonProperty("type")
    public ConfigurationType getType() {
        return m_type;
    }

    @JsonProperty("type")
    public void setType(final ConfigurationType type) {
        m_type = type;
    }

    /**
     * Returns the same value as getType, typed as the interface for callers of IConfiguration.
     */
    @Override
    public IConfigurationType getConfigurationType() {
        return m_type;
    }
}
