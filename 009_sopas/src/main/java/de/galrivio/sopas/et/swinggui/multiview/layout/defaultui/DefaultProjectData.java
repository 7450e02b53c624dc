package de.galrivio.sopas.et.swinggui.multiview.layout.defaultui;

import de.galrivio.sopas.et.swinggui.multiview.core.ICoreListener;
import de.galrivio.sopas.et.swinggui.multiview.core.IETCore;
import de.galrivio.sopas.et.swinggui.multiview.core.IProject;
import de.galrivio.sopas.et.swinggui.multiview.layout.AbstractProjectData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

/**
 * Mirrors the file, label and modified state of the core's current project as bean properties, and
 * follows the core as the project is replaced.
 */
public class DefaultProjectData extends AbstractProjectData
{
    /** The core wrapped by this handler. */
    private IETCore m_core;

    private IProject m_project;

    /** Adaptor for changes in the core */
    private final CoreAdapter m_coreAdapter = new CoreAdapter();

    /** Adaptor for changes in the project */
    private final ProjectAdapter m_projectAdapter = new ProjectAdapter();

    /**
     * Initialize this object.
     * @param core used to access the current project.
     */
    void initialize(IETCore core)
    {
        // It may be that this is being recycled; be safe.
        terminate();

        m_coreAdapter.initialize(core);
        m_core = core;
        m_core.addCoreListener(m_coreAdapter);
    }

    /**
     * Terminate changes keyed to the core.
     */
    void terminate()
    {
        // This does nothing before initialize or after an earlier terminate, so repeated calls do
        // no harm.
        if(m_core != null)
        {
            m_core.removeCoreListener(m_coreAdapter);
            m_coreAdapter.terminate();  // Remove adaptor link to core.
            m_core = null;
        }
    }

    /**
     * Initialize the properties associated with the project.
     * @param project the new project; may be null.
     */
    void setProject(IProject project)
    {
        // Clear data (back to startup state)
        if(m_project != null)
        {
            m_project.removePropertyChangeListener(m_projectAdapter);
            // m_project is cleared before setFile(null), so the overriding setFile does not write
            // a null file name into the old project.
            m_project = null;

            // Clear properties associated with a project.
            setModified(false);
            // Each property that held a value fires its change here, for example MODIFIED going
            // from true to false.
            setLabel(null);
            setFile(null);
        }

        // Take over the new project.
        if(project != null)
        {
            m_project = project;
            // The listener is attached before the values are read, so a change made after
            // attaching still arrives as an event.
            m_project.addPropertyChangeListener(m_projectAdapter);

            // Initialize properties with the data found in the project.
            setModified(m_project.isModified());
            // FILE is not read from the project here. It changes only through setFile or a
            // "project.file.name" event.
            setLabel(m_project.getLabel());
        }
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.et.swinggui.multiview.layout.AbstractProjectData#setFile(java.io.File)
     */
    public synchronized void setFile(File file)
    {
        // super fires FILE only on a change, but the project below is given the name on every
        // call, even an unchanged one.
        super.setFile(file);    // Super does the property management work.

        // Pass the file name on to the project.
        if(m_project != null)
        {
            if(file != null)
            {
                // Project had a File, so update the project File/label.
                m_project.setFileName(file.getAbsolutePath());
            }
            else
            {
                // Project has no File.
                m_project.setFileName(null);
            }
        }
    }

//----------------------------------------------------------------------------
//    Inner classes
//----------------------------------------------------------------------------

    /**
     * Listen for state changes in the project and update the local state if is keyed to project.
     */
    private class ProjectAdapter implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Property names are matched exactly and other names are ignored. The new values are
            // cast to String or Boolean.
            if("project.file.name".equals(evt.getPropertyName()))
            {
                // The file name has changed.
                String fileName = (String)evt.getNewValue();
                // So, set the derived label and file name.
                File file = new File(fileName);
                // Call the local setter rather than the super setter.
                setFile(file);
            }
            else if("project.modified".equals(evt.getPropertyName()))
            {
                // The project modified state has changed.
                Boolean modified = (Boolean)evt.getNewValue();
                // So, set the modified state to match.
                setModified(modified.booleanValue());
            }
            else if("project.label".equals(evt.getPropertyName()))
            {
                // The label has changed.
                String label = (String)evt.getNewValue();
                // So, set the label to match.
                setLabel(label);
            }
        }
    }

    /**
     * Adapt the interface for the project and handle various properties originating from that change.
     * <p>
     * This class exists to separate the interface change and bean property change for the same method.
     */
    private class CoreAdapter implements ICoreListener
    {
        /** The core wrapped by this handler. */
        private IETCore m_core;

        /**
         * Initialize this object.
         * @param core used to access the current project.
         */
        void initialize(IETCore core)
        {
            // It may be that this is being recycled; be safe.
            if(m_core != null) terminate();

            m_core = core;
            m_core.addCoreListener(this);

            // Need to set-up project property since we were probably
            // added as listener after a project was opened.
            setProject(m_core.getProject());
        }

        void terminate()
        {
            if(m_core != null)
            {
                m_core.removeCoreListener(this);
                m_core = null;
            }

            // Terminate the interface to the project.
            setProject(null);
        }

        /* (non-Javadoc)
         * @see de.galrivio.sopas.et.swinggui.multiview.core.ICoreListener#projectChanged()
         */
        public void projectChanged()
        {
            setProject(m_core.getProject());
        }

        /* (non-Javadoc)
         * @see de.galrivio.sopas.et.swinggui.multiview.core.ICoreListener#terminatingProject()
         */
        public void terminatingProject()
        {
            // Nothing to do here; the replacement project arrives via projectChanged().
        }
    }
}
