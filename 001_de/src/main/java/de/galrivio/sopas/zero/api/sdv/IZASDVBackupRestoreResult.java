package de.galrivio.sopas.zero.api.sdv;

import java.util.Map;

/**
  * Results of the backup or restore process.
  */
public interface IZASDVBackupRestoreResult
{
  /**
    * Has the Restore an error.
    * 
    * @return true, if successful
    */
  abstract boolean hasErrors();


  /**
    * Gets a name version map with version or error strings.
    * 
    * @return name version map
    */
  abstract Map<String, String> getInvalidParameters();


  /**
    * Gets an exception object.
    * 
    * @return the exception if one has occured, or null
    */
  abstract Exception getException();
}
