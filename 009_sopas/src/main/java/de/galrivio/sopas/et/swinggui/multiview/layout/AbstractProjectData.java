package de.galrivio.sopas.et.swinggui.multiview.layout;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

/**
 * Implement the interface.
 */
public class AbstractProjectData implements IProjectData
{
//----------------------------------------------------------------------------
//	Member data and defines
//----------------------------------------------------------------------------
	/** Support the bean property manager */
	private final PropertyChangeSupport m_listeners = new PropertyChangeSupport(this);

    /** The project file name. */
    private File m_file;

    /** The project label; regularly a shortened form of the file name. */
    private String m_label;

    /** Flag that the project has been changed but not saved; true if modified; false otherwise */
    private boolean m_modified;

//----------------------------------------------------------------------------
//	Public
//----------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.layout.IProjectData#getFile()
     */
    public synchronized File getFile()
    {
        return m_file;
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.layout.IProjectData#setFile(java.io.File)
     */
    public synchronized void setFile(File file)
    {
        // FILE fires only on a real change. For example, null to null or a.txt to an equal a.txt
        // fires nothing, while null to a.txt, a.txt to null, or a.txt to b.txt fires with the old
        // and new value.
        if(   (m_file == null) && (file != null)
           || (m_file != null) && !m_file.equals(file))
        {
            File oldFileName = m_file;
            m_file = file;
            // Listeners run while this object's monitor is held. A listener on the same thread may
            // call the synchronized getters, since the lock is reentrant.
            m_listeners.firePropertyChange(FILE, oldFileName, m_file);
        }
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.et.swinggui.multiview.layout.IProjectData#getLabel()
     */
    public synchronized String getLabel()
    {
        return m_label;
    }

    /**
     * @param label the string for this property; may be null.
     */
    protected synchronized void setLabel(String label)
    {
        // Same change test as setFile: setting null over null or an equal string fires no LABEL
        // event.
        if(   (m_label == null) && (label != null)
           || (m_label != null) && !m_label.equals(label))
        {
            String oldLabel = m_label;
            m_label = label;
            m_listeners.firePropertyChange(LABEL, oldLabel, m_label);
        }
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.et.swinggui.multiview.layout.IProjectData#isModified()
     */
    public synchronized boolean isModified()
    {
        return m_modified;
    }

    /**
     * @param b true if modified; false if not.
     */
    protected synchronized void setModified(boolean b)
    {
        // MODIFIED fires only when the flag actually flips; the old and new values are passed
        // boxed as Boolean.
        if(m_modified != b)
        {
            boolean oldModified = m_modified;
            m_modified = b;
            m_listeners.firePropertyChange(MODIFIED, oldModified, b);
        }
    }

    /**
     * Fire a change in a property value.
     * @param propertyName the name of the property.
     * @param oldValue the old value.
     * @param newValue the new value.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
        // This is not synchronized and does not touch the stored fields. PropertyChangeSupport
        // drops the event when old and new are equal and non-null.
        m_listeners.firePropertyChange(propertyName, oldValue, newValue);
    }

//----------------------------------------------------------------------------
//	Implemented IProjectData
//----------------------------------------------------------------------------
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        m_listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        m_listeners.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        m_listeners.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * A listener added with a name only hears events for that property, for example LABEL.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        m_listeners.addPropertyChangeListener(propertyName, listener);
    }
}
