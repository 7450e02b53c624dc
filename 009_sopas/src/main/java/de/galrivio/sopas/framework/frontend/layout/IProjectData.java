package de.galrivio.sopas.framework.frontend.layout;

import java.io.File;

/**
 * Interface for accessing project specific data.
 * 
 */
public interface IProjectData {
    /**
     * Retrieve project file from project data container.
     * 
     * @return Project file which is associated with current context.
     */
    File getFile();

    
    /**
     * Set new project file for current context.
     * 
     * @param projectFile Project file which shall be used to store project specific data.
     */
    void setFile(File projectFile);
}
