/*
 * Stands in for one IMethod while letting the method behind it be exchanged at run time. Nearly
 * every IMethod call is forwarded to m_currentMethod, which starts as the primary method.
 * setSecondaryMethod can replace it with a secondary method once CompatibilityHelper accepts that
 * method's argument and result types. Method listeners are held by the proxy itself. An inner
 * adapter attached to whichever method is current re-fires that method's available and running
 * events with the proxy as source, so registrations survive a switch. Each switch also tells proxy
 * switch listeners whether a non-primary method is now active.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.framework.common.IMethodContext;
import de.galrivio.sopas.framework.common.IMethodListener;
import de.galrivio.sopas.framework.common.IMethodListener2;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IMethod;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IStrategyMethodCalling;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.MethodListenerSupport;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ICIDElement;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.core.device.model.ICoreMethod;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;
import de.galrivio.sopas.utils.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will act as a specialization of a switchable method.
 *
 */

public final class MethodProxy implements IMethod {
    private static final Logger LOG = Logger.getLogger(MethodProxy.class.getName());

    /**
     * Single adapter instance that switchTo moves from method to method; removing it relies on it
     * being the same object that was added.
     */
    private ProxyMethodListenerAdapter          m_methodListenerAdapter = new ProxyMethodListenerAdapter();
    /**
     * Listeners registered on the proxy; they are kept here rather than on a wrapped method, so
     * they need not be moved when the current method changes.
     */
    private MethodListenerSupport               m_methodListeners = new MethodListenerSupport();
    /**
     * Target of every delegated call; switchTo sets it, and it equals m_primaryMethod until a
     * different secondary method is accepted.
     */
    private IMethod                             m_currentMethod;
    private IMethod                             m_primaryMethod;
    private ProxySwitchListenerSupport          m_listeners = new ProxySwitchListenerSupport();

    /**
     * Construct and initialize the proxy instance with a primary method.
     *
     * @param primaryMethod Method which this proxy should default to if there is no alternate proxy defined.
     */
    public MethodProxy(IMethod primaryMethod) {
        m_primaryMethod = primaryMethod;

        // Field initializers have already run, so the listener supports exist. Because
        // m_currentMethod is still null, switchTo skips detaching and the availability check,
        // attaches the adapter and fires proxySwitched(false) to a still empty listener list.
        switchTo(m_primaryMethod);
    }

    @Override
    public void initialize(int subIndex) {
        // Only checks that the wrapped method already carries the requested sub index, for example
        // initialize(3) on a proxy whose current method reports 3; the call is not forwarded, so
        // the wrapped method is not initialized here.
        if (m_currentMethod != null) {
            Assert.evalAssertion(m_currentMethod.getSubIndex() == subIndex);
        }
    }

    @Override
    public void terminate() {
        // detach from the current method
        m_currentMethod.removeMethodListener(m_methodListenerAdapter);

        // clear references
        m_methodListenerAdapter = null;
        // Once these fields are cleared the proxy sends no more method or switch events; detaching
        // had to happen first, while m_methodListenerAdapter still referred to the registered
        // adapter.
        m_methodListeners = null;
        m_listeners = null;
    }

    /**
     * Add listener to user to inform if the switching state changes.
     *
     * @param listener Listener to be informed if the proxy switch changes.
     */
    public void addProxySwitchedListener(IProxySwitchListener listener) {
        m_listeners.addProxySwitchListener(listener);
    }

    /**
     * Remove a proxy switch listener.
     *
     * @param listener Listener to be removed.
     */
    public void removeProxySwitchedListener(IProxySwitchListener listener) {
        m_listeners.removeProxySwitchListener(listener);
    }

    /**
     * Try to switch the proxy to a new secondary method which will become active if possible.
     *
     * @param method Secondary method to be set active if possible or null to switch back to default.
     *
     * @return true if the switch is successful or false otherwise.
     */
    public boolean setSecondaryMethod(IMethod method) {
        IMethod l_newMethod = method;
        boolean l_success = true;

        if (method == null) {
            // Null means go back to the primary method, so setSecondaryMethod(null) after a switch
            // checks the primary and restores it.
            l_newMethod = m_primaryMethod;
        }

        // Reference comparison: asking for the method that is already active reports success
        // without a compatibility check or any event.
        if (l_newMethod == m_currentMethod) {
            return l_success;
        }

        // The check compares against the current method, not the primary. For example, with
        // current primary P and a candidate S with matching types, switchTo(S) runs and proxy
        // switch listeners get true; on a type mismatch nothing changes and false is returned.
        if (canSwitchTo(l_newMethod)) {
            switchTo(l_newMethod);
        } else {
            l_success = false;
        }

        return l_success;
    }

    /**
     * Method to check if the current method may be switched to the another methods as they don't have
     * any difference in their interface definition.
     *
     * @param method Method to be compared to.
     *
     * @return true if there are no known differences or false otherwise.
     */
    public boolean canSwitchTo(IMethod method) {
        // A null candidate is treated as compatible.
        boolean l_result = true;

        // check if the argument and result types are compatible
        if (method != null && (!CompatibilityHelper.canSwitchTo(m_currentMethod.getArgumentType(), method.getArgumentType()) ||
                    !CompatibilityHelper.canSwitchTo(m_currentMethod.getResultType(), method.getResultType()))) {
            l_result = false;

            // A mismatch is only logged at INFO level; callers learn of it through the false
            // result.
            LOG.log(Level.INFO, "secondary Method has different argument or result Type");
        }

        return l_result;
    }

    private void switchTo(IMethod method) {
        if (method != m_currentMethod) {
            boolean l_fireAvailableChanged = false;

            if (m_currentMethod != null) {
                // Detach before replacing the reference, so events from the old method stop
                // reaching the proxy's listeners.
                m_currentMethod.removeMethodListener(m_methodListenerAdapter);

                // XOR is true only when the two availabilities differ: old available and new
                // unavailable gives true, both available gives false. It is computed before
                // m_currentMethod changes because it needs both methods.
                l_fireAvailableChanged = (m_currentMethod.isAvailable() ^ method.isAvailable());
            }

            m_currentMethod = method;

            if (m_currentMethod != null) {
                m_currentMethod.addMethodListener(m_methodListenerAdapter);
            }

            // fire if the availability differs between old and new method
            if (l_fireAvailableChanged) {
                // Runs after the reassignment, so isAvailable() already answers from the new
                // method and the event carries the new method's state.
                m_methodListeners.fireAvailableStateChanged(this, this.isAvailable());
            }

            // Fired on every actual switch, after any availability event; true means a method
            // other than the primary is now current.
            m_listeners.fireProxySwitched(m_currentMethod != m_primaryMethod);
        }
    }

    // ----- delegated methods!! -------------------

    @Override
    public BasicType getArgumentType() {
        return m_currentMethod.getArgumentType();
    }

    @Override
    public ICIDElement getClosestPublishedElement() {
        return m_currentMethod.getClosestPublishedElement();
    }

    @Override
    public String getFullName() {
        return m_currentMethod.getFullName();
    }

    @Override
    public ItemIdentifier getMethodIdentifier() {
        return m_currentMethod.getMethodIdentifier();
    }

    @Override
    public ICoreMethod getCoreMethod() {
        return m_currentMethod.getCoreMethod();
    }

    @Override
    public String getName() {
        return m_currentMethod.getName();
    }

    @Override
    public String getCommunicationName() {
        return m_currentMethod.getCommunicationName();
    }

    @Override
    public ICIDElement getParent() {
        return m_currentMethod.getParent();
    }

    @Override
    public BasicType getResultType() {
        return m_currentMethod.getResultType();
    }

    @Override
    public int getSubIndex() {
        return m_currentMethod.getSubIndex();
    }

    @Override
    public UserLevel getUserLevel() {
        return m_currentMethod.getUserLevel();
    }

    @Override
    public boolean hasSameTypesAs(IMethod method) {
        // Compares the types of the currently wrapped method with the argument.
        return m_currentMethod.hasSameTypesAs(method);
    }

    @Override
    public boolean isAvailable() {
        return m_currentMethod.isAvailable();
    }

    @Override
    public boolean isCallReliable() {
        return m_currentMethod.isCallReliable();
    }

    @Override
    public boolean isPublished() {
        return m_currentMethod.isPublished();
    }

    @Override
    public boolean isResultReliable() {
        return m_currentMethod.isResultReliable();
    }

    @Override
    public long getExecutionTimeout() {
        return m_currentMethod.getExecutionTimeout();
    }

    @Override
    public void removeMethodListener(IMethodListener listener) {
        // Add and remove act on the proxy's own listener support, not on the wrapped method, so
        // listeners stay registered across switches.
        m_methodListeners.removeMethodListener(listener);
    }

    @Override
    public void setAvailable(boolean available) {
        // Changes only the method that is current now; after a switch isAvailable answers from the
        // other method. Any availability event the current method fires reaches proxy listeners
        // through the adapter.
        m_currentMethod.setAvailable(available);
    }

    @Override
    public void setParent(ICIDElement parent) {
        // The parent is set only on the method current at this moment; after a switch getParent
        // answers from the new method.
        m_currentMethod.setParent(parent);
    }

    @Override
    public void addMethodListener(IMethodListener listener) {
        m_methodListeners.addMethodListener(listener);
    }

    @Override
    public byte[] buildArgData(Object args, ILegacyTransformer trafo) {
        return m_currentMethod.buildArgData(args, trafo);
    }

    @Override
    public Object buildResult(byte[] data, ILegacyTransformer trafo)
        throws TypeCheckException {
        return m_currentMethod.buildResult(data, trafo);
    }

    /**
     * Attached only to the current method; it forwards that method's events with MethodProxy.this
     * as source in place of the original src, so listeners see the proxy rather than the wrapped
     * method.
     */
    private class ProxyMethodListenerAdapter implements IMethodListener2 {
        @Override
        public void availableStateChanged(Object src, boolean available) {
            m_methodListeners.fireAvailableStateChanged(MethodProxy.this, available);
        }

        @Override
        public void runningStateChanged(Object src, boolean running) {
            m_methodListeners.fireRunningStateChanged(MethodProxy.this, running);
        }
    }

    @Override
    public String[] getRefreshRelations() {
        return m_currentMethod.getRefreshRelations();
    }

    @Override
    public boolean isAsynchronous() {
        return m_currentMethod.isAsynchronous();
    }

    @Override
    public ICIDElement getCIDRoot() {
        return m_currentMethod.getCIDRoot();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return m_currentMethod.toString();
    }

    @Override
    public IMethodContext getContext() {
        return m_currentMethod.getContext();
    }

    @Override
    public Object call(Object args) throws NapiException, TypeCheckException {
        // Runs whichever method is current at the moment of the call; a switch in between sends
        // later calls to the other method.
        return m_currentMethod.call(args);
    }

    @Override
    public boolean isRunning() {
        return m_currentMethod.isRunning();
    }

    @Override
    public void interrupt() throws NapiException {
        m_currentMethod.interrupt();
    }

	@Override
	public void setStrategy(IStrategyMethodCalling strategy) {
		// As with setParent, the strategy reaches only the method current now, and switchTo does
		// not carry it over.
		m_currentMethod.setStrategy(strategy);
	}

	@Override
	public Object call() throws NapiException, TypeCheckException {
		return m_currentMethod.call();
	}

    @Override
    public Object getDefaultArgument() {
        return m_currentMethod.getDefaultArgument();
    }

    @Override
    public Object getDefaultResult() {
        return m_currentMethod.getDefaultResult();
    }

    @Override
    public String getDefaultArgumentAsString() {
        return m_currentMethod.getDefaultArgumentAsString();
    }

    @Override
    public String getDefaultResultAsString() {
        return m_currentMethod.getDefaultResultAsString();
    }

    @Override
    public int getMethodType() {
        return m_currentMethod.getMethodType();
    }
}
