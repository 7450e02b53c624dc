/*
 * Transferable CID element layered on the event base. It adds a variable index, a communication
 * load classification and a single mark flag that getMarked uses to collect elements. The transfer
 * operations here are defaults that reject the call: the byte-array download and upload log and
 * throw ApplicationException, while the ByteBuffer variants throw UnsupportedOperationException
 * without logging. The element reports itself as not a file, with a null file name.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.cid.base;

import de.galrivio.sopas.framework.common.ApplicationException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.device.communication.CommunicationLoadClassification;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ICIDElement;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ITransferable;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class TransferableBase extends EventBase implements
		ITransferable {
	private static final Logger LOG = Logger
			.getLogger(EventBase.class.getName());

	private final int m_varIndex;
	/**
	 * Changed only by setMark and clearMarks; isMarked and getMarked read it.
	 */
	private boolean m_mark = false;
	private final CommunicationLoadClassification m_loadClass;

	public TransferableBase(String name, boolean published, int varIndex,
			int eventIndex,
			final CommunicationLoadClassification loadClassification,
			boolean reliable) {
		super(name, published, eventIndex, reliable);
		m_varIndex = varIndex;
		m_loadClass = loadClassification;
	}

	@Override
	public int getVarIndex() {
		return m_varIndex;
	}

	@Override
	public final CommunicationLoadClassification getLoadClass() {
		return m_loadClass;
	}

	@Override
	public boolean isMarked() {
		return m_mark;
	}

	@Override
	public void setMark() {
		m_mark = true;
	}

	@Override
	public void clearMarks() {
		m_mark = false;
	}

	@Override
	public ArrayList<ICIDElement> getMarked() {
		// Returns a new one-element list holding this element when marked, and null rather than an
		// empty list when not, so callers must check for null.
		if (m_mark) {
			ArrayList<ICIDElement> l = new ArrayList<ICIDElement>(1);
			l.add(this);
			return l;
		}
		return null;
	}

	@Override
	public byte[] getDownloadData(final ILegacyTransformer trafo) {
            LOG.log(Level.SEVERE, "Download of {0} is not supported.", getName());
		throw new ApplicationException();
	}

	@Override
	public int setUploadData(final byte[] data, final int startAt,
                             final ILegacyTransformer trafo)
			throws TypeCheckException {
		LOG.log(Level.SEVERE, "Upload of {0} is not supported.", getName());
		throw new ApplicationException();
	}

	@Override
	public String getFileName() {
		return null;
	}

	@Override
	public boolean isFile() {
		return false;
	}

	@Override
	public void getDownloadDataInto(final ByteBuffer byteBuffer, ILegacyTransformer trafo) {
		// Unlike the byte-array download above, this fails without a log entry.
		throw new UnsupportedOperationException();

	}

	@Override
	public void setUploadData(final ByteBuffer byteBuffer,
            ILegacyTransformer trafo) {
		throw new UnsupportedOperationException();

	}
}
