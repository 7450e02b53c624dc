package de.galrivio.sopas.utils.recycling;

/**
 * This interface needs to be implemented by all classes that will be stored in the
 * {@link RecycleBin}.
 */

public interface IRecycleable {

  /**
   * Class IDs index RecycleBin's instance array and its factory directory. MAX_CLAZZ_ID is that
   * array's length, so every ID must stay below it.
   */
  public final static int CLAZZ_BYTEBUFFER = 0;
  public final static int CLAZZ_RSTRINGBUFFER = 1;
  public final static int CLAZZ_RLIST = 2;
  public final static int CLAZZ_NAPI4_MESSAGE = 3;
  public final static int MAX_CLAZZ_ID = 4;

  /**
   * Resets the instance thru setting the length to zero (not the capacity).
   */
  void reset();

  /**
   * @return IRecycleable class identifier to addres the corresponding {@link RecycleBin}.
   */
  int getClazzID();
}
