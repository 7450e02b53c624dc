/*
 * Keeps the last argument node and result node for each method, keyed by method name, and tells
 * listeners when either is set. On first access the getters create and store a default node
 * through createArgs or createResult. Later gets then return that same node until a setter
 * replaces it. Each map is guarded by its own lock.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.util.AbstracMethodRegister;

import java.util.HashMap;
import java.util.Map;

/**
 * The MethodRegister stores the argument and the result value for a method.
 */
final class CoreMethodRegister extends AbstracMethodRegister {

    // methodname to method values
    private final Map<String, IDANode> m_argumentRegister = new HashMap<String, IDANode>();
    private final Map<String, IDANode> m_resultRegister = new HashMap<String, IDANode>();

    public void setArgumentRegister(IDAMethod method, IDANode value) {
        synchronized (m_argumentRegister) {
            m_argumentRegister.put(method.getName(), value);
            // Listeners are notified while the lock is still held, so they run before another
            // thread can change this register.
            fireArgumentRegisterChanged(method, value);
        }
    }

    public IDANode getArgumentRegister(IDAMethod method) {

        synchronized (m_argumentRegister) {
            IDANode l_value = m_argumentRegister.get(method.getName());
            // A stored null also counts as missing and is replaced by a new default.
            if (l_value == null) {
                l_value = method.createArgs();
                m_argumentRegister.put(method.getName(), l_value);
            }
            return l_value;
        }
    }

    public void setResultRegister(IDAMethod method, IDANode value) {
        synchronized (m_resultRegister) {
            m_resultRegister.put(method.getName(), value);
            fireResultRegisterChanged(method, value);
        }
    }

    public IDANode getResultRegister(IDAMethod method) {
        synchronized (m_resultRegister) {
            IDANode l_value = m_resultRegister.get(method.getName());
            if (l_value == null) {
                // Uses the method's own createResult, so a CoreMethod gets a new modifiable node
                // rather than its shared default result.
                l_value = method.createResult();
                m_resultRegister.put(method.getName(), l_value);
            }
            return l_value;
        }
    }
}
