package de.galrivio.sopas.framework.common.resources;

/**
 * The bean representation format of a "textResource"-resource.
 */
public class TextResource {
    /**
     * Plain holder for a bundle name; the setter stores any value without checks.
     */
    private String m_bundleName;
    
    public String getBundleName() {
        return m_bundleName;
    }
    
    public void setBundleName(String bundleName) {
        m_bundleName = bundleName;
    }
}
