/*
 * Saves one device's parameters permanently as a device task. The actual work is an operation from
 * the injected operation factory. That operation receives the silent flag, the message box handler
 * and this task, and it runs synchronously inside doWork.
 */
package de.galrivio.sopas.etlogic.tasks.savepermanent;

import de.galrivio.sopas.etlogic.core.IOperationFactory;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

public class SavePermanentTask extends DeviceTask<Void> {
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SavePermanentTask.class);
	private final IOperationFactory m_operationFactory;
	private final boolean m_silent;
	private final IMessageBoxHandler m_msgBoxHandler;

	public SavePermanentTask(IETDevice device, IOperationFactory operationFactory, IMessageBoxHandler msgBoxHandler, IResultHandler<Void> resultHandler, boolean silent) {
		super(device, RES.getString("SaveAllPermanentTask.title"), false, resultHandler);
		this.m_operationFactory = operationFactory;
		this.m_msgBoxHandler = msgBoxHandler;
		this.m_silent = silent;
	}

	@Override
	protected Void doWork() throws Exception {
		updateMessage(RES.getMessage("SaveAllPermanentTask.do.savepermanent.message", getDevice().getLabel()));
		// call runs on the current thread, so doWork returns only once the save operation has
		// finished or thrown.
		return m_operationFactory.createSavePermanentOperation(m_silent, m_msgBoxHandler, this).call();
	}
	
	/**
	 * Lets another task run this one inline with its own progress support. The interceptor is
	 * reset in finally even when the save fails.
	 */
	public Void execute(ITaskProgressSupport progressInterceptor) throws Exception {
		try {
			setProgressInterceptor(progressInterceptor);
			return doWork();
		} finally {
			setProgressInterceptor(null);
		}
	}
}
