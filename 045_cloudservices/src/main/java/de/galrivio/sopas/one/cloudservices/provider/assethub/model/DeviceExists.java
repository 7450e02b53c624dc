/*
 * Wraps the single exists flag of a JSON response. Jackson binds it through the annotated exists()
 * and set() methods. The no-argument constructor starts the flag at false, so a missing key reads
 * as false.
 */
package de.galrivio.sopas.one.cloudservices.provider.assethub.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceExists {

    private boolean m_exists;

    public DeviceExists(boolean exists) {
        this.m_exists = exists;
    }

    public DeviceExists() {
        this(false);
    }

    @JsonProperty("exists")
    public boolean exists() {
        return m_exists;
    }

    @JsonProperty("exists")
    public void set(boolean exists) {
        this.m_exists = exists;
    }

}
