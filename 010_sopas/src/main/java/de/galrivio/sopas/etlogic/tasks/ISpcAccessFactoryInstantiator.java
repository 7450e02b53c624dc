package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;

/**
 * Minimalistic interface that "instantiates" a SpcAccessFactory.
 */
@FunctionalInterface
public interface ISpcAccessFactoryInstantiator {

  /**
   * Returns an instance to a factory that creates SpcAccess objects.
   * 
   * @return interface to factory, not <code>null</code>.
   */
  SpcAccessFactory getInstance();

}
