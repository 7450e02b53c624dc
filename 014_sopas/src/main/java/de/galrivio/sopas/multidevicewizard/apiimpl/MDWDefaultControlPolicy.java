/*
 * Multi-device policy whose undetermined state follows a set of related variables, keeping only
 * those of the multi-device variable type. Initialize attaches one shared observer to each of them
 * before the base policy starts, and terminate detaches it after the base stops. When a related
 * variable reports an undetermined change, the observer recomputes the state over all of them and
 * fires it.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl;

import de.galrivio.sopas.control.api.DAControlPolicy;
import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.multidevicewizard.api.IMDWVariable;
import de.galrivio.sopas.multidevicewizard.api.MDWControlPolicy;
import de.galrivio.sopas.multidevicewizard.api.MDWVariableListener;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.CollectionUtils;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.IPredicate;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.ITransformer;

import java.util.Collection;

public class MDWDefaultControlPolicy extends MDWControlPolicy {

	private static final class CastToIMDWVariable implements ITransformer<IDAVariable, IMDWVariable> {
		public IMDWVariable transform(IDAVariable variable) {
			return (IMDWVariable)variable;
		}
	}

	private static final class InstanceOfIMDWVariable implements IPredicate<IDAVariable> {
		public boolean evaluate(IDAVariable variable) {
			return variable instanceof IMDWVariable;
		}
	}

	private final Collection<IMDWVariable> m_relatedVariables;
	private final MDWVariableObserver m_variableObserver;

	public MDWDefaultControlPolicy(DAControlPolicy defaultPolicy, Collection<IDAVariable> relatedVariables) {
		super(defaultPolicy);
		// Filter, then cast: the cast can't fail because the predicate has already dropped every
		// other variable type. For example, three related variables of which two are multi-device
		// leave a list of two.
		m_relatedVariables = CollectionUtils.transform(CollectionUtils.filter(relatedVariables, new InstanceOfIMDWVariable()), new CastToIMDWVariable());
		m_variableObserver = new MDWVariableObserver();
	}

	@Override
	public void initialize(IDAControlContext context) {
		for( IDAVariable v : m_relatedVariables ) {
			v.addVariableListener(m_variableObserver);
		}
		super.initialize(context);
	}

	@Override
	public void terminate() {
		super.terminate();
		for( IDAVariable v : m_relatedVariables ) {
			v.removeVariableListener(m_variableObserver);
		}
	}


	private class MDWVariableObserver extends MDWVariableListener {

		@Override
		public void undeterminedChanged(IMDWVariable source, boolean undetermined) {
			// The policy is undetermined while any of the related variables is undetermined.
			boolean l_undetermined = false;
			for( IMDWVariable v : m_relatedVariables ) {
				// The result is an OR over all variables, whichever one fired, and the event's own
				// flag is not used. For example, states false, true, false yield true.
				l_undetermined |= v.isUndetermined();
			}
			MDWDefaultControlPolicy.this.fireUndeterminedChanged(l_undetermined);
		}

	}

}
