/*
 * Moves one device onto a chosen match as a progress-reporting task and records the change for
 * undo. doWork takes the device offline, clears its communication settings and applies the match.
 * It then checks the device ident against the scanned type and version: with no match type it runs
 * a device replace and drops the recorded states; otherwise it records the new connection key. The
 * command is pushed onto the command stack in a finally block, and the topology pane is rebuilt
 * afterwards. If the replaced device is not available, a warning is shown through a separately
 * enqueued task.
 */
package de.galrivio.sopas.etlogic.tasks.rearranger;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.devicereplace.DeviceReplaceTask;
import de.galrivio.sopas.etlogic.topology.ITopologyView;
import de.galrivio.sopas.etlogic.view.topology.IMatch;
import de.galrivio.sopas.etlogic.view.topology.NoConnectionMatch;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.framework.sdd.matching.IDeviceMatcher;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.stage.Stage;

public class RearrangeSingleDeviceTask extends GlobalTask<Void>
{

	private final static ResourceDriver RES = ResourceDriver.getResourceDriver(RearrangeSingleDeviceTask.class);
	
	private final IETDevice m_device;
	private final IMatch m_match;
	private final IRearrangeCommandStack m_rearrangeCommandStack;
	private RearrangeResultHandler m_resultHandler;
	private final IDeviceMatcher m_matcher;
    
	public RearrangeSingleDeviceTask(final IETDevice device, final IMatch match, final IRearrangeCommandStack rearrangeCommandStack, RearrangeResultHandler resultHandler, IDeviceMatcher matcher)
	{
		super(RES.getString("rearrange.single.device.task.title"), resultHandler);
		m_device = device;
		m_match = match;
		m_rearrangeCommandStack = rearrangeCommandStack;
		m_resultHandler = resultHandler;
		m_matcher = matcher;
	}

	@Override
	protected Void doWork() throws Exception
	{
		// A null device ends the task at once, without recording a command or rebuilding the
		// topology.
		if (m_device == null)
		{
			return null;
		}

		// Collects the previous and post connection keys of the device so the rearrange can be
		// undone as one command.
		RearrangeCommand l_rearrangeCommand = new RearrangeCommand(m_resultHandler);
		try
		{
			// Progress is reported five times, as 0 to 4 of 4, so the last call at the end of the
			// try block shows the task as complete.
			long l_maxSteps = 4;
			long l_currentStep = 0;

			updateProgress(l_currentStep++, l_maxSteps);
			// The previous key is captured before going offline and clearing settings, while the
			// original connection is still set.
			l_rearrangeCommand.addPreviousState(m_device, m_device.getConnectionKey());
			
			// The go-offline task is executed with this task passed in, before the communication
			// settings are cleared.
			m_device.getTaskFactory().createGoOfflineTask(m_resultHandler, false, false).execute(this);

			updateProgress(l_currentStep++, l_maxSteps);	
			updateMessage(RES.getString("rearrange.single.device.task.clear.settings"));
			m_device.clearCommunicationSettings();
			
			updateProgress(l_currentStep++, l_maxSteps);
			updateMessage(RES.getString("rearrange.single.device.task.apply.settings"));
			m_match.apply(m_device, this);

			updateProgress(l_currentStep++, l_maxSteps);
			// For a NoConnectionMatch the scanned-device check is skipped and only the post state
			// is recorded.
			if (!noConnectionSelected())
			{
				DeviceMatcher.MatchType l_matchResult = m_matcher.findMatchType(m_device.getIdent(), m_match.getScannedDevice().getType(), m_match.getScannedDevice().getVersion());   
				// A null match type means the matcher found no fit between the device ident and
				// the scanned type and version, so the device is replaced with restored
				// parameters, reauthentication and going online.
				if(l_matchResult == null)
				{
					updateMessage(RES.getString("rearrange.single.device.task.replace.device"));
					DeviceReplaceTask l_deviceReplaceTask = DeviceReplaceTask.Builder.create(m_device).restoreParameters(true).reauthenticate(true).goOnline(true, new FXMessageBoxHandler(AppContext.getBean("PrimaryStage", Stage.class))).build();
					// doWork is called directly, so the replace runs inside this task instead of
					// being enqueued.
					IETDevice l_device = l_deviceReplaceTask.doWork();
					if(!l_device.isAvailable())
					{
						createMessageSddsUnavailable(l_device);
					}
					//clear commands that are not undoable currently
					l_rearrangeCommand.clear();	
				}
				else
				{
					l_rearrangeCommand.addPostState(m_device, m_device.getConnectionKey());			
				}				
			}
			else
			{
				l_rearrangeCommand.addPostState(m_device, m_device.getConnectionKey());			
			}

			updateProgress(l_currentStep++, l_maxSteps);
		}
		finally
		{
			// Runs even when a step throws, so a command with recorded states is still pushed.
			if (!l_rearrangeCommand.isEmpty()) m_rearrangeCommandStack.push(l_rearrangeCommand);
		}
		// The topology pane bean is looked up twice; the rebuild is skipped when it is absent and
		// also when the try block throws.
		if(AppContext.getBean("TopologyPane", ITopologyView.class)!=null) AppContext.getBean("TopologyPane", ITopologyView.class).rebuildTopology();
		return null;
	}

	private boolean noConnectionSelected()
	{
		return m_match instanceof NoConnectionMatch;
	}
	
	/**
	 * The message is the first resource text, a blank line, "label - version", then the second
	 * resource text.
	 */
	private void createMessageSddsUnavailable(IETDevice unavailableDevice)
	{
		StringBuilder l_sb = new StringBuilder();
		l_sb.append(RES.getString("add.uninstalled.devices.message.1.eq1"));
    	l_sb.append("\n\n");
    	l_sb.append(unavailableDevice.getLabel() + " - " + unavailableDevice.getVersion() + "\n");
    	l_sb.append(RES.getString("add.uninstalled.devices.message.2.eq1"));
    	MessageBoxContent l_content = MessageBoxContent.WarningBuilder.create().dialogTitle(RES.getString("add.uninstalled.devices.dialogtitle.eq1")).message(l_sb.toString()) .title(RES.getString("add.uninstalled.devices.title")).build(); ;

		// Create and enqueue GlobalTask to show possible SDDs missing
		GlobalTask<Void> l_informUserTask = new GlobalTask<Void>(RES.getString("add.uninstalled.devices.dialogtitle.eq1"), false,new FXResultHandler<Void>()
		{
			@Override
			protected void doHandleResult(Void result)
			{
				Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
				new FXMessageBoxHandler(l_primary).handleAndWait(l_content);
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
	
}
