/*
 * Request body for attaching an uploaded file to an asset, serialized by the provider into JSON
 * and POSTed to the config service. The outer object holds the asset UUID and a nested
 * Configuration, which holds the name and a ConfigUpload with the file's URL and name. The JSON
 * names come from the @JsonProperty annotations, present on both the fields and their accessors.
 */
package de.galrivio.sopas.one.cloudservices.provider.configcloud2.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URL;
import java.util.UUID;

/**
 * Representation of configuration metadata to upload to ConfigCloud.
 */
public class ConfigurationMetadataOptions {

    /**
     * Holds the UUID of the asset being attached to and is written as "assetUuid", not as a
     * configuration id.
     */
    @JsonProperty("assetUuid")
    UUID m_uuid;

    @JsonProperty("configuration")
    Configuration m_config;

    @JsonProperty("assetUuid")
    public UUID getUUID() {
        return m_uuid;
    }

    @JsonProperty("assetUuid")
    public void setUUID(final UUID uuid) {
        m_uuid = uuid;
    }

    @JsonProperty("configuration")
    public Configuration getConfiguration() {
        return m_config;
    }

    @JsonProperty("configuration")
    public void setConfiguration(final Configuration config) {
        m_config = config;
    }

    /**
     * Separate from model.Configuration despite the shared simple name, so code using both must
     * qualify it, as in ConfigurationMetadataOptions.Configuration.
     */
    public static class Configuration {

        @JsonProperty("name")
        String m_name;

        @JsonProperty("configUpload")
        ConfigUpload m_configUpload;

        @JsonProperty("name")
        public String getName() {
            return m_name;
        }

        @JsonProperty("name")
        public void setName(final String name) {
            m_name = name;
        }

        @JsonProperty("configUpload")
        public ConfigUpload getConfigUpload() {
            return m_configUpload;
        }

        @JsonProperty("configUpload")
        public void setConfigUpload(final ConfigUpload upload) {
            m_configUpload = upload;
        }
    }

    public static class ConfigUpload {

        /**
         * Jackson writes the URL in its string form.
         */
        @JsonProperty("url")
        URL m_url;

        @JsonProperty("fileName")
        String m_fileName;

        @JsonProperty("url")
        public URL getUrl() {
            return m_url;
        }

        @JsonProperty("url")
        public void setUrl(final URL url) {
            m_url = url;
        }

        @JsonProperty("fileName")
        public String getFileName() {
            return m_fileName;
        }

        @JsonProperty("fileName")
        public void setFileName(final String fileName) {
            m_fileName = fileName;
        }
    }

}
