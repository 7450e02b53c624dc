package de.galrivio.sopas.scl.talrevia.mapping;

/**
* Catalog connects COLA-2 command ID strings (i.e. 'DevIdt', ...) to the ColaMapper.
*/
public interface IColaCatalog
{
   /**
   * Return true if we have a mapping for this name.
   */
   boolean isMapped(String sopasName);

   /**
   * Return true if the SOPAS parameter identified by 'sopasName' exists and can be written.
   */
   boolean isWritable(String sopasName);

   /**
   * Retrieve the cola mapper for this name, or null if not existent.
   */
   IColaMapper getMapper(String sopasName);

   /**
    * Return the TalreviaScl name, based on the sopas name.
    * Or null if non-existent.
    */
   String getGicName(String sopasName);
}
