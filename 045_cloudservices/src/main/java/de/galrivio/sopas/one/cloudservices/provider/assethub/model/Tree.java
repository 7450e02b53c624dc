/*
 * Represents one asset tree root as read from JSON: its uuid, type, sequence number, name and
 * direct children. The type is bound as AssetType, so Jackson reads it through
 * AssetType.parseObject from either a string or an integer code, while getType exposes it only as
 * IAssetType. Children are stored as concrete Asset objects and handed out through getChildren as
 * IAsset.
 */
package de.galrivio.sopas.one.cloudservices.provider.assethub.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.one.cloudservices.api.assethub.IAsset;
import de.galrivio.sopas.one.cloudservices.api.assethub.IAssetType;
import de.galrivio.sopas.one.cloudservices.api.assethub.ITree;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tree implements ITree {

    @JsonProperty("uuid")
    private UUID m_uuid;
    @JsonProperty("type")
    private AssetType m_type;
    @JsonProperty("sequenceNumber")
    private int m_sequenceNumber;
    @JsonProperty("name")
    private String m_name;
    /**
     * Stays null when the JSON has no children key; getChildren turns that into an empty list.
     */
    @JsonProperty("children")
    private List<Asset> m_children;

    @Override
    @JsonProperty("uuid")
    public UUID getUuid() {
        return m_uuid;
    }

    @JsonProperty("uuid")
    public void setUuuid(UUID uuid) {
        this.m_uuid = uuid;
    }

    /**
     * Returns null when the JSON had no type.
     */
    public IAssetType getType() {
        return m_type;
    }

    @JsonProperty("type")
    public void setType(AssetType type) {
        this.m_type = type;
    }

    @JsonProperty("sequenceNumber")
    public int getSequenceNumber() {
        return m_sequenceNumber;
    }

    @JsonProperty("sequenceNumber")
    public void setSequenceNumber(int sequenceNumber) {
        this.m_sequenceNumber = sequenceNumber;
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
     * Returns a new list that is only widened to IAsset. If no children were set, an empty
     * list is returned.
     */
    @Override
    public List<IAsset> getChildren() {
        if (m_children == null) {
            return new ArrayList<>();
        }
        return m_children.stream().map(a -> (IAsset) a).collect(Collectors.toList());
    }

    public void setChildren(List<Asset> children) {
        this.m_children = children;
    }

}
