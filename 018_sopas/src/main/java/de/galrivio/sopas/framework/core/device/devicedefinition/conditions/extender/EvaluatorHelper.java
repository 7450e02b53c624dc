package de.galrivio.sopas.framework.core.device.devicedefinition.conditions.extender;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.ICIDLookup;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.evaluate.DefaultConditionEvaluator;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.evaluate.IConditionEvaluator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class to find a condition evaluator by its name. Custom implementations
 * can be retrieved through an {@link IConditionEvaluatorExtender}.
 * 
 * 
 */
public final class EvaluatorHelper {

	private static final Logger LOG = Logger.getLogger(EvaluatorHelper.class.getName());

	private static final String ATTR_CLASSIC = "Classic";

	private final Map<Object, Object> m_evaluatorsByName = new HashMap<Object, Object>();

	private Object m_defaultImplementor;
	private DefaultConditionEvaluator m_defaultEvaluator;
	private IConditionEvaluatorExtender m_cee = null;

	private ClassLoader m_classLoader;

	private ICIDLookup m_cidLookup;

	/**
	 * Initialize this helper instance.
	 * 
	 * @param cidLookup
	 * 			  provider for classIDs of packets
	 * @param packageEntity
	 *            the managing package
	 * @param defaultImplementor
	 *            the implementor used for 'Classic' conditions
	 * @throws IllegalArgumentException
	 *             if <code>cidLookup</code> or <code>defaultImplementor</code>
	 *             is <code>null</code>
	 */
	public void initialize(ICIDLookup cidLookup, IPackageEntity packageEntity, Object defaultImplementor) {
		if (cidLookup == null) throw new IllegalArgumentException("cidLookup");
		if (defaultImplementor == null) throw new IllegalArgumentException("defaultImplementor");
		m_cidLookup = cidLookup;
		m_defaultImplementor = defaultImplementor;
		if (packageEntity != null) {
			// Without a package, m_cee and m_classLoader stay null. Only the default evaluator or
			// "Classic" names can then be served, and the default evaluator is initialized with a
			// null class loader.
			m_cee = (IConditionEvaluatorExtender) packageEntity.getExtender(IConditionEvaluatorExtender.EXTENDER);
			m_classLoader = packageEntity.getClassLoader();
		}
		m_defaultEvaluator = new DefaultConditionEvaluator();
		m_defaultEvaluator.initialize(cidLookup, m_classLoader, defaultImplementor);
	}

	/**
	 * Terminate this helper instance. The helper is not reusable after a call to
	 * this method.
	 */
	public void terminate() {
		// Only evaluators created through the extender live in the map. The default evaluator is
		// terminated separately below.
		for (Iterator<?> i = m_evaluatorsByName.values().iterator(); i.hasNext(); ) {
			IConditionEvaluator l_evaluator = (IConditionEvaluator) i.next();
			l_evaluator.terminate();
		}
		m_evaluatorsByName.clear();
		m_cee = null;
		// The null check lets terminate run before initialize or a second time without failing.
		if (m_defaultEvaluator != null) {
			m_defaultEvaluator.terminate();
			m_defaultEvaluator = null;
		}
		m_defaultImplementor = null;
		m_cidLookup = null;
	}

	/**
	 * Retrieve the condition evaluator named <code>name</code>.
	 * 
	 * @param name
	 *            name of the evaluator
	 * @return the condition evaluator or <code>null</code> if there is no
	 *         evaluator with the given name
	 */
	public IConditionEvaluator getConditionEvaluator(String name) {
		IConditionEvaluator l_result = null;
		// A null name or "Classic" in any letter case selects the default evaluator, which is
		// never put in the map.
		if (name == null || ATTR_CLASSIC.equalsIgnoreCase(name)) {
			l_result = m_defaultEvaluator;
		} else {
			l_result = (IConditionEvaluator) m_evaluatorsByName.get(name);
			if (l_result == null) {
				// without a package there is no extender to ask
				l_result = m_cee != null ? m_cee.createConditionEvaluator(name) : null;
				if (l_result != null) {
					// Evaluators from the extender come back uninitialized, so they are
					// initialized here before being cached. They get the same lookup, class loader
					// and implementor as the default evaluator.
					l_result.initialize(m_cidLookup, m_classLoader, m_defaultImplementor);
					// The cache is keyed by the evaluator's own getName().
					m_evaluatorsByName.put(l_result.getName(), l_result);
				} else {
					// Failures are not cached, so an unknown name is asked of the extender and
					// logged again on each call.
					LOG.log(Level.SEVERE, "Unknown ConditionEvaluator: {0}.", name);
				}
			}
		}
		return l_result;
	}

}
