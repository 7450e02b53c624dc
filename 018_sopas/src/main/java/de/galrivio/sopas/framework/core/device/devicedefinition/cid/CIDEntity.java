package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.Util;
import de.galrivio.sopas.framework.core.device.communication.CommunicationLoadClassification;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.base.TransferableBase;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ICIDElement;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.IEventable;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ITransferable;
import de.galrivio.sopas.framework.core.device.model.ICoreEvent;
import de.galrivio.sopas.framework.core.device.model.ICoreVariable;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents an <i>Entity</i> (compound data) element from the
 * Communication Interface Description.
 */
public class CIDEntity extends TransferableBase {
	/**
	 * The CLASS Logger
	 */
	private final static Logger LOG = 
		Logger.getLogger(CIDEntity.class.getName());

	/**
	 * The UserLevel of this Entity.
	 */
	private UserLevel m_userLevel;

	/**
	 * Stays null until the first addChild. hasChildren and getChildren accept null, but the
	 * methods that use m_children directly need at least one child to have been added.
	 */
	private ArrayList<ICIDElement> m_children = null;

	/**
	 * Constructor for an <i>Entity</i>.
	 */
	protected CIDEntity(String name, boolean published, int varIndex,
			UserLevel userLevel, int eventIndex, boolean reliable) {
		// we don't have a LoadClassification - but we still need an event-index
		super(name, published, varIndex, eventIndex,
				CommunicationLoadClassification.UNDEFINED, reliable);
		this.m_userLevel = userLevel;
	}

	/**
	 * Extends the base initialization by initializing the children and
	 * adopting the {@link UserLevel} of any {@link ITransferable} child whose
	 * level includes the {@link UserLevel} of the entity itself.
	 */
	@Override
	public void initialize(int subIndex) {
		// The base is initialized first, then each child. A child is initialized before its user
		// level is read.
		super.initialize(subIndex);
		Iterator<ICIDElement> l_childIterator = getChildren();
		while (l_childIterator.hasNext()) {
			ICIDElement l_element = l_childIterator.next();
			
			l_element.initialize(subIndex);
			
			if( l_element instanceof ITransferable ) {
				UserLevel l_elementLevel = ((ITransferable)l_element).getUserLevel();
				// Each comparison uses the level as already adjusted by earlier children, so the
				// entity ends with the level adopted last.
				if( l_elementLevel.includes(this.getUserLevel()) ){
					if( LOG.isLoggable(Level.INFO) ) {
						// MessageFormat pattern: '' prints one quote, {0} and {1} take the array
						// entries.
						LOG.log(Level.INFO, 
								"Adjusting userLevel for ''{0}'' to {1}.", 
								new Object[] {this.getFullName(), new Integer(l_elementLevel.intValue()) } ); 
					}
					setUserLevel(l_elementLevel);
				}
			}
		}
	}

	/**
	 * Extends {@link ICIDElement#terminate()} by first recursively terminating
	 * the children.
	 */
	@Override
	public void terminate() {
		// The entity is terminated before its children.
		super.terminate();
		Iterator<ICIDElement> l_childIterator = getChildren();
		while (l_childIterator.hasNext()) {
			ICIDElement l_child = l_childIterator.next();
			l_child.terminate();
		}
		// Afterwards hasChildren is false and getChildren is empty.
		m_children = null;
	}

	/**
	 * Builder - Method. Will create an <i>Entity</i> that is <b>not</b> part of
	 * the Communication Description.
	 * 
	 * @param name
	 *            the name of the entity
	 */
	public static CIDEntity createUnpublishedEntity(String name) {
		// Both indices are -1 and the event is not reliable. UserLevel.DEFAULT may be raised by
		// initialize.
		return new CIDEntity(name, false, -1, UserLevel.DEFAULT, -1, false);
	}

	/**
	 * Builder - Method. Will create an <i>Entity</i> that <b>is</b> a Communication
	 * Description-<i>Entity</i> with an associated <i>Event</i>.
	 * 
	 * @param index
	 *            the Index of the <i>Entity</i> and its children
	 * @param eventIndex
	 *            the index of the <i>Event</i>
	 * @param reliable
	 *            a flag indicating whether the Event was published reliably
	 * @param name
	 *            the name of the <i>Entity</i> and its children
	 */
	public static CIDEntity createPublishedEntityWithEvent(int index, int eventIndex,
			boolean reliable, String name) {
		return new CIDEntity(name, true, index, UserLevel.DEFAULT, eventIndex, reliable);
	}

	/**
	 * Builder - Method. Will create an <i>Entity</i> that <b>is</b> a Communication
	 * Description-<i>Entity</i> without an associated <i>Event</i>.
	 * 
	 * @param index
	 *            the Index of the <i>Entity</i> and its children
	 * @param name
	 *            the name of the <i>Entity</i> and its children
	 */
	public static CIDEntity createPublishedEntity(int index, String name) {
		return new CIDEntity(name, true, index, UserLevel.DEFAULT, -1, false);
	}

	@Override
	public UserLevel getUserLevel() {
		return m_userLevel;
	}

	protected void setUserLevel(UserLevel userLevel) {
		m_userLevel = userLevel;
	}

	/**
	 * Adds a child to this Container-Element.
	 * 
	 * @param element
	 *            the Element to be added - must be not be null
	 */
	public void addChild(ICIDElement element) {
		// children will be null for leafs
		// to save memory
		if (m_children == null)
			m_children = new ArrayList<ICIDElement>();
		// No duplicate check: adding the same element twice lists it twice.
		element.setParent(this);
		m_children.add(element);
	}

	/**
	 * Returns true if this entity has at least one child.
	 * 
	 * @return true if children are present
	 */
	public boolean hasChildren() {
		if (m_children == null || m_children.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Returns an iterator over the children; empty if there are none.
	 */
	public Iterator<ICIDElement> getChildren() {
		if (m_children == null) {
			// Leaves return an empty iterator so callers never null-check.
			return new ArrayList<ICIDElement>().iterator();
		} else {
			return m_children.iterator();
		}
	}

	/**
	 * Checks whether the requested element is this entity or is contained,
	 * recursively, in one of the child entities.
	 */
	public boolean contains(ICIDElement element) {
		// Non-entity children are never compared with element, so beyond this entity only
		// descendant entities are found.
		if (element.equals(this))
			return true;

		if (!hasChildren())
			return false;

		Iterator<ICIDElement> l_childIterator = getChildren();
		while (l_childIterator.hasNext()) {
			ICIDElement l_child = l_childIterator.next();
			if (l_child instanceof CIDEntity) {
				if (((CIDEntity) l_child).contains(element))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns a list of this entity and all of its descendants.
	 */
	public ArrayList<ICIDElement> getAllElements() {
		// Pre-order: this entity, then each child's subtree in insertion order.
		ArrayList<ICIDElement> l_resultList = new ArrayList<ICIDElement>();
		l_resultList.add(this);

		if (hasChildren()) {
			Iterator<ICIDElement> l_childIterator = getChildren();
			while (l_childIterator.hasNext()) {
				ICIDElement l_child = l_childIterator.next();	
				if (l_child instanceof CIDEntity) {
					// the child is a recursive result
					l_resultList.addAll(((CIDEntity) l_child).getAllElements());
				} else {
					// child is not an entity
					l_resultList.add(l_child);
				}
			}
		}
		return l_resultList;
	}

	/**
	 * Recursively collects the marked Transferables starting from this
	 * Element.
	 */
	@Override
	public ArrayList<ICIDElement> getMarked() {
		// A marked entity stands for its whole subtree, so children are not searched.
		if (this.isMarked()) {
			ArrayList<ICIDElement> l = new ArrayList<ICIDElement>(1);
			l.add(this);
			return l;
		}

		ArrayList<ICIDElement> l_resultList = null;

		if (hasChildren()) {
			Iterator<ICIDElement> l_childIterator = getChildren();
			while (l_childIterator.hasNext()) {
				ICIDElement l_child = l_childIterator.next();
				if (l_child instanceof ITransferable) {
					ArrayList<ICIDElement> l_tmpList = ((ITransferable) l_child)
							.getMarked();
					if (l_tmpList != null) {
						if( l_resultList != null )
							l_resultList.addAll(l_tmpList);
						else
							l_resultList = l_tmpList;
					}
				}
			}
		}

		return l_resultList;
	}

	/**
	 * This method sets the data from byte-datafield received from an device
	 */
	@Override
	public int setEventData(byte[] data, int startAt, ILegacyTransformer trafo) 
	throws TypeCheckException {
		if (!hasChildren()) {
			// Logging does not return. The loop then finds no children.
			LOG.log(Level.SEVERE, 
					"Cannot set EventData on ''{0}'': no Children !",
					getFullName());
		}
		int l_usedBytes = 0;
		Iterator<ICIDElement> l_childIterator = getChildren();
		while (l_childIterator.hasNext()) {
			ICIDElement l_child = l_childIterator.next();
			if( l_child instanceof ITransferable ) {
				// Each child reads at the offset advanced by what earlier children consumed.
				// Example: startAt 10, children using 2 and 4 bytes; the second reads at 12 and 6
				// is returned.
				l_usedBytes += ((ITransferable)l_child).setEventData(data, startAt + l_usedBytes, trafo);
			}
		}
		return l_usedBytes;
	}

	/**
	 * Returns the <b>entire</b> download-data for this element,
	 * not only for modified fields !
	 */
	@Override
	public byte[] getDownloadData(ILegacyTransformer trafo) {
		if (!hasChildren()) {
			LOG.log(Level.SEVERE, 
					"Cannot get DownloadData from ''{0}'': no Children !",
					getFullName());
			return new byte[0];
		}
		// Slots follow child positions. Non-transferable children leave their slot null.
		byte[][] l_data = new byte[m_children.size()][];
		for (int i = 0; i < m_children.size(); i++) {
			ICIDElement l_child = m_children.get(i);
			if( l_child instanceof ITransferable ) {
				l_data[i] = ((ITransferable)l_child).getDownloadData(trafo);
			}
		}
		 
		return Util.concatByteArrays(l_data);
	}

	/**
	 * This method sets the data from byte-datafield received from an device
	 */
	@Override
	public int setUploadData(byte[] data, int startAt, ILegacyTransformer trafo) 
	throws TypeCheckException {
		if (!hasChildren()) {
			LOG.log(Level.SEVERE, 
					"Cannot set UploadData on ''{0}'': no Children !", 
					getFullName());
			return 0;
		}
		int l_usedBytes = 0;
		for (int i = 0; i < m_children.size(); i++) {
			ICIDElement l_child = m_children.get(i);
			if( l_child instanceof ITransferable ) {
				// Same offset chaining as setEventData.
				l_usedBytes += ((ITransferable)l_child).setUploadData(data, startAt + l_usedBytes, trafo);
			}
		}
		return l_usedBytes;
	}

	/**
	 * Notify all children that data was committed.
	 */
	@Override
	public void commitData() {
		Iterator<ICIDElement> l_childIterator = getChildren();
		while( l_childIterator.hasNext() ) {
			ICIDElement l_child = l_childIterator.next();
			// Only IEventable children are notified.
			if( l_child instanceof IEventable ) {
				IEventable t = (IEventable)l_child;
				t.commitData();
			}
		}
	}

	/**
	 * Recursively clear the marks of this Element and all of its
	 * descendants.
	 */
	@Override
	public void clearMarks() {
		Iterator<ICIDElement> l_childIterator = getChildren();
		while (l_childIterator.hasNext()) {
			ICIDElement o = l_childIterator.next();
			if( o instanceof ITransferable ) {
				ITransferable t = (ITransferable) o;
				t.clearMarks();
			}
		}

		super.clearMarks();
	}
	
	@Override
	public boolean isHashValueSupported() {
		// Entities carry no hash: setHashValue ignores its argument and getHashValue always
		// returns 0.
		return false;
	}

	@Override
	public void setHashValue(long hashValue) { }

	@Override
	public long getHashValue() {
		return 0;
	}
	
	public boolean compareForSynchronism() {
		// Always false for entities.
		return false;
	}

	/**
	 * Returns the core variable of the first transferable child, or null.
	 */
	@Override
	public ICoreVariable getCoreVariable() {
		Iterator<ICIDElement> l_childIterator = m_children.iterator();
		while( l_childIterator.hasNext() ) {
			ICIDElement l_child = l_childIterator.next();
			// Only the first transferable child in insertion order is consulted.
			if( l_child instanceof ITransferable ) {
				ITransferable t = (ITransferable)l_child;
				return t.getCoreVariable();
			}
		}
		return null;
	}

	/**
	 * Returns the core event of the first transferable child, or null.
	 */
	@Override
	public ICoreEvent getCoreEvent() {
		Iterator<ICIDElement> l_childIterator = m_children.iterator();
		while( l_childIterator.hasNext() ) {
			ICIDElement l_child = l_childIterator.next();
			if( l_child instanceof ITransferable ) {
				ITransferable t = (ITransferable)l_child;
				return t.getCoreEvent();
			}
		}
		return null;
	}	
}
