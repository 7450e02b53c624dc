package de.galrivio.sopas.framework.frontend.layout.legacydefaultui;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.context.IApplicationContext;
import de.galrivio.sopas.framework.frontend.layout.ILayout;

import java.awt.Frame;

import javax.swing.JFrame;

/**
 * Context for UI.
 */
public class LegacyContext implements IApplicationContext
{
	/** the parent frame. */
	private JFrame m_parentFrame;
	/** the layout used. */
	private ILayout m_layout;
	/** the device. */
	private IDeviceObject m_device;

	/**
	 * Constructor.
	 * 
	 * @param parent the parent frame.
	 * @param device the device.
	 * @param layout the layout.
	 */
	public LegacyContext(final JFrame parent, final IDeviceObject device, final ILayout layout)
	{
		// References are stored as given, with no null checks, so the getters hand back whatever
		// the caller passed, including null.
		m_parentFrame = parent;
		m_layout = layout;
		m_device = device;
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.context.IApplicationContext#getCurrentLayout()
	 */
	@Override
	public ILayout getCurrentLayout()
	{
		return m_layout;
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.context.IApplicationContext#getRootWindow()
	 */
	@Override
	public Frame getRootWindow()
	{
		// The JFrame is returned as its Frame supertype, which is the type the context interface
		// declares.
		return m_parentFrame;
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.context.IApplicationContext#getDevice()
	 */
	@Override
	public IDeviceObject getDevice()
	{
		return m_device;
	}

}
