/*
 * Binds a control to the result register of one device method, which it only reads. readNode
 * resolves the result register to the member path. A result register listener pushes changes to
 * the control when the method name matches. Writing is a no-op, so a write still runs the executor
 * job and reports the download mode to the control, but nothing on the device changes.
 */
package de.galrivio.sopas.standardcontrols.strategy;

import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAMethodResultRegisterListener;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.standardcontrols.PassiveControl;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.common.IMessageConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MethodResultStrategy extends AbstractStrategy {
	private final static Logger LOG = Logger.getLogger(MethodResultStrategy.class.getName());

	private final IDAMethod m_method;

	private final IDALegacyMethodRegister m_methodRegister;

	/**
	 * Created in the constructor and attached to the method register only when addListener is
	 * called.
	 */
	private DAMethodResultRegisterListener m_methodResultRegisterListener;

	public MethodResultStrategy(final PassiveControl control, final String memberPath, final IDAControlContext context, final IDAMethod method,
			final IControlExceptionHandler errorHandler) {
		super(context, control, memberPath, errorHandler);
		this.m_method = method;
		this.m_methodRegister = context.getDevice().getMethodRegister();
		this.m_methodResultRegisterListener = new MethodResultRegisterListener();
	}

	@Override
	public void addListener() {
		m_methodRegister.addMethodResultRegisterListener(m_methodResultRegisterListener);
	}

	@Override
	public void removeListener() {
		m_methodRegister.removeMethodResultRegisterListener(m_methodResultRegisterListener);
	}

	@Override
	public IDANode readNode() throws DAException {
		final IDANode l_rootNode = m_methodRegister.getResultRegister(m_method);
		return resolveValue(l_rootNode);
	}

	/**
	 * The write job still completes with a WriteResult, so the control's handleWriteResult is
	 * called with the captured download mode and no exception.
	 */
	@Override
	public void writeNode(final IDANode node, final WriteResult writeResult) throws DAException {
		// write is not supported by method result
	}

	/**
	 * Unlike the other strategies, the template is the current result register read from the
	 * device rather than a freshly created value. On a DAException the error is logged and
	 * reported, and null is returned.
	 */
	@Override
	public IDANode createTemplateNode() {
		IDANode l_node = null;
		try {
			l_node = readNode();
		} catch (final DAException e) {
			LOG.log(Level.SEVERE,IMessageConstants.COULD_NOT_READ_VARIABLE);
			m_errorHandler.logException(m_control,m_context,IMessageConstants.COULD_NOT_READ_VARIABLE,e);
		}
		return l_node;
	}

	@Override
	public String getChoiceText(final IDAChoice choice) {
		// For method "Foo" and choice label "Bar" the key is "TX_CID_CHOICE_Foo.MethodResult_Bar".
		return m_context.getResources().getText("TX_CID_CHOICE_" + m_method.getName() + ".MethodResult_" + choice.getLabel()); // NON-NLS
	}

	private final class MethodResultRegisterListener extends DAMethodResultRegisterListener {

		@Override
		public void resultRegisterChanged(final IDAMethod method, final IDANode node) {
			// Only notifications for a method with the same name are applied; the resolved member
			// becomes both the shown value and the previous node.
			if ((m_method != null) && (m_method.getName().equals(method.getName()))) {
				final IDANode l_resolvedValue = resolveValue(node);
				m_control.update(l_resolvedValue);
				m_control.setPreviousNode(l_resolvedValue);
			}
		}
	}
}
