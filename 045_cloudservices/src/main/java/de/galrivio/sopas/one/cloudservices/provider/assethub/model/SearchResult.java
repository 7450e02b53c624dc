/*
 * Holds the assets listed under the items key of a search response. The no-argument constructor
 * starts with an empty list, so a response without items gives an empty result instead of null.
 */
package de.galrivio.sopas.one.cloudservices.provider.assethub.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResult {

    @JsonProperty("items")
    private List<Asset> m_assets;

    public SearchResult() {
        m_assets = new ArrayList<>();
    }

    public SearchResult(List<Asset> results) {
        this.m_assets = results;
    }

    public List<Asset> getResult() {
        return m_assets;
    }

}
