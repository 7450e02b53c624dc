/*
 * Runs as a task that parses every selected device into one shared tree of compare nodes and
 * returns its root to the result handler. A plain device is parsed straight into the root under
 * its own UID. A system gets one child per slot, keyed by the slot id, and each slot's core device
 * is parsed into that child under the system's UID. The parser is chosen per core device by its
 * description type. Validation admits exactly two devices, and both must be available.
 */
package de.galrivio.sopas.etlogic.compare;

import de.galrivio.sopas.etlogic.compare.tree.TreeNode;
import de.galrivio.sopas.etlogic.compare.tree.parser.IDeviceCompareDescriptionParser;
import de.galrivio.sopas.etlogic.compare.tree.parser.JaxbDescriptionParser;
import de.galrivio.sopas.etlogic.compare.tree.parser.LegacyDescriptionParser;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.etlogic.modelcontext.IETSystemSlot;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.framework.sdd.provider.LegacyDeviceDescription;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.Arrays;
import java.util.List;

/**
 * Builds a tree of all devices (or system slots) 
 * and their variables.
 */
public class BuildDeviceCompareTreeTask extends LocalTask<ITreeNode>
{
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(BuildDeviceCompareTreeTask.class);
	
	private static final int MIN_REQUIRED_DEVICES = 2;
	private static final int MAX_SUPPORTED_DEVICES = 2;
	
	/**
	 * doWork and the parse methods reach parsers and the root only through these two factories,
	 * which the constructor sets.
	 */
	private IParameterizedFactory<ICoreDevice, IDeviceCompareDescriptionParser> m_parserFactory;
	private IFactory<ITreeNode> m_rootNodeFactory;
		
	private final List<IETDevice> m_devices;
	
	public BuildDeviceCompareTreeTask(List<IETDevice> devices, IResultHandler<ITreeNode> resultHandler)
	{
		super(RES.getString("BuildDeviceCompareTreeTask.title"),
				true, validationHandler(devices),
				resultHandler);

		m_devices = devices;
		m_parserFactory = this::createDeviceDescriptionParser;
		m_rootNodeFactory = TreeNode::new;
	}

	@Override
	protected ITreeNode doWork() throws Exception
	{
		ITreeNode l_root = m_rootNodeFactory.create();
		m_devices.forEach(device -> this.parse(device, l_root));
		return l_root;
	}

	private void parse(IETDevice device, ITreeNode root)
	{
		if (device.isSystem())
		{
			this.parseSystem(device.toSystem(), root);
		}
		else
		{
			m_parserFactory.create(device.getCoreDevice()).parse(device.getUID(), device.getCoreDevice(), root);
		}
	}

	private void parseSystem(IETSystem system, ITreeNode root)
	{
		for (IETSystemSlot l_slot : system.getSystemSlots())
		{

			// The cast assumes every slot is an ETSlotModelContext; any other IETSystemSlot
			// implementation throws ClassCastException here.
			ICoreDevice l_slotCoreDevice = ((ETSlotModelContext) l_slot).getCoreDevice();
			ITreeNode l_slotRoot = root.addChild(Arrays.asList(l_slot.getId()));
			m_parserFactory.create(l_slotCoreDevice).parse(system.getUID(), l_slotCoreDevice, l_slotRoot);
		}
	}

	private IDeviceCompareDescriptionParser createDeviceDescriptionParser(ICoreDevice device)
	{
		// A LegacyDeviceDescription gets the legacy parser. Any other description, null included,
		// gets the JAXB parser.
		if ((device.getDescription() instanceof LegacyDeviceDescription))
		{
			return new LegacyDescriptionParser();
		}
		else
		{
			return new JaxbDescriptionParser();
		}
	}
	
	public static IValidationHandler validationHandler(List<IETDevice> devices)
	{

		return new IValidationHandler()
		{
			@Override
			public boolean isValid() throws InterruptedException
			{
				// MIN and MAX are both 2, so a list of 1 or 3 devices fails here before
				// availability is checked.
				if (devices.size() < MIN_REQUIRED_DEVICES || devices.size() > MAX_SUPPORTED_DEVICES)
				{
					return false;
				}
				else if (devices.stream().anyMatch(device -> !device.isAvailable()))
				{
					return false;
				}

				return true;
			}
		};
	}

}
