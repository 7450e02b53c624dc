package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.idefix.model.api.IDFXReadRequestResult;

/**
 * Simple Implementation of IDFXReadRequestResult.
 *
 * 
 */
class ReadRequestResult implements IDFXReadRequestResult {

}
