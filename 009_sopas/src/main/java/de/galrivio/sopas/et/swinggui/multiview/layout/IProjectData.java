package de.galrivio.sopas.et.swinggui.multiview.layout;

import java.beans.PropertyChangeListener;
import java.io.File;

/**
 * Subset of the IProject interface necessary for handling the
 * management of projects (i.e. loading, saving, creating, etc).
 */
public interface IProjectData extends de.galrivio.sopas.framework.frontend.layout.IProjectData
{
    /** Constant for FILE property */
    public static final String FILE = "File";

    /** Constant for LABEL property */
    public static final String LABEL = "Label";

    /** Constant for MODIFIED property */
    public static final String MODIFIED = "Modified";

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.layout.IProjectData#getFile()
     */
    public File getFile();

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.layout.IProjectData#setFile(java.io.File)
     */
    public void setFile(File file);

    /**
     * Changes are announced under the LABEL property name.
     */
    public String getLabel();

    /**
     * Changes are announced under the MODIFIED property name, with Boolean values.
     */
    public boolean isModified();

    /**
     * Added listeners hear FILE, LABEL and MODIFIED changes.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * propertyName should be FILE, LABEL or MODIFIED to match the events fired.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
