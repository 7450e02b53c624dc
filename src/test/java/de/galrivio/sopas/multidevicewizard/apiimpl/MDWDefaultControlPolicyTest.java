/*
 * Wraps two proxied variables, both undetermined at first, in an MDWDefaultControlPolicy and
 * records every undetermined state the policy fires. It then marks the second variable determined
 * by calling the listener the policy registered on it. The shared boolean array is what each proxy
 * reports from isUndetermined. m_variableListeners collects the registered listeners in order, and
 * the test takes index 1 to belong to the second variable.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.control.api.DAControlPolicy;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.multidevicewizard.api.IMDWVariable;
import de.galrivio.sopas.multidevicewizard.api.MDWControlPolicyListener;
import de.galrivio.sopas.multidevicewizard.api.MDWVariableListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The undetermined state of a policy over several related variables. */
public class MDWDefaultControlPolicyTest {

	/**
	 * Filled by the proxies' addVariableListener; read by the test to fire changes as if they came
	 * from a variable.
	 */
	private final List<MDWVariableListener> m_variableListeners = new ArrayList<>();

	@Test
	public void staysUndeterminedWhileAnotherRelatedVariableIs() {
		// Both variables start undetermined. Because the array is shared, the proxies report later
		// changes without being rebuilt.
		boolean[] l_undetermined = { true, true };
		IMDWVariable l_first = variable(l_undetermined, 0);
		IMDWVariable l_second = variable(l_undetermined, 1);
		// The wrapped DAControlPolicy's fireStates does nothing, so only the multi-device policy's
		// own events reach l_fired.
		MDWDefaultControlPolicy l_policy = new MDWDefaultControlPolicy(new DAControlPolicy() {
			public void fireStates() { }
		}, Arrays.<IDAVariable>asList(l_first, l_second));
		List<Boolean> l_fired = new ArrayList<>();
		l_policy.addControlPolicyListener(new MDWControlPolicyListener() {
			public void undeterminedChanged(boolean isUndetermined) { l_fired.add(isUndetermined); }
		});
		// initialize runs after the listener is added, so a state fired during initialization is
		// recorded as well.
		l_policy.initialize(null);

		// the second variable's values come to agree, the first's still differ
		l_undetermined[1] = false;
		m_variableListeners.get(1).undeterminedChanged(l_second, false);

		// Exactly one TRUE is expected, with no FALSE after it, because the first variable is
		// still undetermined when the second one stops being undetermined.
		assertEquals(Arrays.asList(Boolean.TRUE), l_fired);
	}

	/** @return a variable whose undetermined flag is flags[index]; its listeners are kept in m_variableListeners */
	private IMDWVariable variable(boolean[] flags, int index) {
		// A dynamic proxy that answers only the calls handled below; every other method returns
		// null.
		return (IMDWVariable) Proxy.newProxyInstance(IMDWVariable.class.getClassLoader(), new Class<?>[] { IMDWVariable.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "isUndetermined": return flags[index];
			case "addVariableListener": return m_variableListeners.add((MDWVariableListener) a[0]);
			// hashCode and equals go by identity so that the policy can store and compare the two
			// proxies as distinct objects.
			case "hashCode": return System.identityHashCode(p);
			case "equals": return p == a[0];
			default: return null;
			}
		});
	}
}
