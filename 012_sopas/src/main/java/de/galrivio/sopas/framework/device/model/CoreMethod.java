/*
 * Represents one device method: it builds argument and result nodes from its method type, tracks
 * whether a call is running, and hands invocation to a shared method caller. invoke marks the
 * state RUNNING, delegates, and restores NOT_RUNNING even when the caller throws. Listeners are
 * told of each real state change. A read-only default result is built once at construction, while
 * createArgs and createResult build new nodes on each call.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.DAMethod;
import de.galrivio.sopas.framework.device.model.api.ICoreMethod;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.definition.IMethodInType;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class CoreMethod extends DAMethod implements ICoreMethod {

    private static final Logger LOG = Logger.getLogger(CoreMethod.class.getName());

    private final INodeFactory          m_nodeFactory = new NodeFactory();
    private final IMethodInType         m_methodType;
    private final IMethodCaller         m_methodCaller;

    /**
     * Built once in the constructor. It is an unmodifiable node of the return value's default, or
     * a void node when there is no return value or the default cannot be built.
     */
    private IDANode                     m_defaultResult;

    /**
     * Volatile, so threads polling getMethodState see the state set by the invoking thread.
     */
    private volatile DAMethodState      m_state;

    CoreMethod(IMethodInType type, IMethodCaller methodCaller) {

        m_methodType = type;
        m_methodCaller = methodCaller;

        m_state = DAMethodState.NOT_RUNNING;

        try {
            if (type.hasReturnValue()) {
                m_defaultResult = m_nodeFactory.unmodifiableNode(m_nodeFactory.createNode(type.getReturnValue().getStruct(), type.getReturnValue().getDefaultValue() ));
            }
            else {
                m_defaultResult = m_nodeFactory.createVoidNode();
            }
        }
        catch (DAException e) {
            // getName reads m_methodType, which is already assigned at this point. The constructor
            // logs and continues with a void node instead of failing.
            LOG.log(Level.SEVERE, new StringBuilder("The default return value of method ").append(getName()).append(" is invalid.").toString());
            m_defaultResult = m_nodeFactory.createVoidNode();
        }
    }

    public IDANode getDefaultResult() {
        return m_defaultResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IMethodInType getType() {
        return m_methodType;
    }


    public final DAUserLevel getUserLevel() {
        // Maps the type's invocation access reference to a user level.
        return DAUserLevel.fromInteger(m_methodType.getInvocationAccessRef());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public IDANode createArgs() {

        IDANode l_args;
        
        if(m_methodType.hasParameter()) {
            try {
                l_args = m_nodeFactory.createNode(m_methodType.getParameter().getStruct(), m_methodType.getParameter().getDefaultValue());
            }
            catch (DAException e) {

                // Unlike in the constructor, a bad default here is not replaced by a void node; it
                // is reported as IllegalStateException.
                String l_message = new StringBuilder("The default arguments of the method ").append(getName()).append(" cannot be created.").toString();
                LOG.log(Level.SEVERE, l_message);
                throw new IllegalStateException(l_message, e);
            }
        }
        else {
            l_args = m_nodeFactory.createVoidNode();
        }

        return l_args;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public IDANode createResult() {

        IDANode l_args;

        // Each call returns a new modifiable node, unlike getDefaultResult, which returns the same
        // unmodifiable one.
        if(m_methodType.hasReturnValue()) {
            try {
                l_args = m_nodeFactory.createNode(m_methodType.getReturnValue().getStruct(), m_methodType.getReturnValue().getDefaultValue());
            }
            catch (DAException e) {

                String l_message = new StringBuilder("The default return value of the method ").append(getName()).append(" cannot be created.").toString();
                LOG.log(Level.SEVERE, l_message);
                throw new IllegalStateException(l_message, e);
            }
        }
        else {
            l_args = m_nodeFactory.createVoidNode();
        }

        return l_args;
    }

    public DAMethodState getMethodState() {
        return m_state;
    }

    /**
     * Sets the method execution state.
     */
    private void setMethodState(DAMethodState state) {
        // Setting the current state again fires nothing, so listeners see each transition once.
        if(!m_state.equals(state)) {
            m_state = state;
            fireStateChanged(state);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDANode invoke(IDANode args) throws DAException {

        try {
            setMethodState(DAMethodState.RUNNING);
            // The state returns to NOT_RUNNING in finally, so a thrown DAException still leaves
            // the method marked as idle.
            return m_methodCaller.invoke(this, args);
        } finally {
            setMethodState(DAMethodState.NOT_RUNNING);
        }
    }

    public void interrupt() throws DAException {
        // Each call throws UnsupportedOperationException instead of stopping an invocation.
        throw new UnsupportedOperationException("NIY");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return m_methodType.getName();
    }

}
