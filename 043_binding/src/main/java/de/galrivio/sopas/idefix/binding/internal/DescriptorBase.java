package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.IDFXMethod;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXValueDescriptor;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

import java.util.Arrays;

/**
 * Base class for all {@link IDFXValueDescriptor} implementations
 *
 */
abstract class DescriptorBase<T> implements IDFXValueDescriptor<T> {

	protected final IDFXCidItem m_cidItem;

	protected final String[] m_memberPath;

	protected final DFXCidItemType m_cidItemType;

	private final Class<T> m_clazz;

	/**
	 * constructs this descriptor for the given cid item class
	 * 
	 * @param clazz the class of the cid item
	 * @param cidItem the cid item object
	 * @param cidItemType the cid item type this descriptor is for
	 * @param memberPath the member path
	 */
	protected DescriptorBase(final Class<T> clazz, final IDFXCidItem cidItem, final DFXCidItemType cidItemType,
			final String... memberPath) {
		m_clazz = clazz;
		m_cidItem = cidItem;
		// A null member path becomes empty, meaning the descriptor addresses the root node itself.
		m_memberPath = (memberPath == null ? new String[0] : memberPath);
		m_cidItemType = cidItemType;
	}

	@Override
	public Class<T> getValueClass() {
		return m_clazz;
	}

	/**
	 * creates an ready to use trigger array from the input
	 * 
	 * @param triggers input
	 * @return corrected input
	 */
	protected final IDFXTrigger[] createTriggerArray(final IDFXTrigger... triggers) {
		// Null, empty, or a single null element (a varargs call with null) all yield an empty
		// array.
		if(triggers == null || triggers.length == 0 || (triggers.length == 1 && triggers[0] == null)) {
			return new IDFXTrigger[] {
			};
		}
		return triggers;
	}

	/**
	 * creates the default node for this descriptor and the corresponding
	 * cid-item
	 * 
	 * @return a node corresponding to the cid-item and this descriptor
	 * @throws DAException when the creation of the appropriate node fails
	 *             because of some internal error
	 */
	protected final IDANode createDefaultNode() throws DAException {
		// For method parameter and result types the cid item must be an IDFXMethod, otherwise the
		// cast throws ClassCastException.
		if(m_cidItemType.equals(DFXCidItemType.METHOD_PARAMETER)) { return resolveMemberPath(((IDFXMethod) m_cidItem).createParameter()); }
		if(m_cidItemType.equals(DFXCidItemType.METHOD_RESULT)) { return resolveMemberPath(((IDFXMethod) m_cidItem).createResult()); }
		return resolveMemberPath(m_cidItem.createDefaultValue());
	}

	private final IDANode resolveMemberPath(final IDANode rootNode) throws DAException {
		// Works on a copy because an out-of-range index is replaced in the path array, and
		// m_memberPath must keep its original value.
		return resolveMemberPath(rootNode, Arrays.copyOfRange(m_memberPath, 0, m_memberPath.length));
	}

	private final IDANode resolveMemberPath(final IDANode rootNode, final String[] path) throws DAException {
		IDANode l_valuenode;
		if(path != null && path.length > 0) {
			// Variable-length arrays are grown to at least one element. An index outside the
			// current length is replaced by "0": with length 3, path "5" resolves child "0".
			// Fixed-length arrays are not adjusted.
			if(rootNode.isArray() && !rootNode.getArrayAttributes().isFixedLength()) {
				if(rootNode.getArrayLength() <= 0) {
					rootNode.setArrayLength(1);
				}
				// For these arrays the path segment must be a decimal index; any other text throws
				// NumberFormatException.
				final int l_index = Integer.valueOf(path[0]);
				if(l_index < 0 || l_index >= rootNode.getArrayLength()) {
					path[0] = "0";
				}
			}
			l_valuenode = rootNode.getChild(path[0]);
			// Each further segment descends one level into the node just resolved.
			if(path.length > 1) { return resolveMemberPath(l_valuenode, Arrays.copyOfRange(path, 1, path.length)); }
		} else {
			l_valuenode = rootNode;
		}
		return l_valuenode;
	}

	@Override
	public String[] getMemberPath() {
		return m_memberPath;
	}

	@Override
	public String getItemName() {
		return m_cidItem.getName();
	}

}
