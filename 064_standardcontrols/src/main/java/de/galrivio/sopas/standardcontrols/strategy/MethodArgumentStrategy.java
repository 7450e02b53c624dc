/*
 * Binds a control to the argument register of one device method. It reads the register and narrows
 * it to the member path. It writes by fetching the current register, copying the edited member
 * into it and storing it back. A register listener refreshes the control whenever that method's
 * arguments change.
 */
package de.galrivio.sopas.standardcontrols.strategy;

import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAMethodArgumentRegisterListener;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.standardcontrols.PassiveControl;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;

public class MethodArgumentStrategy extends AbstractStrategy {
	private final IDAMethod m_method;

	private final IDALegacyMethodRegister m_methodRegister;

	private DAMethodArgumentRegisterListener m_methodArgumentRegisterListener;

	public MethodArgumentStrategy(final PassiveControl control, final String memberPath, final IDAControlContext context,
			final IDAMethod method, final IControlExceptionHandler errorHandler) {
		super(context, control, memberPath, errorHandler);
		this.m_method = method;
		// The register is taken once, at construction; addListener and removeListener must use it
		// with the same listener instance to pair correctly.
		this.m_methodRegister = context.getDevice().getMethodRegister();
		this.m_methodArgumentRegisterListener = new MethodArgumentRegisterListener();
	}

	@Override
	public void addListener() {
		m_methodRegister.addMethodArgumentRegisterListener(m_methodArgumentRegisterListener);

	}

	@Override
	public void removeListener() {
		m_methodRegister.removeMethodArgumentRegisterListener(m_methodArgumentRegisterListener);

	}

	@Override
	public IDANode readNode() throws DAException {
		final IDANode l_rootNode = m_methodRegister.getArgumentRegister(m_method);
		return resolveValue(l_rootNode);
	}

	@Override
	public void writeNode(final IDANode node, final WriteResult writeResult) throws DAException {
		final IDANode l_node = m_methodRegister.getArgumentRegister(m_method);
		copyToRootNode(l_node, node);
		m_methodRegister.setArgumentRegister(m_method, l_node);
	}

	@Override
	public IDANode createTemplateNode() {
		// The template is built from fresh method arguments, not from the current register
		// contents.
		final IDANode l_node = m_method.createArgs();
		return resolveValue(l_node);
	}

	@Override
	public String getChoiceText(final IDAChoice choice) {
		// For method "Foo" and choice label "Bar" the key is "TX_CID_CHOICE_Foo.MethodArg_Bar".
		return m_context.getResources().getText("TX_CID_CHOICE_" + m_method.getName() + ".MethodArg_" + choice.getLabel()); //NON-NLS
	}

	private final class MethodArgumentRegisterListener extends DAMethodArgumentRegisterListener {

		@Override
		public void argumentRegisterChanged(final IDAMethod method, final IDANode node) {
			// Methods are matched by name, not by identity; the control gets the resolved member
			// both as its displayed value and as its previous node.
			if ((m_method != null) && (m_method.getName().equals(method.getName()))) {
				final IDANode l_resolvedValue = resolveValue(node);
				m_control.update(l_resolvedValue);
				m_control.setPreviousNode(l_resolvedValue);
			}

		}
	}

}
