/*
 * Carries the serial number, product name, part number, owner and vendor of an asset as plain
 * strings, bound from JSON by Jackson through the annotated getters and setters. Unknown keys are
 * ignored, and a key missing from the JSON leaves its field null, so callers of the IAssetDetails
 * view must allow null for each value.
 */
package de.galrivio.sopas.one.cloudservices.provider.assethub.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.one.cloudservices.api.assethub.IAssetDetails;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetDetails implements IAssetDetails {

    /**
     * These fields carry no annotations of their own; their JSON names come from the accessor
     * annotations below.
     */
    private String m_serialNumber;
    private String m_productName;
    private String m_partNumber;
    private String m_owner;
    private String m_vendor;

    @JsonProperty("serialNumber")
    public String getSerialNumber() {
        return m_serialNumber;
    }

    @JsonProperty("serialNumber")
    public void setSerialNumber(String serialNumber) {
        this.m_serialNumber = serialNumber;
    }

    @JsonProperty("productName")
    public String getProductName() {
        return m_productName;
    }

    @JsonProperty("productName")
    public void setProductName(String productName) {
        this.m_productName = productName;
    }

    @JsonProperty("partNumber")
    public String getPartNumber() {
        return m_partNumber;
    }

    @JsonProperty("partNumber")
    public void setPartNumber(String partNumber) {
        this.m_partNumber = partNumber;
    }

    @JsonProperty("owner")
    public String getOwner() {
        return m_owner;
    }

    @JsonProperty("owner")
    public void setOwner(String owner) {
        this.m_owner = owner;
    }

    @JsonProperty("vendor")
    public String getVendor() {
        return m_vendor;
    }

    @JsonProperty("vendor")
    public void setVendor(String vendor) {
        this.m_vendor = vendor;
    }

}
