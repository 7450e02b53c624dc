/*
 * Wraps internal actions so that each run is reported to one IActionInfoListener. The listener
 * hears started before the wrapped action runs, failed if that action throws a RuntimeException,
 * and completed afterwards in both cases.
 */
package de.galrivio.sopas.device.integration.adapter.popupmenu;

import de.galrivio.sopas.device.integration.internal.action.IInternalAction;
import de.galrivio.sopas.device.integration.internal.action.InternalActionWrapper;
import de.galrivio.sopas.framework.frontend.menu.actiondecorator.IActionDecoratorFactory;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

final class ActionInfoActionDecoratorFactory implements IActionDecoratorFactory
{
    private class Decorator extends InternalActionWrapper
    {
        public Decorator(Action action)
        {
            super(action);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // When the listener is null, this method does nothing, and the wrapped action is not
            // invoked.
            if (m_listener != null)
            {
                Action l_action = this.getAction();
                m_listener.actionStarted(l_action);

                try
                {
                    l_action.actionPerformed(e);
                }
                catch (RuntimeException r)
                {
                    m_listener.actionFailed(l_action, r);
                    // The exception is rethrown after reporting so the caller still sees it. The
                    // finally block means completed follows failed.
                    throw r;
                }
                finally
                {
                    m_listener.actionCompleted(l_action);
                }
            }
        }

    }

    private List<Decorator> m_decorators;

    final IActionInfoListener m_listener;

    public ActionInfoActionDecoratorFactory(IActionInfoListener listener)
    {
        m_listener = listener;
        m_decorators = new ArrayList<Decorator>();
    }

    /**
     * This method resets the internal state of ActionInfoActionDecoratorFactory.
     */
    public void terminate()
    {
        m_decorators.clear();
    }

    /**
     * @see IActionDecoratorFactory#addDecorator
     */
    public IInternalAction addDecorator(IInternalAction action)
    {
        // Each call returns a new wrapper, which reports to the factory's listener.
        Decorator l_decorator = new Decorator(action);
        return l_decorator;
    }

}
