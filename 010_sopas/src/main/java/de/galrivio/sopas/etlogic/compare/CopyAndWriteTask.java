/*
 * Copies selected compare tree values from a source device to a target device and writes them to
 * the target as one task. doWork first reduces the selected nodes to distinct root value nodes
 * that hold a target value. It copies each of these from source to target in the tree, then writes
 * the successful ones to the target's core variables on its device model executor, grouping those
 * variables for a download. An IMMEDIATE download mode is switched to ON_DEMAND for the run and
 * restored in a finally block. That block then starts the download if the target is online, and it
 * also flushes the log.
 */
package de.galrivio.sopas.etlogic.compare;

import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.download.DownloadUseCase;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.util.Pair;

/**
 * The CopyAndWriteTask task writes the selected values of the given nodes to the target device.<br>
 *<br>
 * This will either<br>
 * - hit writable nodes and writes the value parsed from the source device<br>
 * - hit a read-only node<br>
 * - hit a leaf node that doesn't match to any node of the source device at all<br>
 * - hit a branch node that doesn't match to any node of the source device at all<br>
 * 
 */
public class CopyAndWriteTask extends DeviceTask<Void>
{
	private static final Logger LOG = Logger.getLogger(CopyAndWriteTask.class.getName());
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CopyAndWriteTask.class);
	
	private final IETDevice m_source;
	private final IETDevice m_target;
	private final List<ITreeNode> m_nodes;
	private final IDeviceCompareLogger m_logger;
	private final IMessageBoxHandler m_messageBoxHander;
	

	public CopyAndWriteTask(final IETDevice source, final IETDevice target, final List<ITreeNode> nodes, final IDeviceCompareLogger logger, final IResultHandler<Void> resultHandler, final IMessageBoxHandler messageBoxHander)
	{
		super(target, RES.getMessage("CopyAndWriteTask.title", target.getLabel()), false, validationHandler(source, target), resultHandler);

		this.m_source = source;
		this.m_target = target;
		this.m_logger = logger;

		// A private copy, so the in-place sort in doWork leaves the caller's list untouched.
		this.m_nodes = new ArrayList<>(nodes);
		this.m_messageBoxHander = messageBoxHander;
	}

	@Override
	protected Void doWork() throws Exception
	{	
		m_logger.log(LogEntry.info(RES.getMessage("log.info.copy.start", m_target.getLabel())));
			
		// Kept so finally can decide whether to restore IMMEDIATE and download. A target already
		// in ON_DEMAND is left as it is and gets no download from this task.
		final DownloadMode l_oldTargetDownloadMode = m_target.getDownloadMode();
		// Keyed by slot id for a system target, or by the target UID otherwise. It is filled
		// during the write loop and passed to the download task.
		final Map<String, List<ICoreVariable>> l_variablesToDownload = new HashMap<>();
		final List<LogEntry> l_log = new LinkedList<>();
		
		try 
		{
			// Values are written with download mode ON_DEMAND; the download is performed afterwards
			if (l_oldTargetDownloadMode == DownloadMode.IMMEDIATE)
			{
				LOG.log(Level.FINE, "Switching download mode to ON_DEMAND");
				m_target.getCoreDevice().setDownloadMode(DownloadMode.ON_DEMAND);
			}
			
			// Sort nodes by their level
			m_nodes.sort((node1, node2) -> node1.getLevel() - node2.getLevel());
			
			// Registration of nodes which should be copied
			final Map<ITreeNode, ITreeNode> l_nodesToCopy = new HashMap<>();
			// Lower levels come first, so a node registers its root value nodes before a deeper
			// selection reaches them. The disjoint check then skips any selection that shares a
			// value node already registered.
			for (ITreeNode node : m_nodes) 
			{
				final List<ITreeNode> l_nodes = node.findRootValueNodes();
				if (!l_nodes.isEmpty() && Collections.disjoint(l_nodesToCopy.values(), l_nodes))
				{
					// When there are several value nodes, each is registered under itself. A
					// single one is keyed by the selected node, whose copyValue result later
					// decides its fate. Value nodes without a value for the target are skipped
					// either way.
					if (l_nodes.size() > 1)
					{
						for (final ITreeNode valueNode : l_nodes)
						{
							if (valueNode.hasValue(m_target.getUID()))
							{
								l_nodesToCopy.put(valueNode, valueNode);
							}
						}
					}
					else if (l_nodes.get(0).hasValue(m_target.getUID()))
					{
						l_nodesToCopy.put(node, l_nodes.get(0));
					}
				}
			}
			
			// Perform copy
			final List<Pair<ITreeNode, CopyResult>> l_writableNodes = new LinkedList<>();
			for (final Map.Entry<ITreeNode, ITreeNode> l_nodeToCopy : l_nodesToCopy.entrySet())
			{
				// copyValue may report on several nodes, but only the result for the registered
				// key is read. A missing result logs nothing and writes nothing.
				final Map<ITreeNode, CopyResult> l_result = l_nodeToCopy.getKey().copyValue(m_source.getUID(), m_target.getUID());
				final CopyResult l_copyResult = l_result.get(l_nodeToCopy.getKey());
				if (l_copyResult != null)
				{
					switch (l_copyResult.getType()) 
					{
						case SUCCESS:
							l_writableNodes.add(new Pair<ITreeNode, CopyResult>(l_nodeToCopy.getValue(), l_copyResult));
							break;
						default:
							l_log.add(new LogEntry(LogEntry.Type.ERROR, l_nodeToCopy.getValue().getFullLabel(), this.getDescription(l_copyResult)));
							break;
					}
				}
			}
			
			// Perform write the copied values to target device
			for (final Pair<ITreeNode, CopyResult> l_node : l_writableNodes)
			{
				// Each write runs through the target's device model executor and waits for it, one
				// node at a time.
				m_target.getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						
						final String l_nodeLabel = l_node.getKey().getFullLabel();
						try
						{
							final ITreeNodeValue l_value = l_node.getKey().getValue(m_target.getUID());
							l_value.getCoreVariable().write(l_value.getIDANode());
							
							// For a system, the label's text before the first dot selects the
							// download group; for example, a label "S1.Param" files its variable
							// under "S1". A single device uses its UID as the key.
							final String l_id = m_target.isSystem() ? l_nodeLabel.substring(0, l_nodeLabel.indexOf(".")) : Long.toString(m_target.getUID());
							// getOrDefault hands out a fresh list on the first hit for a key and
							// putIfAbsent stores it, so later hits append to the stored list.
							final List<ICoreVariable> l_variables = l_variablesToDownload.getOrDefault(l_id, new ArrayList<>());
							l_variables.add(l_value.getCoreVariable());
							l_variablesToDownload.putIfAbsent(l_id, l_variables);
							
							l_log.add(new LogEntry(LogEntry.Type.SUCCESS, l_nodeLabel, RES.getString("log.success.copy"),
									l_node.getValue().getOldValue(), l_node.getValue().getNewValue()));
						}
						catch (Exception e) 
						{
							l_log.add(new LogEntry(LogEntry.Type.ERROR, l_nodeLabel, RES.getString("errors.copy.messages.unknown")));
							LOG.log(Level.SEVERE, String.format("Failed to write value for node %s!", l_node.getKey().getFullLabel()), e);
							// The error is logged and recorded before rethrowing, so finally still
							// passes this entry to the compare log.
							throw e;
						}
				
						return null;
					}
					
				});
			}
		}
		finally
		{
			// The collected entries reach the compare log even when a write failed.
			m_logger.log(l_log);
			if (l_oldTargetDownloadMode == DownloadMode.IMMEDIATE)
			{
				LOG.log(Level.FINE, "Switching download mode to IMMEDIATE");
				m_target.getCoreDevice().setDownloadMode(DownloadMode.IMMEDIATE);
				// The download runs only after IMMEDIATE is restored and only for an online
				// target. It uses the variables collected up to the point where the try block
				// ended.
				if (m_target.getModelState() == ModelState.ONLINE)
				{
					LOG.log(Level.FINE, "Performing download");
					m_target.getTaskFactory().createDownloadVariablesTask(DownloadUseCase.MANUAL_DOWNLOAD, m_messageBoxHander, l_variablesToDownload, Collections.emptyMap()).execute(this);
				}
			}
		}
		
		// Reached only when the try block completes without throwing.
		// A single message box covers all failures. The details are in the log entries.
		if (l_log.stream().anyMatch(LogEntry::isError))
		{
			m_messageBoxHander.handle(MessageBoxContent.ErrorBuilder.create().dialogTitle(RES.getString("errors.dialogtitle")).title(RES.getString("errors.copy.title"))
					.message(RES.getString("errors.copy.message")).build());
		}
		
		return null;
	}
	
	/**
	 * Turns a failed copy result into the text for its log entry. Only the ERROR case also logs
	 * the attached throwable.
	 */
	private String getDescription(final CopyResult result)	
	{
		switch (result.getType())
		{
			case SUCCESS:
				return ""; // No description for success
			case NOT_WRITABLE:
				return RES.getString("errors.copy.messages.notwritable");
			case ERROR:
				LOG.log(Level.SEVERE, "Unknown copy result error!", result.getError());
				return RES.getString("errors.copy.messages.unknown");
			case INVALID_TYPE_ERROR:
				return RES.getString("errors.copy.messages.invalidtype");
			case INVALID_VALUE_ERROR:
				return RES.getString("errors.copy.messages.invalidvalue");
			case INVALID_NODE:
				return RES.getString("errors.copy.messages.invalidnode");
			case VALUE_TOO_BIG:
				return RES.getString("errors.copy.messages.valuetoobig");
			default:
				return RES.getString("errors.copy.messages.unknown");
		}
	}
	
	private static IValidationHandler validationHandler(final IETDevice source, final IETDevice target)
	{
		return new IValidationHandler()
		{
			@Override
			public boolean isValid() throws InterruptedException
			{
				// Fails when either device is unavailable.
				if (false == source.isAvailable() || false == target.isAvailable())
				{
					return false;
				}
				return true;
			}
		};
	}
}
