/*
 * Records a driver file that could not be used, together with a message giving the reason. Its
 * driver list is always empty, so callers that iterate the drivers find none.
 */
package de.galrivio.sopas.framework.sdd.database;

import java.io.File;
import java.util.Collections;

/**
 * Incompatible driver file - attributed with reason for failing
 */
final class IncompatibleDriverFileInfo extends DriverFileInfo
{
    private String m_message;
    

    IncompatibleDriverFileInfo(File driverFile, String message)
    {
        super(driverFile, Collections.emptyList());
        m_message = message;
    }

    
    public String getMessage()
    {
        return m_message;
    }
}
