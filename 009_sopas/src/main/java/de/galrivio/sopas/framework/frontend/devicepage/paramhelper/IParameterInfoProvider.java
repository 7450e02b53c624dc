package de.galrivio.sopas.framework.frontend.devicepage.paramhelper;

import de.galrivio.sopas.framework.core.paramhelper.IParameterInfo;

/**
 * Provides general information about a parameter, e. g. for identifying and for evaluation.
 */
public interface IParameterInfoProvider {
    /** 
     * Returns parameter information objects related to this object helper.
     * @return Array of parameter info 
     */
    public IParameterInfo[] getParameterInfo();
}
