package de.galrivio.sopas.zero.apiimpl.sdv;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.zero.api.sdv.IZADiffResult;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.SubProgressSupport;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Compares two devices by name: every variable and file listed in each description is matched
 * against the other device, and each outcome becomes one entry in a flat result list. The maps are
 * filled by compare(), and the comparison removes the matched entries from the second-device maps.
 */
public class DeviceComparer {

	private final Map<String, IDAVariable> m_variableMap1;
	private final Map<String, IDAVariable> m_variableMap2;
	private final Map<String, IDAFile> m_fileMap1;
	private final Map<String, IDAFile> m_fileMap2;

	private final IDeviceDescription m_deviceDescription1;
	private final IDeviceDescription m_deviceDescription2;
	private final IDADevice m_device1;
	private final IDADevice m_device2;

	/**
	 * Constructor.
	 * @param device1 		The first device.
	 * @param device2 		The device to compare.
	 * @throws IOException If there is a problem with the device files.
	 */
	public DeviceComparer(final IDeviceDescription deviceDescritpion1, final IDADevice device1, final IDeviceDescription deviceDesciption2, final IDADevice device2) throws IOException {
		this.m_deviceDescription1 = deviceDescritpion1;
		this.m_deviceDescription2 = deviceDesciption2;
		this.m_device1 = device1;
		this.m_device2 = device2;
		this.m_fileMap1 = new HashMap<String, IDAFile>();
		this.m_fileMap2 = new HashMap<String, IDAFile>();
		this.m_variableMap1 = new HashMap<String, IDAVariable>();
		this.m_variableMap2 = new HashMap<String, IDAVariable>();

	}

	/**
	 * Compares the two devices.
	 * @param progressListener 	The progress listener.
	 * @return	The result list.
	 */
	public List<IZADiffResult> compare(final IProgressListener progressListener) {
		// Six sub-jobs, in this order: fill variables 1, fill variables 2, fill files 1, fill
		// files 2, compare variables, compare files. There are five nextJob() calls between them.
		SubProgressSupport l_progressListener = new SubProgressSupport(progressListener, 6);
		fillVariableMap(this.m_deviceDescription1, this.m_device1, this.m_variableMap1, l_progressListener);
		l_progressListener.nextJob();
		fillVariableMap(this.m_deviceDescription2, this.m_device2, this.m_variableMap2, l_progressListener);
		l_progressListener.nextJob();
		fillFileMap(this.m_deviceDescription1, this.m_device1,this.m_fileMap1, l_progressListener);
		l_progressListener.nextJob();
		fillFileMap(this.m_deviceDescription2, this.m_device2, this.m_fileMap2, l_progressListener);
		l_progressListener.nextJob();
		List<IZADiffResult> l_results = new ArrayList<IZADiffResult>();
		compareVariables(this.m_variableMap1, this.m_variableMap2, l_results, l_progressListener);
		l_progressListener.nextJob();
		compareFiles(this.m_fileMap1, this.m_fileMap2, l_results, l_progressListener);
		return l_results;
	}

	/**
	 * Compares the files.
	 * @param fileMap1 		The files that come from device 1.
	 * @param fileMap2 		The files that come from device 2.
	 * @param results 	The result of the comparison will be saved into this list.
	 * @param progressListener The progress listener.
	 */
	private void compareFiles(final Map<String, IDAFile> fileMap1, final Map<String, IDAFile> fileMap2, final List<IZADiffResult> results, final SubProgressSupport progressListener) {
		List<String> l_missingInOne = new ArrayList<String>();
		List<String> l_missingInTwo = new ArrayList<String>();
		List<String> l_haveBoth = new ArrayList<String>();
		Map<String, IDAFile> l_fileMap2New = new HashMap<String, IDAFile>();
		// Matched names are moved out of fileMap2 into l_fileMap2New. Afterwards fileMap2 holds
		// only the names that device 1 lacks. This changes the caller's map.
		for(String l_key : fileMap1.keySet()) {
			if(fileMap2.containsKey(l_key)) {
				l_fileMap2New.put(l_key, fileMap2.remove(l_key));
				l_haveBoth.add(l_key);
			} else {
				l_missingInTwo.add(l_key);
			}
		}
		for(String l_key : fileMap2.keySet()) {
			l_missingInOne.add(l_key);
		}

		// If no names are listed, all three loops are skipped, so the division below never runs
		// with zero.
		int l_filesToCompare = l_missingInOne.size() + l_missingInTwo.size() + l_haveBoth.size();
		int l_filesCompared = 0;
		for(String l_missing : l_missingInOne) {
			try {
				// Device 1 gets null and device 2 gets the bytes rendered by Arrays.toString, e.g.
				// {1,2,3} becomes "[1, 2, 3]".
				results.add(new DiffResult(l_missing, null, Arrays.toString(idaFileToByte(fileMap2.get(l_missing))), IZADiffResult.Type.MISSING_IN_ONE, null));
			} catch (IOException ex) {
				// A read failure is recorded with both values null, and the loop goes on with the
				// next name.
				results.add(new DiffResult(l_missing, null, null, IZADiffResult.Type.ACCESS_EXCEPTION, ex));
			}
			l_filesCompared++;
			// Percent of all names handled so far, e.g. 3 of 4 gives 75.
			progressListener.progress((int) (((double) l_filesCompared / l_filesToCompare) * 100.0));
		}

		for(String l_missing : l_missingInTwo) {
			try {
				results.add(new DiffResult(l_missing, Arrays.toString(idaFileToByte(fileMap1.get(l_missing))), null, IZADiffResult.Type.MISSING_IN_TWO, null));
			} catch (IOException ex) {
				results.add(new DiffResult(l_missing, null, null, IZADiffResult.Type.ACCESS_EXCEPTION, ex));
			}
			l_filesCompared++;
			progressListener.progress((int) (((double) l_filesCompared / l_filesToCompare) * 100.0));
		}

		for(String l_both : l_haveBoth) {
			try {
				byte[] l_file1 = idaFileToByte(fileMap1.get(l_both));
				// Matched files must come from l_fileMap2New, because they were removed from
				// fileMap2 above.
				byte[] l_file2 = idaFileToByte(l_fileMap2New.get(l_both));
				if(compareByte(l_file1, l_file2)) {
					results.add(new DiffResult(l_both, Arrays.toString(l_file1), Arrays.toString(l_file2), IZADiffResult.Type.SAME, null));
				} else {
					results.add(new DiffResult(l_both, Arrays.toString(l_file1), Arrays.toString(l_file2), IZADiffResult.Type.DIFFERENT_VALUE, null));
				}
			} catch (IOException ex) {
				results.add(new DiffResult(l_both, null, null, IZADiffResult.Type.ACCESS_EXCEPTION, ex));
			}
			l_filesCompared++;
			progressListener.progress((int) (((double) l_filesCompared / l_filesToCompare) * 100.0));
		}
	}

	/**
	 * Compares the variable nodes.
	 * @param variableMap1 		The variable nodes that come from device 1.
	 * @param variableMap2 		The variable nodes that come from device 2.
	 * @param results 		The result of the comparison will be saved into this list.
	 * @param progressListener The progress listener.
	 */
	private void compareVariables(final Map<String, IDAVariable> variableMap1, final Map<String, IDAVariable> variableMap2, final List<IZADiffResult> results, final SubProgressSupport progressListener) {
		List<String> l_missingInOne = new ArrayList<String>();
		List<String> l_missingInTwo = new ArrayList<String>();
		List<String> l_haveBoth = new ArrayList<String>();
		// Same partition as in compareFiles: once this loop ends, variableMap2 holds only the
		// names missing in device 1.
		Map<String, IDAVariable> l_variableMap2New = new HashMap<String, IDAVariable>();
		for(String l_key : variableMap1.keySet()) {
			if(variableMap2.containsKey(l_key)) {
				l_variableMap2New.put(l_key, variableMap2.remove(l_key));
				l_haveBoth.add(l_key);
			} else {
				l_missingInTwo.add(l_key);
			}
		}
		for(String l_key : variableMap2.keySet()) {
			l_missingInOne.add(l_key);
		}

		int l_variablesToCompare = l_missingInOne.size() + l_missingInTwo.size() + l_haveBoth.size();
		int l_variablesCompared = 0;
		for(String l_missing : l_missingInOne) {
			// Device 2 means the values go to the device-2 side and are typed MISSING_IN_ONE.
			fillMissingPathErrors(variableMap2.get(l_missing), results, 2, l_missing);
			l_variablesCompared++;
			progressListener.progress((int) (((double) l_variablesCompared / l_variablesToCompare) * 100.0));
		}

		for(String l_missing : l_missingInTwo) {
			fillMissingPathErrors(variableMap1.get(l_missing), results, 1, l_missing);
			l_variablesCompared++;
			progressListener.progress((int) (((double) l_variablesCompared / l_variablesToCompare) * 100.0));
		}

		for(String l_both : l_haveBoth) {
			// One result is produced per basic-type leaf, so a single variable can add many
			// entries.
			deepCompare(variableMap1.get(l_both), l_variableMap2New.get(l_both), results);
			l_variablesCompared++;
			progressListener.progress((int) (((double) l_variablesCompared / l_variablesToCompare) * 100.0));
		}
	}

	/**
	 * Compares the given variables.
	 * @param idaVariable1 		The variable of the first device.
	 * @param idaVariable2 		The variable of the second device.
	 * @param results 		The result of the comparison will be saved into this list.
	 */
	private void deepCompare(final IDAVariable idaVariable1, final IDAVariable idaVariable2, final List<IZADiffResult> results) {
		// Any exception, including unchecked ones, is reported once under the name of variable 1.
		// No partial node results are added in that case.
		try {
			IDANode l_node1 = idaVariable1.read();
			IDANode l_node2 = idaVariable2.read();
			compareNode(l_node1, l_node2, results, idaVariable1.getName());
		} catch (Exception ex) {
			results.add(new DiffResult(idaVariable1.getName(), null, null, IZADiffResult.Type.ACCESS_EXCEPTION, ex));
		}
	}

	/**
	 * Compares the given nodes.
	 * @param node1 		The first node.
	 * @param node2 		The second node.
	 * @param results		The result list.
	 * @param variable		The variable name.
	 */
	private void compareNode(final IDANode node1, final IDANode node2, final List<IZADiffResult> results, final String variable) {
		// Basic values are compared with Object.equals, so both values must be of the same class
		// to count as SAME.
		if(node1.isBasicType() && node2.isBasicType()) {
			try {
				Object l_node1Value = getObjectFromBasicTypeNode(node1);
				Object l_node2Value = getObjectFromBasicTypeNode(node2);
				// A basic node that is not boolean, choice, number or string yields null. Two such
				// nodes are reported as SAME without their contents being compared.
				if(l_node1Value == null && l_node2Value == null) {
					results.add(new DiffResult(variable + pathToString(node1.getPath()), l_node1Value, l_node2Value, IZADiffResult.Type.SAME, null));
				} else if(l_node1Value == null || !l_node1Value.equals(l_node2Value)) {
					results.add(new DiffResult(variable + pathToString(node1.getPath()), l_node1Value, l_node2Value, IZADiffResult.Type.DIFFERENT_VALUE, null));
				}  else {
					results.add(new DiffResult(variable + pathToString(node1.getPath()), l_node1Value, l_node2Value, IZADiffResult.Type.SAME, null));
				}
			} catch (DAException ex) {
				results.add(new DiffResult(variable + pathToString(node1.getPath()), null, null, IZADiffResult.Type.ACCESS_EXCEPTION, ex));
			}
		} else if((node1.isStruct() && node2.isStruct()) || (node1.isArray() && node2.isArray())) {
			try {
				List<String> l_node1Children = new ArrayList<String>();
				List<String> l_node2Children = new ArrayList<String>();
				for(IDANode l_node : node1.getChildren()) {
					l_node1Children.add(l_node.getName());
				}
				for(IDANode l_node : node2.getChildren()) {
					l_node2Children.add(l_node.getName());
				}
				List<String> l_matchingNodes = new ArrayList<String>();
				// The names are iterated over a copy because the loop removes entries from
				// l_node1Children. Removing while iterating that list directly would throw
				// ConcurrentModificationException.
				List<String> l_listToCompare = new ArrayList<String>();
				l_listToCompare.addAll(l_node1Children);
				for(String l_nodeName : l_listToCompare) {
					if(l_node2Children.contains(l_nodeName)) {
						l_matchingNodes.add(l_nodeName);
						// remove(Object) drops only the first occurrence of a name.
						l_node1Children.remove(l_nodeName);
						l_node2Children.remove(l_nodeName);
					}
				}
				for(String l_nodeName : l_node1Children) {
					// Only the variable name is passed here. The child's own getPath() supplies
					// the rest of the result path.
					fillMissingPathErrors(node1.getChild(l_nodeName), results, 1, variable);
				}
				for(String l_nodeName : l_node2Children) {
					fillMissingPathErrors(node2.getChild(l_nodeName), results, 2, variable);
				}
				for(String l_nodeName : l_matchingNodes) {
					// Recursion continues down to basic-type leaves. A result path reads variable
					// + "/a/b".
					compareNode(node1.getChild(l_nodeName), node2.getChild(l_nodeName), results, variable);
				}
			} catch (DAException ex) {
				results.add(new DiffResult(variable + pathToString(node1.getPath()), null, null, IZADiffResult.Type.ACCESS_EXCEPTION, ex));
			}
		} else { // the two nodes do not have the same type. eg. one is structure and the other one is a basic type.
			try {
				fillMissingPathErrors(node1, results, 1, variable);
			} catch (DAException ex) {
				results.add(new DiffResult(variable + pathToString(node1.getPath()), null, null, IZADiffResult.Type.ACCESS_EXCEPTION, ex));
			}
			try {
				fillMissingPathErrors(node2, results, 2, variable);
			} catch (DAException ex) {
				results.add(new DiffResult(variable + pathToString(node2.getPath()), null, null, IZADiffResult.Type.ACCESS_EXCEPTION, ex));
			}
		}
	}

	/**
	 * Add all nodes to the result if they are missing in one of the devices
	 * @param idaVariable 	The IDA variable
	 * @param results 		The result will be saved into this list.
	 * @param device		If the device number is 1, then the value will be set to variable one. Otherwise it will be set to variable two.
	 * @param variable		Variable name 
	 */
	private void fillMissingPathErrors(final IDAVariable idaVariable, final List<IZADiffResult> results, final int device, final String variable) {
		try {
			IDANode l_node = idaVariable.read();
			fillMissingPathErrors(l_node, results, device, variable);
		} catch (DAException ex) {
			results.add(new DiffResult(variable, null, null, IZADiffResult.Type.ACCESS_EXCEPTION, ex));
		}
	}

	/**
	 * Add all nodes to the result if they are missing in one of the devices
	 * @param node The IDANode
	 * @param results	 The result will be saved into this list.
	 * @param device	If the device number is 1, then the value will be set to variable one. Otherwise it will be set to variable two.
	 * @param variable 	Variable name
	 * @throws DAInvalidTypeException If there is a access error with the node.
	 */
	private void fillMissingPathErrors(final IDANode node, final List<IZADiffResult> results, final int device, final String variable) throws DAInvalidTypeException {
		if(node.isBasicType()) {
			Object l_obj = getObjectFromBasicTypeNode(node);
			if(device == 1) {
				results.add(new DiffResult(variable + pathToString(node.getPath()), l_obj, null, IZADiffResult.Type.MISSING_IN_TWO, null));
			} else {
				results.add(new DiffResult(variable + pathToString(node.getPath()), null, l_obj, IZADiffResult.Type.MISSING_IN_ONE, null));
			}
		} else if(node.isArray() || node.isStruct()) {
			for(IDANode l_node : node.getChildren()) {
				fillMissingPathErrors(l_node, results, device, variable);
			}
		}
	}

	/**
	 * Returns the value of a basic type node. If the type is CHOICE the value will be returned, but not the label.
	 * @param basicTypeNode 	The basic type node.
	 * @return	The value or null if the node is not a basic type node.
	 * @throws DAInvalidTypeException 
	 */
	private Object getObjectFromBasicTypeNode(final IDANode basicTypeNode) throws DAInvalidTypeException{
		if(basicTypeNode.isBoolean()) {
			return basicTypeNode.getBoolean();
		} else if(basicTypeNode.isChoice()) {
			return basicTypeNode.getChoice().getValue();
		} else if(basicTypeNode.isNumber()) {
			return basicTypeNode.getNumber();
		} else if(basicTypeNode.isString()) {
			return basicTypeNode.getString();
		}
		return null;
	}

	/**
	 * Fills the file map from the given device description.
	 * @param deviceDescription 	The device description.
	 * @param device		The device.
	 * @param fileMap			The file map that will be filled.
	 * @param progressListener	The progress listener of the progress.
	 */
	private void fillFileMap(final IDeviceDescription deviceDescription, final IDADevice device, final Map<String, IDAFile> fileMap, final IProgressListener progressListener) {
		// Progress is reported before the put, so the last file reaches 100. If the list is empty
		// the loop does not run, and the call after the loop still reports 100. A duplicate name
		// overwrites the earlier entry.
		int l_numberVariables = deviceDescription.listFiles().size();
		int l_currentVariable = 0;
		for(String l_fileName : deviceDescription.listFiles()) {
			l_currentVariable++;
			progressListener.progress((int) (((double)l_currentVariable / l_numberVariables)  * 100.0));
			fileMap.put(l_fileName, device.getFile(l_fileName));
		}
		progressListener.progress(100);
	}

	/**
	 * Fills the given variable map.
	 * @param deviceDescription 		The device description.
	 * @param device				The device.
	 * @param variableMap			The variable map that will be filled.
	 * @param progressListener		The progress listener of the progress.
	 */
	private void fillVariableMap(final IDeviceDescription deviceDescription, final IDADevice device, final Map<String, IDAVariable> variableMap, final IProgressListener progressListener) {
		// Same progress rules as fillFileMap.
		int l_numberVariables = deviceDescription.listVariables().size();
		int l_currentVariable = 0;
		for(String l_variableName : deviceDescription.listVariables()) {
			l_currentVariable++;
			progressListener.progress((int) (((double)l_currentVariable / l_numberVariables)  * 100.0));
			variableMap.put(l_variableName, device.getVariable(l_variableName));
		}
		progressListener.progress(100);
	}

	/**
	 * Every byte of the file is saved into a byte array and returned.
	 * @param file 	The file
	 * @return	The byte array that contains the content of the file.
	 * @throws IOException 
	 */
	private byte [] idaFileToByte(final IDAFile file) throws IOException {
		// Reads one byte at a time until read() returns -1, then copies exactly the bytes it has
		// read into a new array.
		ByteBuffer l_byteBuffer = new ByteBuffer(1024);
		InputStream l_fin = file.createInputStream();
		int l_read = -1;
		while((l_read = l_fin.read()) >= 0) {
			l_byteBuffer.append((byte)l_read);
		}
		l_fin.close();
		byte[] l_result = new byte[l_byteBuffer.getSize()];
		l_byteBuffer.copyInto(l_result, 0, 0, l_result.length);
		return l_result;
	}

	/**
	 * Compares every byte of the two arrays and returns the result.
	 * @param one	The first array.
	 * @param two 	The second array.
	 * @return True if all values of the arrays are equal.
	 */
	private boolean compareByte(final byte[] one, final byte[] two) {
		// The lengths are checked first, so the index stays valid for both arrays. The result
		// matches Arrays.equals for non-null arrays.
		if(one.length != two.length) {
			return false;
		}
		for(int i = 0; i < one.length ; i++) {
			if(one[i] != two[i]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Converts a path array into one string.
	 * @param path 	The path.
	 * @return	The string.
	 */
	private String pathToString(final String[] path) {
		// Example: {"a","b"} gives "/a/b". An empty path gives "".
		StringBuffer l_buffer = new StringBuffer();
		for(String l_token : path) {
			l_buffer.append("/").append(l_token);
		}
		return l_buffer.toString();
	}

	/**
	 * Container to save the result of the comarison.
	 */
	private class DiffResult implements IZADiffResult {
		private final String m_path;
		private final Object m_device1Value;
		private final Object m_device2Value;
		private final Type m_type;
		private final Throwable m_exception;
		
		/**
		 * Constructor.
		 * @param path 		The path of the variable.
		 * @param device1Value 	The value of the first device.
		 * @param device2Value 	The value of the second device.
		 * @param type 	The difference type.
		 * @param ex 	An exception if there was some.
		 */
		public DiffResult(final String path, final Object device1Value, final Object device2Value, final Type type, final Throwable ex) {
			this.m_path = path;
			this.m_device1Value = device1Value;
			this.m_device2Value = device2Value;
			this.m_type = type;
			this.m_exception = ex;
		}

		@Override
		public String getPath() {
			return m_path;
		}

		@Override
		public Object getDevice1Value() {
			return m_device1Value;
		}

		@Override
		public Object getDevice2Value() {
			return m_device2Value;
		}

		@Override
		public Type getType() {
			return m_type;
		}

		@Override
		public Throwable getException() {
			return m_exception;
		}
		
		@Override
		public String toString() {
			return "DiffResult [m_path=" + m_path + ", m_device1Value=" + m_device1Value + ", m_device2Value=" + m_device2Value + ", m_type=" + m_type + ", m_exception=" + m_exception + "]";
		}
		
	}

}
