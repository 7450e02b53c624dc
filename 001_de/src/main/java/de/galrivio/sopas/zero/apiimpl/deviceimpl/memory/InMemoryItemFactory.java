/*
 * Builds in-memory device items from a device description. Each create method looks up the named
 * type and returns null when the description has none; otherwise it wraps the type in the matching
 * in-memory class. All variables, events and methods share one node factory. All variables share
 * one serializer, whose transformer is chosen from the byte order at construction. No conditions
 * are produced here, since createCondition returns null for every name.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.io.IOException;

/**
 * the item factory for creating items when the data are stored in memory
 * 
 */
public class InMemoryItemFactory implements IDAItemFactory {

	/**
	 * Shared by every variable, event and method this factory creates.
	 */
	private final INodeFactory m_nodeFactory = new NodeFactory();
	private final IDeviceDescription m_deviceDescription;
	/**
	 * Built once in the constructor; its transformer fixes the byte layout of the raw values that
	 * variables keep.
	 */
	private final ISerializer m_colaSerializer;

	/**
	 * constructor
	 * 
	 * @param deviceDescription
	 *            description of the items
	 * @param byteOrder
	 *            byte order used when serializing content
	 * @throws IOException
	 */
	public InMemoryItemFactory(final IDeviceDescription deviceDescription,
			final ByteOrder byteOrder) throws IOException {
		m_deviceDescription = deviceDescription;

		final TransformerFactory l_tranformerFactory = new TransformerFactory();
		IByteArrayTransformer l_byteArrayTransformer = null;

		// Only LITTLE_ENDIAN selects the little-endian transformer; any other value, including
		// null, gets the default CoLa-B transformer.
		if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
			l_byteArrayTransformer = l_tranformerFactory
					.createLittleEndianColaBTransformer();
		} else {
			l_byteArrayTransformer = l_tranformerFactory.createColaBTransformer();
		}

		m_colaSerializer = new Serializer(l_byteArrayTransformer);
	}

	@Override
	public IDAVariable createVariable(final String name) {
		final IVariableType l_variableType = m_deviceDescription
				.getVariable(name);

		if (l_variableType == null) {
			return null;
		}

		// Each call returns a new variable with its own value and listener list, so two calls for
		// the same name give independent variables.
		final InMemoryVariable l_variable = new InMemoryVariable(
				l_variableType, m_nodeFactory, m_colaSerializer);

		return l_variable;
	}

	@Override
	public IDAFile createFile(final String name) {
		final IFileType l_fileType = m_deviceDescription.getFile(name);

		if (l_fileType == null) {
			return null;
		}

		// A new instance per call, so content is not shared between files created for the same
		// name.
		return new InMemoryFile(l_fileType);
	}

	@Override
	public IDAEvent createEvent(final String name) {
		final IEventOutType l_eventType = m_deviceDescription.getEvent(name);

		if (l_eventType == null) {
			return null;
		}

		return new InMemoryEvent(l_eventType, m_nodeFactory);
	}

	@Override
	public IDAMethod createMethod(final String name) {
		final IMethodInType l_methodType = m_deviceDescription.getMethod(name);

		if (l_methodType == null) {
			return null;
		}

		return new InMemoryMethod(l_methodType, m_nodeFactory);
	}

	@Override
	public IDACondition createCondition(final String name) {
		// Conditions are not built by this factory: null is returned for every name.
		return null;
	}
}
