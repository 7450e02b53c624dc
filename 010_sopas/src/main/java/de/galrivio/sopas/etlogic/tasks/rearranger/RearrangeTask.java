/*
 * Rearranges several devices automatically as one undoable step. A validation handler refuses to
 * start while any device window is open. doWork keeps devices whose stored connection cannot be
 * opened and whose best match is not taken yet, and asks for confirmation when some of them need a
 * device replace. It then clears their communication settings, applies each best match and
 * replaces the flagged devices. The shared command is pushed onto the command stack in a finally
 * block when not empty, and the topology pane is rebuilt.
 */
package de.galrivio.sopas.etlogic.tasks.rearranger;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.devicereplace.DeviceReplaceException;
import de.galrivio.sopas.etlogic.tasks.devicereplace.DeviceReplaceTask;
import de.galrivio.sopas.etlogic.topology.ITopologyView;
import de.galrivio.sopas.etlogic.util.MessageBoxContentUtils;
import de.galrivio.sopas.etlogic.view.topology.ConnectionMatcher;
import de.galrivio.sopas.etlogic.view.topology.IMatch;
import de.galrivio.sopas.etlogic.view.topology.MatchedConnectionCollection;
import de.galrivio.sopas.framework.device.communicator.CompatibilityException;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.framework.sdd.matching.IDeviceMatcher;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.FXValidationHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.IDeviceIdent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.stage.Window;

public class RearrangeTask extends GlobalTask<Void>
{
	private static final Logger LOGGER = Logger.getLogger(RearrangeTask.class.getName());
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(RearrangeTask.class);

	private final List<IETDevice> m_devicesToRearrange;
	private final ConnectionMatcher m_connectionMatcher;

	/**
	 * Devices chosen for rearranging, mapped to their matches; as a HashMap its iteration order in
	 * the confirm, clear and apply steps is unspecified.
	 */
	private final HashMap<IETDevice, MatchedConnectionCollection> m_preparedDevices;
	/**
	 * Filled by confirmDeviceReplace with devices whose first match has no match type, and read by
	 * apply and replaceDevices.
	 */
	private final List<IETDevice>			m_subjectForDeviceReplace;
	/**
	 * One command holds the states of all devices, so the whole rearrange is undone together.
	 */
	private final RearrangeCommand m_rearrangeCommand;
	private final IRearrangeCommandStack m_rearrangeCommandStack;
	private final Window m_owner;

	public RearrangeTask(List<IETDevice> devicesToRearrange, ConnectionMatcher connectionMatcher, IRearrangeCommandStack rearrangeCommandStack, RearrangeResultHandler resultHandler, Window owner)
	{
		super(RES.getString("rearranger.task.title"), new PreconditionsValidationHandler(devicesToRearrange, owner), resultHandler);
		m_owner = owner;
		m_devicesToRearrange = devicesToRearrange;
		m_connectionMatcher = connectionMatcher;
		m_rearrangeCommandStack = rearrangeCommandStack;
		m_preparedDevices = new HashMap<>();
		m_subjectForDeviceReplace = new ArrayList<>();
		m_rearrangeCommand = new RearrangeCommand(resultHandler);
	}

	@Override
	protected Void doWork() throws Exception
	{
		try
		{
			updateMessage(RES.getString("rearranger.task.collect.devices"));
			collectionDevicesToRearrange();
			updateMessage(RES.getString("rearranger.task.confirm.devices.replace"));
			// A NO answer stops before any settings change; the finally block still runs, but the
			// topology rebuild is skipped.
			if(!confirmDeviceReplace()) return null;
			updateMessage(RES.getString("rearranger.task.remove.existing.settings"));
			removeExistingCommunicationKeys();
			updateMessage(RES.getString("rearranger.task.rearrange.devices"));
			rearrange();
			updateMessage(RES.getString("rearranger.task.replace.devices"));
			replaceDevices();
		}
		finally
		{
			// In finally so states recorded before an exception in a later step are still pushed.
			pushChangeOnCommandStack();
		}
		if(AppContext.getBean("TopologyPane", ITopologyView.class)!=null) AppContext.getBean("TopologyPane", ITopologyView.class).rebuildTopology();
		return null;
	}

	private boolean confirmDeviceReplace() throws InvocationTargetException
	{
		IDeviceMatcher l_matcher = (IDeviceMatcher) AppContext.getBean("DeviceMatcher");
		for (IETDevice l_device : m_preparedDevices.keySet())
		{
			MatchedConnectionCollection l_matches = m_preparedDevices.get(l_device);
			// only the first match of each device is checked
			for(IMatch l_match : l_matches)
			{
				// The loop always breaks after its first pass, so only the first match decides,
				// and an empty collection flags nothing.
				DeviceMatcher.MatchType l_matchResult = l_matcher.findMatchType(l_device.getIdent(), l_match.getScannedDevice().getType(), l_match.getScannedDevice().getVersion());   
				if(l_matchResult == null) m_subjectForDeviceReplace.add(l_device);
				break;
			}
		}
		if (!m_subjectForDeviceReplace.isEmpty())
		{
			StringBuilder l_sb = new StringBuilder();
			for (IETDevice l_device : m_subjectForDeviceReplace)
			{
				l_sb.append("\n"+l_device.getLabel()+", "+l_device.getVersion());
			}
			// The question is built and shown on the FX thread while this worker waits for the
			// answer; each flagged device adds a line "label, version", Cancel is hidden and NO is
			// the default.
			DialogOption l_dlgOption = FXUtil.callLaterAndWait(()->MessageBox.QuestionBuilder.create().owner(m_owner).dialogTitle(RES.getString("rearranger.task.title")).title(RES.getString("rearrange.multiple.devices.task.title")).message(RES.getMessage("rearrange.multiple.devices.task.message", l_sb)).hideCancel().defaultOption(DialogOption.NO).build().showModal());
			// Cleared whenever at least one device needs a replace, whatever the answer, so the
			// previous states recorded during collection are dropped.
			m_rearrangeCommand.clear();
			if(DialogOption.NO.equals(l_dlgOption))
			{
				return false;
			}
		}
		return true;
	}

	private void collectionDevicesToRearrange()
	{
		for (IETDevice l_device : m_devicesToRearrange)
		{
			addPossibleMatch(l_device);
		}
	}

	private void pushChangeOnCommandStack()
	{
		if (m_rearrangeCommand.isEmpty())
		{
			return;
		}
		m_rearrangeCommandStack.push(m_rearrangeCommand);
	}

	/**
	 * A device is kept only if its current connection fails and its best match is not taken; for
	 * two devices with the same best match the first one visited wins. Its previous key is
	 * recorded when it is kept.
	 */
	private void addPossibleMatch(IETDevice device)
	{
		if (!checkConnection(device))
		{
			MatchedConnectionCollection l_match = m_connectionMatcher.match(device);
			if (l_match.matches() && !isBestMatchReserved(l_match))
			{
				m_preparedDevices.put(device, l_match);
				m_rearrangeCommand.addPreviousState(device, device.getConnectionKey());
			}
		}
	}

	/**
	 * Compares by equals against the best match of every device kept so far.
	 */
	private boolean isBestMatchReserved(MatchedConnectionCollection match)
	{
		for (MatchedConnectionCollection l_mcc : m_preparedDevices.values())
		{
			if (match.bestMatch().equals(l_mcc.bestMatch()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * True only for COMMUNICATION_SET when both going online and going offline succeed, leaving
	 * that device in place. A caught exception falls through into the following cases, which like
	 * all other states return false.
	 */
	private boolean checkConnection(IETDevice device)
	{
		switch (device.getModelState())
		{
			case COMMUNICATION_SET:
				try
				{
					device.getCoreDevice().goOnline();
					device.getCoreDevice().goOffline();
					return true;
				}
				catch (final IOException | CompatibilityException | DAException l_exception)
				{
					LOGGER.log(Level.INFO, "Could not open connection. Device can be used for automatic rearrange.", l_exception);
				}
			case GOING_OFFLINE:
			case GOING_ONLINE:
			case CONFIGURED:
			case RUNNING:
			case EXISTING_CREATED:
			case NEW_CREATED:
			case UP:
			case CHECK_CONNECTION:
			case ONLINE:
			default:
				return false;
		}
	}

	private void removeExistingCommunicationKeys()
	{
		// All settings are cleared before any match is applied, so no match is applied while
		// another kept device still holds its old settings.
		for (IETDevice l_device : m_preparedDevices.keySet())
		{
			l_device.clearCommunicationSettings();
		}
	}

	/**
	 * Each flagged device is replaced with parameter restore only, directly in this task. An
	 * exception stops the remaining replacements and the message. Replaced devices that are not
	 * available are reported together in one message.
	 */
	private void replaceDevices() throws DeviceReplaceException
	{
		List<IETDevice> l_unavailableDevices = new ArrayList<IETDevice>();
		for (IETDevice l_device : m_subjectForDeviceReplace)
		{
			DeviceReplaceTask l_deviceReplaceTask = DeviceReplaceTask.Builder.create(l_device).restoreParameters(true).build();
			IETDevice l_targetDevice = l_deviceReplaceTask.doWork();
			if(!l_targetDevice.isAvailable())
			{
				l_unavailableDevices.add(l_targetDevice);
			}
		}
		
		//handle unavailable SDDs
		if(!l_unavailableDevices.isEmpty())
		{
			createMessageSddsUnavailable(l_unavailableDevices);
		}
		
	}
	
	/**
	 * The message is built from the idents of the unavailable devices. It is shown by an enqueued
	 * task whose doWork does nothing and whose result handler shows the box owned by m_owner.
	 */
	private void createMessageSddsUnavailable(List<IETDevice> unavailableDevices)
	{
		// Create the content 
		List<IDeviceIdent> l_idents = unavailableDevices.stream().map(device -> device.getIdent()).collect(Collectors.toList()); 
		MessageBoxContent l_content = MessageBoxContentUtils.createMessageBoxContentSddsUnavailable(l_idents);
	
		// Create and enqueue GlobalTask to show possible SDDs missing
		GlobalTask<Void> l_informUserTask = new GlobalTask<Void>(l_content.getDialogTitle(), false, new FXResultHandler<Void>()
		{
			@Override
			protected void doHandleResult(Void result)
			{
				new FXMessageBoxHandler(m_owner).handleAndWait(l_content);
			}
		})
		{
			@Override
			protected Void doWork() throws Exception
			{
				return null;
			}
		};
	
		IGlobalTaskManager l_globalTaskExecutor = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
		l_globalTaskExecutor.enqueue(l_informUserTask);
	}
	
	private void rearrange()
	{
		for (Map.Entry<IETDevice, MatchedConnectionCollection> l_entry : m_preparedDevices.entrySet())
		{
			apply(l_entry);
		}
	}

	/**
	 * Applies the best match of one device. Devices flagged for replace get no post state; for
	 * them replaceDevices runs afterwards.
	 */
	private void apply(Map.Entry<IETDevice, MatchedConnectionCollection> entry)
	{
		IETDevice l_device = entry.getKey();
		entry.getValue().applyBestMatch(this);
		if(!m_subjectForDeviceReplace.contains(l_device)) m_rearrangeCommand.addPostState(l_device, l_device.getConnectionKey());
	}

	/**
	 * Fails as soon as any device has its window open, after showing a warning on the FX thread
	 * and waiting for it to close. Any exception during the check also fails, with no message.
	 */
	private static class PreconditionsValidationHandler extends FXValidationHandler
	{

		private final List<IETDevice>	m_devicesToRearrange;
		private final Window m_owner;

		public PreconditionsValidationHandler(List<IETDevice> devicesToRearrange, Window owner)
		{
			m_devicesToRearrange = devicesToRearrange;
			m_owner = owner;
		}

		@Override
		protected boolean validate()
		{
			try
			{
				for (IETDevice l_device : m_devicesToRearrange)
				{
					if (l_device.isDeviceWindowOpen())
					{
						FXUtil.runLaterAndWait(()->MessageBox.WarningBuilder.create().owner(m_owner).dialogTitle(RES.getString("rearranger.task.title")).title(RES.getString("rearrange.preconditions.opendevicewindow.title")).message(RES.getString("rearrange.preconditions.opendevicewindow.message")).build().showModal());
						return false;
					}
				}
			}
			catch (Exception exception)
			{
				return false;
			}
			return true;
		}
	}

}
