/*
 * Holds one asset as read from JSON by Jackson, with each value bound under its JSON key through
 * both the field and its accessor annotations. The type can arrive either as a nested type value
 * or as a numeric typeId, and the name as name or customName. getAssetType and getAssetName pick
 * between these pairs, so callers of the IAsset view get a single answer. Details are kept as an
 * AssetDetails object and exposed both directly and through the IAssetDetails view.
 */
package de.galrivio.sopas.one.cloudservices.provider.assethub.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.one.cloudservices.api.assethub.IAsset;
import de.galrivio.sopas.one.cloudservices.api.assethub.IAssetDetails;
import de.galrivio.sopas.one.cloudservices.api.assethub.IAssetType;

import java.util.UUID;

/**
 * Keys in the response that have no matching property are skipped instead of failing
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Asset implements IAsset {

    @JsonProperty("uuid")
    private UUID m_uuid;
    /**
     * Stays 0 when the JSON has no typeId, and getAssetType treats that as no numeric type.
     */
    @JsonProperty("typeId")
    private int m_typeId;
    @JsonProperty("customName")
    private String m_customName;
    @JsonProperty("description")
    private String m_description;
    @JsonProperty("sequenceNumber")
    private int m_sequenceNumber;
    @JsonProperty("rootUuid")
    private UUID m_rootUuid;
    @JsonProperty("parentUuid")
    private UUID m_parentUuid;
    @JsonProperty("name")
    private String m_name;
    @JsonProperty("details")
    private AssetDetails m_details;
    @JsonProperty("type")
    private AssetType m_type;

    @JsonProperty("customName")
    public String getCustomName() {
        return m_customName;
    }

    @JsonProperty("customName")
    public void setCustomName(String customName) {
        this.m_customName = customName;
    }

    @JsonProperty("description")
    public String getDescription() {
        return m_description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.m_description = description;
    }

    @JsonProperty("parentUuid")
    public UUID getParentUuid() {
        return m_parentUuid;
    }

    @JsonProperty("parentUuid")
    public void setParentUuid(UUID parentUuid) {
        this.m_parentUuid = parentUuid;
    }

    @JsonProperty("details")
    public AssetDetails getDetails() {
        return m_details;
    }

    @JsonProperty("details")
    public void setDetails(AssetDetails details) {
        this.m_details = details;
    }

    @Override
    @JsonProperty("uuid")
    public UUID getUuid() {
        return m_uuid;
    }

    @JsonProperty("uuid")
    public void setUuid(UUID uuid) {
        this.m_uuid = uuid;
    }

    @JsonProperty("type")
    public AssetType getType() {
        return m_type;
    }

    @JsonProperty("type")
    public void setType(AssetType type) {
        this.m_type = type;
    }

    @JsonProperty("typeId")
    public int getTypeId() {
        return m_typeId;
    }

    @JsonProperty("typeId")
    public void setTypeId(int typeId) {
        this.m_typeId = typeId;
    }

    @JsonProperty("sequenceNumber")
    public int getSequenceNumber() {
        return m_sequenceNumber;
    }

    @JsonProperty("sequenceNumber")
    public void setSequenceNumber(int sequenceNumber) {
        this.m_sequenceNumber = sequenceNumber;
    }

    @JsonProperty("rootUuid")
    public UUID getRootUuid() {
        return m_rootUuid;
    }

    @JsonProperty("rootUuid")
    public void setRootUuid(UUID rootUuid) {
        this.m_rootUuid = rootUuid;
    }

    @JsonProperty("name")
    public String getName() {
        return m_name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.m_name = name;
    }

    /**
     * Prefers the deserialized type object. Otherwise typeId is used as a 1-based position in
     * AssetType, so typeId 2 gives DEVICE and 11 gives MACHINE. With neither set (type null,
     * typeId 0 or below) it returns null. A typeId above the number of constants makes fromValue
     * throw IllegalArgumentException.
     */
    public IAssetType getAssetType() {
        if (null != m_type) {
            return m_type;
        } else if (m_typeId > 0) {
            return AssetType.fromValue(m_typeId);
        }
        return null;
    }

    public IAssetDetails getAssetDetails() {
        return m_details;
    }

    /**
     * Writes the same field as setDetails, so the last call of either wins.
     */
    public void setAssetDetails(AssetDetails details) {
        m_details = details;
    }

    /**
     * Falls back to customName when name is null or empty. For example, name "" with customName
     * "Press 1" returns "Press 1". The result is null only when name is null or empty and
     * customName is also null.
     */
    public String getAssetName() {
        if (m_name != null && !m_name.isEmpty()) {
            return m_name;
        } else {
            return m_customName;
        }
    }

}
