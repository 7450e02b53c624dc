/*
 * Binds a control to a device variable with undo support. writeNode reads the variable twice,
 * copies the edited member into the second copy, and writes to the device only when it differs
 * from the first. When such a write happens, postUndo registers an undo step with both root
 * values. A variable listener pushes every value change to the control.
 */
package de.galrivio.sopas.standardcontrols.strategy;

import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.standardcontrols.PassiveControl;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class VariableStrategy extends AbstractStrategy {
	private final static Logger LOG = Logger.getLogger(VariableStrategy.class.getName());

	private final IDAVariable m_variable;

	private final DAVariableListener m_varListener;

	public VariableStrategy(final PassiveControl control, final IDAVariable variable, final String memberPath, final IDAControlContext context,
			final IControlExceptionHandler errorHandler) {
		super(context, control, memberPath, errorHandler);
		m_variable = variable;
		m_varListener = new VariableListener();
	}

	@Override
	public void addListener() {
		m_variable.addVariableListener(m_varListener);
	}

	@Override
	public void removeListener() {
		m_variable.removeVariableListener(m_varListener);

	}

	@Override
	public IDANode readNode() throws DAException {
		final IDANode l_rootNode = m_variable.read();
		return resolveValue(l_rootNode);
	}

	@Override
	public void writeNode(final IDANode node, final WriteResult writeResult) throws DAException {
		// The first read is kept unmodified as the undo value; a second read supplies the node
		// that copyToRootNode modifies.
		final IDANode l_oldRootValue = m_variable.read();
		writeResult.m_oldRootValue = l_oldRootValue;

		IDANode l_newRootValue = m_variable.read();
		copyToRootNode(l_newRootValue, node);
		writeResult.m_newRootValue = l_newRootValue;

		// If the edit leaves the value equal to the current one, nothing is written and
		// m_writeSuccess stays false, so no undo entry is posted.
		if (!l_oldRootValue.equals(l_newRootValue)) {
			m_variable.write(l_newRootValue);
			writeResult.m_writeSuccess = true;
		}

	}

	@Override
	protected void postUndo(final WriteResult writeResult) {
		if (writeResult.m_writeSuccess) {
			m_context.getUndoSupport().postVariableUndo(m_variable, writeResult.m_oldRootValue, writeResult.m_newRootValue, m_control);
		}
	}

	@Override
	public IDANode createTemplateNode() {
		// The template is a fresh value from the variable, narrowed to the member path.
		final IDANode l_node = m_variable.createValue();
		return resolveValue(l_node);
	}

	@Override
	public String getChoiceText(final IDAChoice choice) {
		return m_context.getResources().getChoiceText(m_variable, choice);
	}

	private final class VariableListener extends DAVariableListener {

		@Override
		public void valueChanged(final IDAVariable source, final IDANode value) {
			// The level check avoids building the log string when FINER logging is off.
			if (LOG.isLoggable(Level.FINER)) {
				LOG.log(Level.FINER, this.toString() + " / " + value);
			}

			// Every change is applied without filtering, and the resolved member becomes both the
			// shown value and the previous node.
			final IDANode l_resolvedValue = resolveValue(value);
			m_control.update(l_resolvedValue);
			m_control.setPreviousNode(l_resolvedValue);
		}
	}

}
