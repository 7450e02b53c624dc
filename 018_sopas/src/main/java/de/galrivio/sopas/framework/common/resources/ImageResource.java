package de.galrivio.sopas.framework.common.resources;

/**
 * Resource reference.
 */
public class ImageResource {

    /** Name of resource bundle. */
    private String m_bundleName;

    /** Image path to or below resource bundle root. */
    private String m_imagePath;

    /**
     * @return bundleName
     */
    public String getBundleName() {
        // Null until setBundleName is called.
        return m_bundleName;
    }

    /**
     * BundleName setter.
     *
     *@param bundleName resource bundle name
     */
    public void setBundleName(String bundleName) {
        this.m_bundleName = bundleName;
    }

    /**
     * @return imagePath
     */
    public String getImagePath() {
        return m_imagePath;
    }

    /**
     * imagePath setter.
     *
     * @param imagePath path the image in or below resource bundle root
     */
    public void setImagePath(String imagePath) {
        this.m_imagePath = imagePath;
    }
}
