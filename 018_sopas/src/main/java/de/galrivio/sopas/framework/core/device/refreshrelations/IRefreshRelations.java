package de.galrivio.sopas.framework.core.device.refreshrelations;

/**
 * Interface for the grundgeraete which provides a simple method to provide the refresh-relations declared for a
 * grundgeraet
 * 
 * 
 */
public interface IRefreshRelations {

  /**
   * @return All refresh relations for the associated grundgeraet. Never <code>null</code>. Refresh relations can
   *         be used to create instances of the {@link IRefreshRelationManager} that can handle the relations
   *         between parameters during runtime.
   */
  String[] getRefreshRelations();
}
