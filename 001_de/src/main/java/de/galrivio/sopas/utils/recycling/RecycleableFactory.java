/*
 * Builds new pooled objects for three class IDs; RecycleBin loads this class by name and calls
 * createInstance when its pool is empty.
 */
package de.galrivio.sopas.utils.recycling;

import de.galrivio.sopas.utils.ByteBuffer;

final class RecycleableFactory<E extends IRecycleable> implements IRecycleableFactory<E> {
  
  public IRecycleable createInstance(int klazzID) {
    switch(klazzID) {
      case IRecycleable.CLAZZ_BYTEBUFFER: return(new ByteBuffer());
      case IRecycleable.CLAZZ_RLIST: return(new RList<Object>());
      case IRecycleable.CLAZZ_RSTRINGBUFFER: return(new RStringBuffer());
    }

    // Any other ID, including CLAZZ_NAPI4_MESSAGE, ends here.
    throw new InstantiationError("Invalid class specification: " + klazzID); //$NON-NLS-1$
  }
}
