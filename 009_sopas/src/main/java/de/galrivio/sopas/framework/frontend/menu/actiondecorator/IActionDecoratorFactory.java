package de.galrivio.sopas.framework.frontend.menu.actiondecorator;

import de.galrivio.sopas.device.integration.internal.action.IInternalAction;

/**
 * Factory to generate decorators for actions.
 */
public interface IActionDecoratorFactory {

    /**
     * Decorates the given action.
     * @param action  action to decorate
     * @return        decorated action
     */
    public IInternalAction addDecorator(IInternalAction action);

}
