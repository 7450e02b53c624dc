/*
 * Adapts a result handler for lists of SystemDeviceInfo so it can also show message boxes. All
 * three message box methods pass their content unchanged to the handler given at construction. The
 * class is abstract, so subclasses supply the result handling itself.
 */
package de.galrivio.sopas.etlogic.cloud.system;

import de.galrivio.sopas.etlogic.spc.system.SystemDeviceInfo;
import de.galrivio.sopas.one.toolkit.fx.messagebox.DecisionBoxContent;
import de.galrivio.sopas.one.toolkit.fx.messagebox.IMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.messagebox.MessageBoxContent;
import de.galrivio.sopas.one.toolkit.fx.messagebox.MessageOption;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;

import java.util.List;

public abstract class ProductIdResultHandler implements IResultHandler<List<SystemDeviceInfo>>, IMessageBoxHandler
{
	/**
	 * Receives every forwarded call. The constructor does not check it for null, so a null handler
	 * fails at the first message box.
	 */
	private final IMessageBoxHandler m_messageBoxHandler;
	
	public ProductIdResultHandler(IMessageBoxHandler messageBoxHandler)
	{
		this.m_messageBoxHandler = messageBoxHandler;
	}
	
	@Override
	public void handle(MessageBoxContent messageBoxContent)
	{
		this.m_messageBoxHandler.handle(messageBoxContent);
	}
	
	@Override
	public MessageOption handleAndWait(MessageBoxContent messageBoxContent)
	{
		return m_messageBoxHandler.handleAndWait(messageBoxContent);
	}
	@Override
	public <T extends Enum<T>> T handleAndWait(DecisionBoxContent<T> decisionBoxContent)
	{
		return m_messageBoxHandler.handleAndWait(decisionBoxContent);
	}
	
}
