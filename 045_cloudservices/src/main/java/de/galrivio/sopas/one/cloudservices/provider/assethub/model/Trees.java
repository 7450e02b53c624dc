package de.galrivio.sopas.one.cloudservices.provider.assethub.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.one.cloudservices.api.assethub.ITree;

import java.util.ArrayList;
import java.util.List;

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
     * Returns owned trees first, then inherited trees, in a new list. A null list is treated as
     * empty, so the entries of the other list are still returned.
     */
    public List<ITree> getAll() {
        List<ITree> l_all = new ArrayList<>();
        if (m_owned != null) {
            l_all.addAll(m_owned);
        }
        if (m_inherited != null) {
            l_all.addAll(m_inherited);
        }
        return l_all;
    }

}
