/*
 * Re-reads from the device those of its core variables whose names appear in a requested set. They
 * are uploaded as one list, using the caller's progress listener. The device is held from
 * construction until terminate clears it, so refreshRelatedParameters must run before terminate.
 */
package de.galrivio.sopas.framework.core.device.refreshrelations;

import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.core.device.IInternalDeviceObject;
import de.galrivio.sopas.framework.core.device.model.ICoreVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * See <code>IRefreshRelationManager</code>.
 * 
 * 
 */
public final class RefreshRelationManager implements IRefreshRelationManager
{

  private static final Logger LOG = Logger.getLogger( RefreshRelationManager.class.getName() );

  private IInternalDeviceObject m_device;

  public RefreshRelationManager( IInternalDeviceObject p_device )
  {
    m_device = p_device;
  }

  /**
   * Frees allocated resources.
   */
  public void terminate()
  {
    m_device = null;
  }

  /** {@inheritDoc} */
  @Override
  public void refreshRelatedParameters( Set< String > p_variables, IProgressListener p_progressListener ) throws NapiException
  {
    // An empty set returns before the device is touched.
    if ( p_variables.isEmpty() )
    {
      LOG.log( Level.FINEST, "Stop because of empty refresh list" );
      return;
    }

    // create list with all variables to get
    final List< ICoreVariable > l_variables = new ArrayList< ICoreVariable >();
    // Filtering the device's list keeps the device's order, not the set's, and silently drops
    // requested names that match no variable.
    final List< ICoreVariable > l_allVars = m_device.getAllCoreVariables();
    for ( ICoreVariable l_var : l_allVars )
    {
      if ( p_variables.contains( l_var.getName() ) )
      {
        l_variables.add( l_var );
      }
    }

    // With no match, for example {"x"} and no variable named x, no upload is made.
    if ( l_variables.size() > 0 )
    {
      // read datavalues from SOPASDEVICE
      LOG.log( Level.FINEST, "Upload a list of variables" );
      m_device.uploadVariableList( l_variables, p_progressListener );
    }
  }

}
