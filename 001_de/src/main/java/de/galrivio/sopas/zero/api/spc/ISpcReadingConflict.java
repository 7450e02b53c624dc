package de.galrivio.sopas.zero.api.spc;

/**
  * Represents one item of problem
  * <p>
  * SPC Files may have differences in devie descriptions.
  * Items may be not available or fail to be deserialized.
  */
public interface ISpcReadingConflict
{
  /**
   * Conflicts come from ISpcReader.readDevice and can be passed to ISpcWriter.addDevice; an empty
   * list means no conflicts.
   */
  public static enum ConflictCause
  {
    /** Device doesn't have the item, therefore it's not available */
    NOT_AVAILABLE,
    /** Item is available but value couldn't be deserialized by the given SCL */
    DESERIALZER_ERROR;
  }


  /**
    * Gets the reason of the error
    * 
    * @return the error cause
    */
  public ConflictCause getConflictCause();


  /**
    * Gets the name of the item
    * 
    * @return the name
    */
  public String getItemName();
}
