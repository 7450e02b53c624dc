package de.galrivio.sopas.utils.recycling;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class collects and recycles {@link IRecycleable} objects in order to avoid
 * high load on new and garbage collection.
 *
 * Implemented as <i>factory by name</i> binding the class to be instanciated.
 */

public final class RecycleBin {
  
  // ***************************************************************************
  //  CONSTANTS
  // ***************************************************************************

  private final static int POOL_CAPACITY = 16;
    
  /**
   * Maps each class ID to a factory class name that is loaded by reflection on the first miss. The
   * NAPI4 factory is named only by string, so it is resolved only when that ID misses.
   */
  private final static Map<Integer, String> FACTORY_DIRECTORY;
  static {
    HashMap<Integer, String> l_tmp = new HashMap<Integer, String>();
    l_tmp.put(IRecycleable.CLAZZ_BYTEBUFFER, RecycleableFactory.class.getName());
    l_tmp.put(IRecycleable.CLAZZ_RLIST, RecycleableFactory.class.getName());
    l_tmp.put(IRecycleable.CLAZZ_RSTRINGBUFFER, RecycleableFactory.class.getName());
    l_tmp.put(IRecycleable.CLAZZ_NAPI4_MESSAGE, "de.galrivio.sopas.communication.sync.napi4.RecycleableFactory"); //$NON-NLS-1$
    FACTORY_DIRECTORY = Collections.unmodifiableMap(l_tmp);
  }

  // ***************************************************************************
  //  MEMBER ATTRIBUTES
  // ***************************************************************************

  private final ArrayList<IRecycleable> m_pool;
  private final int m_klazzID;
  private IRecycleableFactory<IRecycleable> m_factory = null;
  private int m_putCnt;
  private int m_getCnt;
  private int m_missCnt;

  // ***************************************************************************
  //  STATIC ATTRIBUTES
  // ***************************************************************************

  private static RecycleBin[] ms_instances;
        
  // ***************************************************************************
  //  CONSTRUCTORS
  // ***************************************************************************

  static {
    // One slot per class ID. An ID outside 0 .. MAX_CLAZZ_ID-1 makes getInstance throw
    // ArrayIndexOutOfBoundsException.
    ms_instances = new RecycleBin[IRecycleable.MAX_CLAZZ_ID];
  }
    
  /**
   * Constructor is private for factory implementation.
   * @see #getInstance(int)
   */
  private RecycleBin(int clazzID) {
    m_klazzID = clazzID;
    m_pool = new ArrayList<IRecycleable>(POOL_CAPACITY);
  }
    
  // ***************************************************************************
  //  PUBLIC METHODS
  // ***************************************************************************

  /**
   * @return The single instance for the fiven id adressing the {@link IRecycleable}'s
   * class.
   */
  public static RecycleBin getInstance(int clazzID) {
    // A bin is created on the first request for its ID and returned for every later one.
    if(ms_instances[clazzID] == null) {
      ms_instances[clazzID] = new RecycleBin(clazzID);
    }

    return(ms_instances[clazzID]);
  }
    
  /**
   * Puts the given instance into this recycle bin. Care so that the instance and all
   * objects containd therein are not referenced within the prgram any more.
   */
  public synchronized void putObject(IRecycleable recycleable) {
    // The pool never holds more than 16 objects. The 17th put empties it first, so the new object
    // is the only one left.
    if(m_pool.size() >= POOL_CAPACITY) {
      // discard all pooled instances when the pool is full
      m_pool.clear();
    }

    m_pool.add(recycleable);
    m_putCnt++;
  }

  // ***************************************************************************
  //  PRIVATE METHODS
  // ***************************************************************************

  /**
   * @return A recycled instance for the given class or null, if none instance
   * could be found.
   */
  private IRecycleable lookup() {
    // this method is not thread-safe by design!
        
    int i = m_pool.size()-1;
    // Takes the last element, so the most recently put object is reused first and removal shifts
    // nothing.
    if(i >= 0) {
      IRecycleable l_recycleable = m_pool.get(i);
      m_pool.remove(i);
      // Reset runs on retrieval, not on put, so pooled objects keep their content until they are
      // handed out again.
      l_recycleable.reset();
      return(l_recycleable);
    }
        
    return(null);
  }
    
  // ***************************************************************************
  //  INTERFACE METHODS
  // ***************************************************************************

  /**
   * @return An instance if this recycle bin contains one, or a newly created one.
   */
  public synchronized IRecycleable getObject() {
    m_getCnt++;
    IRecycleable l_ret = lookup();

    if(l_ret == null) {
      m_missCnt++;

      // The factory is created once per bin and reused for every later miss.
      if(m_factory == null) {
        createFactory();
      }

      l_ret = m_factory.createInstance(m_klazzID);
    }
    
    return(l_ret);
  }

  /**
   * @return An instance if this recycle bin contains one, or a newly created one.
   */
  public IRecycleable getObject(int requiredCapacity) {
    return(getObject());
  }

  /**
   * Creates a factory from the directory given at class declaration.
   */
  @SuppressWarnings({"unchecked"})
  private final void createFactory() {
    String l_klazzName = FACTORY_DIRECTORY.get(m_klazzID);

    try {
      Class<IRecycleableFactory<IRecycleable>> l_factoryKlazz =
        (Class<IRecycleableFactory<IRecycleable>>) Class.forName(l_klazzName);

      m_factory = l_factoryKlazz.newInstance();
    } catch (Exception e) {
      // Any failure, including an ID with no directory entry, ends up as InstantiationError.
      throw new InstantiationError("Can't load IRecycleable factory for klazz ID " + m_klazzID + " [" + l_klazzName + "]"); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }
    
  /**
   * Writes some statistics to the given output stream.
   */
  public synchronized void printStatistics(PrintStream s) {
    s.println("size = " + m_pool.size()); //$NON-NLS-1$
    s.println("putCnt = " + m_putCnt); //$NON-NLS-1$
    s.println("getCnt = " + m_getCnt); //$NON-NLS-1$
    s.println("missCnt = " + m_missCnt); //$NON-NLS-1$
  }
    
  /**
   * Removes all objects in this bin.
   */
  /* package */ void clear() {
    m_pool.clear();
  }
    
  /**
   * @return (unmodifiable) instances stored in this bin.
   */
  /* package */ List<IRecycleable> getContent() {
    return(Collections.unmodifiableList(m_pool));
  }
}
