/*
 * Base for the strategies through which a PassiveControl reads and writes device data. Subclasses
 * supply readNode and writeNode. read and write wrap these in DAUICallable jobs that run on the
 * context's device model executor, and they hand results or exceptions back through the control's
 * handleReadResult and handleWriteResult. resolveValue narrows a root node to the member named by
 * the member path, and copyToRootNode writes a member back into a root node. After a write
 * finishes with a result, postUndo runs before the control is told.
 */
package de.galrivio.sopas.standardcontrols.strategy;

import de.galrivio.sopas.control.api.DADownloadMode;
import de.galrivio.sopas.control.api.DAUICallable;
import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.control.api.IDAProgressProvider;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.standardcontrols.PassiveControl;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.common.IMessageConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

abstract class AbstractStrategy implements IStrategy {
	private final static Logger LOG = Logger.getLogger(AbstractStrategy.class.getName());

	protected final IControlExceptionHandler m_errorHandler;

	protected final IDAControlContext m_context;

	protected final PassiveControl m_control;

	/**
	 * A null or empty path means the control works on the whole root node in resolveValue;
	 * copyToRootNode treats only null that way.
	 */
	private final String m_memberPath;

    public AbstractStrategy(final IDAControlContext context, final PassiveControl control, final String memberPath, IControlExceptionHandler errorHandler) {
    	this.m_errorHandler = errorHandler;
    	this.m_memberPath = memberPath;
        this.m_context = context;
        this.m_control = control;
    }

	/**
	 * Returns the child at the member path when a path is set and the root is a struct or array,
	 * otherwise the root itself. For example, the path "2" on an array root gives child "2". On a
	 * type or path exception, the error is logged and reported and the root node is returned.
	 */
	@Override
	public final IDANode resolveValue(final IDANode rootNode) {
        IDANode l_node = rootNode;
        try {
            if (m_memberPath != null && m_memberPath.length() != 0) {
                if (m_memberPath != null && (l_node.isStruct() || l_node.isArray())) {
                    l_node = rootNode.getChild(m_memberPath);
                } else {
                	// A path on a node that is neither struct nor array is logged and reported,
                	// and the root node is returned as is.
                	LOG.log(Level.SEVERE,IMessageConstants.INVALID_TYPE );
                	m_errorHandler.logException(m_control,m_context,IMessageConstants.INVALID_TYPE);
                	new IllegalArgumentException(IMessageConstants.INVALID_TYPE);
                }
            }
        } catch(final DAInvalidTypeException e) {
        	LOG.log(Level.SEVERE,IMessageConstants.INCOMPATIBLE_TYPE);
        	m_errorHandler.logException(m_control,m_context,m_control.getName(),IMessageConstants.INCOMPATIBLE_TYPE,e);
        } catch (final DAInvalidPathException e)  {
        	LOG.log(Level.SEVERE,IMessageConstants.INVALID_PATH);
        	m_errorHandler.logException(m_control,m_context,m_control.getName(),IMessageConstants.INVALID_PATH,e);
        }
        return l_node;
    }

	/**
	 * Writes the values of node into the member of rootNode selected by the member path. Any
	 * DAException from getChild or setValue reaches the caller, which for write is the executor
	 * job.
	 */
	protected final void copyToRootNode(final IDANode rootNode, final IDANode node) throws DAException {
		IDANode l_childToUpdate;
		if (m_memberPath != null) {
			l_childToUpdate = rootNode.getChild(m_memberPath);
		} else {
			l_childToUpdate = rootNode;
		}
		if (node.isArray()) {
			// Arrays are copied element by element using index names; a length of 3 copies
			// children "0", "1" and "2", so the target must have at least those children.
			for (int i = 0; i < node.getArrayLength(); i++) {
				final String l_index = String.valueOf(i);
				l_childToUpdate.getChild(l_index).setValue(node.getChild(l_index).getValue());
			}
		} else {
			l_childToUpdate.setValue(node.getValue());
		}
	}

	/**
	 * Returns at once; the actual write happens later on the device model executor.
	 */
	@Override
    public void write(final IDANode node) {

        final DAUICallable<WriteResult> l_callable = new DAUICallable<WriteResult>() {
            @Override
            public WriteResult doWork(final IDAProgressProvider progress)
                    throws Exception {
                final WriteResult l_writeResult = new WriteResult();
                l_writeResult.m_writeSuccess = false;
                // The download mode is captured before writeNode runs, so the control receives the
                // mode that was active when the write started.
                final DADownloadMode l_modeBefore = m_context.getToolAccess().getDownloadMode();
                l_writeResult.m_downloadMode = l_modeBefore;
                writeNode(node, l_writeResult);
                return l_writeResult;
            }

            @Override
            protected void handleResult(final WriteResult writeResult, final Exception ex) {
                // A non-null result means doWork returned normally, so the undo hook runs first;
                // otherwise the exception goes to the control with a null download mode.
                if (writeResult != null) {
                	postUndo(writeResult);
                	m_control.handleWriteResult(writeResult.m_downloadMode,null);
                }
                else
                {
                	m_control.handleWriteResult(null, ex);
                }
            }
        };

        m_context.getDeviceModelExecutor().invokeLater(l_callable);
    }

    @Override
    public void read() {
        /*
		 * doWork reads the node; handleResult then receives the result
		 * value or the exception.
		 */
        final DAUICallable<IDANode> l_callable = new DAUICallable<IDANode>() {
            @Override
            protected IDANode doWork(final IDAProgressProvider progress)
                    throws Exception {
                return readNode();
            }

            @Override
            protected void handleResult(final IDANode result,final Exception ex) {
                 m_control.handleReadResult(result,ex);
            }
        };

        /*
		 * The read is run by the device model executor of the context.
		 */
        m_context.getDeviceModelExecutor().invokeLater(l_callable);
    }

    /**
     * Hook called after a write that produced a result; subclasses that support undo override it.
     */
    protected void postUndo(final WriteResult writeResult) {
    	// nothing to do
    }

    protected abstract void writeNode(IDANode node, WriteResult writeResult) throws DAException;

    protected abstract IDANode readNode() throws DAException;

    /**
     * Filled in by the write job and writeNode, then read by handleResult and postUndo.
     * m_writeSuccess starts false and is set only by subclasses.
     */
    protected static class WriteResult {
        DADownloadMode m_downloadMode;
        // oldRootValue and newRootValue are needed for undo support.
        IDANode m_newRootValue;
        boolean m_writeSuccess;
        IDANode m_oldRootValue;
    }

}
