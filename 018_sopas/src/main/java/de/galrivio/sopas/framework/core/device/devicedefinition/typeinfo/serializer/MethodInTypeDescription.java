/*
 * Holds the fixed description of one method of a type: its name, identifier, optional parameter
 * and return value types, method type, asynchronous flag, execution timeout, refresh list and
 * invocation access reference. The package-private constructor sets every value once, and the
 * getters only read them afterwards. The communication name and method index are not stored as
 * fields. They are read from the ItemIdentifier on each call, so they can differ from getName.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IParameterType;
import de.galrivio.sopas.typesystem.definition.IReturnValueType;

import java.util.Collections;
import java.util.Set;

final class MethodInTypeDescription implements IMethodInType {
    private final IParameterType     m_parameter;
    private final IReturnValueType   m_returnValue;
    private final String             m_name;
    private final ItemIdentifier     m_itemIdentifier;
    private final MethodType         m_methodType;
    private final boolean            m_asynchronous;
    private final int                m_executionTimeout;
    private final Set<String>        m_refreshList;
    private final int                m_invocationAccessRef;
    
    MethodInTypeDescription(final String name, final ItemIdentifier itemIdentifier, final IParameterType parameter, final IReturnValueType returnValue,
            final MethodType methodType, final boolean asynchronous, final int executionTimeout, final Set<String> refreshList, final int invocationAccessRef) {
        m_name = name;
        m_itemIdentifier = itemIdentifier;
        m_parameter = parameter;
        m_returnValue = returnValue;
        m_methodType = methodType;
        m_asynchronous = asynchronous;
        m_executionTimeout = executionTimeout;
        // Collections.unmodifiableSet wraps rather than copies, so callers of getRefreshList
        // cannot change the set, but later changes the constructor's caller makes to the passed
        // set still show through. A null set throws NullPointerException here.
        m_refreshList = Collections.unmodifiableSet(refreshList);
        m_invocationAccessRef = invocationAccessRef;
    }
    
    

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public String getCommunicationName() {
        return m_itemIdentifier.getName();
    }

    @Override
    public boolean hasParameter() {
        // A null parameter means the method takes none, and getParameter then returns null.
        return m_parameter != null;
    }

    @Override
    public IParameterType getParameter() {
        return m_parameter;
    }

    @Override
    public boolean hasReturnValue() {
        return m_returnValue != null;
    }

    @Override
    public IReturnValueType getReturnValue() {
        return m_returnValue;
    }

    public MethodType getMethodType() {
        return m_methodType;
    }

    public boolean hasExecutionTimeout() {
        // Only a positive value counts as a timeout: 0 or -1 makes this false, while
        // getExecutionTimeout still returns that value.
        return m_executionTimeout > 0;
    }

    public int getExecutionTimeout() {
        return m_executionTimeout;
    }

    public int getInvocationAccessRef() {
        return m_invocationAccessRef;
    }

    @Override
    public int getMethodIndex() {
        return m_itemIdentifier.getIndex();
    }

    public boolean isAsynchronous() {
        return m_asynchronous;
    }

    public Set<String> getRefreshList() {
        return m_refreshList;
    }

    
}
