/*
 * Creates the three strategy kinds for a PassiveControl. The kinds are bound to a device variable,
 * to a method's argument register or to a method's result register. Each call returns a new
 * instance.
 */
package de.galrivio.sopas.standardcontrols.strategy;

import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.standardcontrols.PassiveControl;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;

public class StrategyFactory {

    /**
     * The returned strategy has not registered its listener yet; the caller must call addListener
     * to receive change notifications.
     */
    public IStrategy createVariableStrategy(final PassiveControl control, final IDAVariable variable, final String memberPath,
    		final IDAControlContext context, final IControlExceptionHandler errorHandler) {
        return new VariableStrategy(control, variable, memberPath, context, errorHandler);
    }

    /**
     * The method argument and method result factories take the same parameters and differ only in
     * which register the strategy uses.
     */
    public IStrategy createMethodArgStrategy(final PassiveControl control, final String memberPath, final IDAControlContext context,
            final IDAMethod method, final IControlExceptionHandler errorHandler) {
        return new MethodArgumentStrategy(control, memberPath, context, method, errorHandler);
    }


    public IStrategy createMethodResultStrategy(final PassiveControl control, final String memberPath, final IDAControlContext context,
            final IDAMethod method, final IControlExceptionHandler errorHandler) {
        return new MethodResultStrategy(control, memberPath, context, method, errorHandler);
    }
}
