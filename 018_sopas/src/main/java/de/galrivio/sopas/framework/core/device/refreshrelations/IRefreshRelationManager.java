package de.galrivio.sopas.framework.core.device.refreshrelations;

import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.NapiException;

import java.util.Set;

/**
 * Main Interface for the NAPI Framework component that handles the relations between parameters that should be
 * updated. In case that a a parameters value has been changed in the device, related parameters can have changed,
 * too. To support the user, the framework provides the <code>IRefreshRelationManager</code>.
 * 
 * 
 */
public interface IRefreshRelationManager
{
/**
 * Updates the given list of parameters.
 * 
 * @param p_variables
 *          The variable-names of which the related parameters have to be updated.
 * @param p_progressListener
 *          The progress listener that can signal a cancel that has occured during this refresh operation.
 * @throws NapiException
 *           if any napi-related error occurred.
 */
void refreshRelatedParameters( Set< String > p_variables, IProgressListener p_progressListener ) throws NapiException;

}
