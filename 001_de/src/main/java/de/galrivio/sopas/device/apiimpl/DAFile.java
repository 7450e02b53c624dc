/*
 * Base for device files that are available unless overridden, and writable when the file's user
 * level compares at or below the device's current user level.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAFile;

public abstract class DAFile implements IDAFile
{

    private final IDADevice m_device;
    
    
    public DAFile(IDADevice device)
    {
        super();
        this.m_device = device;
    }

    public boolean isAvailable()
    {
        return true;
    }

    public boolean isWritable()
    {
        // For example, a file level equal to the device level gives 0, so the file is writable.
        if (this.getUserLevel().compareTo(this.m_device.getUserLevel()) <= 0)
        {
            return true;
        }
        
        return false;
    }

}
