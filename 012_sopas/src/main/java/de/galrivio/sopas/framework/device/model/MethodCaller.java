/*
 * Calls a device method through the communicator's SCL device, then rereads the variables and
 * files named in the method type's refresh list so the model shows what the call changed. The
 * refresh runs after a successful call and also after a failed one; in the failed case the
 * original throwable is rethrown once the uploads finish. setCoreDevice must be called before
 * invoke, because invoke dereferences the stored device on its first step without a null check.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreMethod;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class MethodCaller implements IMethodCaller {
	private ICoreDevice m_device = null;

	private static final Logger LOG = Logger.getLogger(MethodCaller.class
			.getName());

	/**
	 * Invoke the method and read all the variables in the refresh list
	 * afterwards.
	 */
	public IDANode invoke(ICoreMethod method, IDANode args) throws DAException {
		//
		// first invoke the method
		//
		IDANode l_result = null;
		try {
			// try to invoke the method; on any failure the refresh list is reread as well
			if (m_device.getCommunicator() == null
					|| m_device.getCommunicator().getSclDevice() == null) {
				// When the communicator is missing, the catch below rethrows this without any
				// refresh. When only the SCL device is missing, the catch still uploads the
				// refresh list before rethrowing.
				throw new DAConnectionException("Device is not mapped.");
			}

			IDAMethod l_method = m_device.getCommunicator().getSclDevice().getMethod(method.getName());
			// A null args means the caller gave no arguments, so the method's own createArgs
			// supplies a default argument node.
			if (args == null) {
				l_result = l_method.invoke(l_method.createArgs());
			}
			else {
				l_result = l_method.invoke(args);
			}
		}
		catch (Throwable e) {
			//
			// in case of exception anyway read all variables in refreshList
			//
			if (m_device.getCommunicator() == null) {
				// With no communicator there is nothing to upload through, so the failure passes
				// on unchanged.
				throw e;
			}

			List<ICoreVariable> l_variables = new ArrayList<ICoreVariable>();
			List<ICoreFile> l_files = new ArrayList<ICoreFile>();
			// Each refresh-list name is looked up as a file first and tried as a variable only if
			// it is not a file. A name known as both therefore lands only in the file list.
			for (String l_varName : method.getType().getRefreshList()) {
				IDAFile l_file = m_device.getFile(l_varName);
				if (l_file != null) {
					l_files.add((ICoreFile) l_file);
					continue;
				}

				ICoreVariable l_variable = (ICoreVariable) m_device
						.getVariable(l_varName);
				// Variables flagged as files are skipped here, because files are uploaded through
				// uploadFiles instead.
				if (l_variable == null || l_variable.isFile()) {
					// variable belonging to the method is not in SCL model of
					// the device
					continue;
				}
				l_variables.add(l_variable);
			}

			// Variables are uploaded before files. The progress callbacks do nothing but log at
			// FINE level.
			m_device.getCommunicator().uploadVariables(l_variables,
					new DAProgressListener() {
						public void progress(int step, int max) {
							LOG
									.log(
											Level.FINE,
											"ProgressListener for Method-RefreshList not yet implemented: step="
													+ step + ", max=" + max
													+ ".");
						}
					});
			m_device.getCommunicator().uploadFiles(l_files,
					new DAProgressListener() {
						public void progress(int step, int max) {
							LOG
									.log(
											Level.FINE,
											"ProgressListener for Method-RefreshList not yet implemented: step="
													+ step + ", max=" + max
													+ ".");
						}
					});

			// rethrow the original exception
			throw e;
		}

		//
		// if method invoked successfully, also read all variables in refresh
		// list
		//
		if (m_device.getCommunicator() != null) {
			// This builds the same two lists as the failure path. The whole block is skipped when
			// the communicator is gone, and the call result is still returned.
			List<ICoreVariable> l_variables = new ArrayList<ICoreVariable>();
			List<ICoreFile> l_files = new ArrayList<ICoreFile>();

			for (String l_varName : method.getType().getRefreshList()) {
				IDAFile l_file = m_device.getFile(l_varName);
				if (l_file != null) {
					l_files.add((ICoreFile) l_file);
					continue;
				}

				ICoreVariable l_variable = (ICoreVariable) m_device
						.getVariable(l_varName);
				if (l_variable == null || l_variable.isFile()) {
					// variable belonging to the method is not in SCL model of
					// the device
					continue;
				}
				l_variables.add(l_variable);
			}

			m_device.getCommunicator().uploadVariables(l_variables,
					new DAProgressListener() {
						public void progress(int step, int max) {
							LOG
									.log(
											Level.FINE,
											"ProgressListener for Method-RefreshList not yet implemented: step="
													+ step + ", max=" + max
													+ ".");
						}
					});
			m_device.getCommunicator().uploadFiles(l_files,
					new DAProgressListener() {
						public void progress(int step, int max) {
							LOG
									.log(
											Level.FINE,
											"ProgressListener for Method-RefreshList not yet implemented: step="
													+ step + ", max=" + max
													+ ".");
						}
					});
		}
		// This is null only if the method's invoke returned null, because every failure of the
		// call itself leaves through the rethrow above.
		return l_result;
	}

	public void setCoreDevice(ICoreDevice device) {
		m_device = device;
	}
}
