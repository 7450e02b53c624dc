/*
 * Builds the JSON body for creating an asset. A builder collects the values, and build() copies
 * them into the private fields that Jackson serializes. The builder constructor requires the name
 * and type. Every other value is optional and stays null when its setter is not called. Because of
 * NON_EMPTY, null values and empty strings are left out of the JSON, so unset options do not
 * appear in the request.
 */
package de.galrivio.sopas.one.cloudservices.provider.assethub.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.one.cloudservices.api.assethub.IAssetType;

import java.util.Date;
import java.util.UUID;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class CreateAssetOptions {

    @JsonProperty("assetType")
    private int m_assetType;
    @JsonProperty("sourceType")
    private String m_sourceType;
    @JsonProperty("customName")
    private String m_name;
    @JsonProperty("vendor")
    private String m_vendor;
    /**
     * Written under the partNumber key, not typeId.
     */
    @JsonProperty("partNumber")
    private String m_typeId;
    /**
     * Written under the serialNumber key.
     */
    @JsonProperty("serialNumber")
    private String m_instanceId;
    @JsonProperty("parentUuid")
    private UUID m_parent;
    @JsonProperty("firmwareVersion")
    private String m_firmwareVersion;
    @JsonProperty("productName")
    private String m_productName;
    /**
     * Epoch milliseconds taken from the Date given to the builder. It is a Long so that it can
     * stay null and be omitted.
     */
    @JsonProperty("deploymentDate")
    private Long m_deploymentDate;

    private CreateAssetOptions(CreateAssetOptionsBuilder builder) {
        this.m_assetType = builder.m_assetType;
        this.m_sourceType = builder.m_sourceType;
        this.m_name = builder.m_name;
        this.m_vendor = builder.m_vendor;
        this.m_typeId = builder.m_typeId;
        this.m_instanceId = builder.m_instanceId;
        this.m_parent = builder.m_parent;
        this.m_firmwareVersion = builder.m_firmwareVersion;
        this.m_productName = builder.m_productName;
        this.m_deploymentDate = builder.m_deploymentDate;
    }

    public static class CreateAssetOptionsBuilder {

        private int m_assetType;
        private String m_sourceType;
        private String m_name;
        private String m_vendor;
        private String m_typeId;
        private String m_instanceId;
        private UUID m_parent;
        private String m_firmwareVersion;
        private String m_productName;
        private Long m_deploymentDate;

        /**
         * Stores the type as its integer code from asInt, so AssetType.DEVICE becomes 2. The type
         * must not be null, since asInt is called on it at once.
         */
        public CreateAssetOptionsBuilder(String name, IAssetType type) {
            this.m_assetType = type.asInt();
            this.m_name = name;
        }

        public CreateAssetOptionsBuilder setSourceType(String sourceType) {
            this.m_sourceType = sourceType;
            return this;
        }

        public CreateAssetOptionsBuilder setVendor(String vendor) {
            this.m_vendor = vendor;
            return this;
        }

        public CreateAssetOptionsBuilder setTypeId(String id) {
            this.m_typeId = id;
            return this;
        }

        public CreateAssetOptionsBuilder setInstanceId(String id) {
            this.m_instanceId = id;
            return this;
        }

        public CreateAssetOptionsBuilder setParent(UUID parent) {
            this.m_parent = parent;
            return this;
        }

        public CreateAssetOptionsBuilder setFirmwareVersion(String version) {
            this.m_firmwareVersion = version;
            return this;
        }

        public CreateAssetOptionsBuilder setProductName(String productName) {
            this.m_productName = productName;
            return this;
        }

        /**
         * A null date is ignored and leaves any earlier value in place, so passing null cannot
         * clear a date set before.
         */
        public CreateAssetOptionsBuilder setDeploymentDate(Date date) {
            if (null != date) {
                this.m_deploymentDate = date.getTime();
            }
            return this;
        }

        public CreateAssetOptions build() {
            return new CreateAssetOptions(this);
        }
    }

}
