/*
 * Part of the device stand-in (see ColaDevice): keeps what each method call sends, as a device
 * keeps the data a download gives it (the argument text of every sMN, per method name, in the
 * order the calls came), so that a download can be checked on the device's side.
 */
package standin.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The arguments the stand-in was sent, per method. */
public class MethodCalls {

    private final Map<String, List<String>> m_calls = new ConcurrentHashMap<>();

    /** Keeps the argument text of one call ("" for none). */
    void add(String method, String arguments) {
        m_calls.computeIfAbsent(method, l_name -> Collections.synchronizedList(new ArrayList<>()))
                .add(arguments == null ? "" : arguments);
    }

    /** @return the argument texts of the calls of a method, oldest first; empty if none came */
    public List<String> get(String method) {
        List<String> l_calls = m_calls.get(method);
        return l_calls == null ? Collections.emptyList() : new ArrayList<>(l_calls);
    }
}
