package de.galrivio.sopas.one.cloudservices.provider.assethub.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.one.cloudservices.api.assethub.ITree;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The available trees are split into owned and inherited lists.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Trees {

    @JsonProperty("owned")
    private List<Tree> m_owned;
    @JsonProperty("inherited")
    private List<Tree> m_inherited;

    @JsonProperty("owned")
    public List<Tree> getOwned() {
        return m_owned;
    }

    @JsonProperty("owned")
    public void setOwned(List<Tree> owned) {
        this.m_owned = owned;
    }

    @JsonProperty("inherited")
    public List<Tree> getInherited() {
        return m_inherited;
    }

    @JsonProperty("inherited")
    public void setInherited(List<Tree> inherited) {
        this.m_inherited = inherited;
    }

    /**
     * Returns owned trees first, then inherited trees, in a new list. If either list is null the
     * result is empty, even when the other list has entries.
     */
    public List<ITree> getAll() {
        if (m_owned != null && m_inherited != null) {
            return Stream.concat(m_owned.stream(), m_inherited.stream()).collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
    }

}
