package de.galrivio.sopas.scl.talrevia.transportlayer;

import de.galrivio.sopas.scl.talrevia.GenApi;
import de.galrivio.sopas.scl.talrevia.IGenApi;
import de.galrivio.sopas.scl.talrevia.transport.Resource;

import org.talrevia.genapi.IPort;
import org.talrevia.genapi.NodeMap;
import org.talrevia.gentl.Device;

/**
 * Helpers around retrieving stuff through the transport layer.
 *
 */
public class TransportTools {
	/**
	 * Creates a sane instance using the default xml reader.
	 */
	public static ITransportTools create() { return new BasicTransportTools( DescriptionXmlReader.defaultReader() ); }
	
	/**
	 * Convenience access. Uses defaults. 
	 */
	public static IGenApi getApi( Resource.IResource<?, ?> resource ) { return create().getApi( resource ); }

	/**
	 * Provides the GenApi of transport layer objects.
	 */
	public interface ITransportTools {
		IGenApi getApi( NicePort.INicePort port );
		IGenApi getApi( Device device );
		IGenApi getApi( Resource.IResource<?, ?> resource );
	}

	/**
	 * Makes sure classes can work well together.
	 *  
	 */
	static final class BasicTransportTools implements ITransportTools {
		
		private final DescriptionXmlReader.IDescriptionXmlReader m_xmlReader;
		
		public BasicTransportTools( DescriptionXmlReader.IDescriptionXmlReader xmlReader ) { m_xmlReader = xmlReader; }

		public IGenApi getApi( NicePort.INicePort port ) {
			// Each call fetches and parses the description again; nothing is cached.
			String l_deviceXml = m_xmlReader.getDeviceXml( port );
			
			NodeMap l_nodeMap = new NodeMap();
			l_nodeMap.loadXMLFromString( l_deviceXml );
			// GenApi register access goes through the same GenTL port the description was read
			// from.
			IPort l_adapterPort = new PortAdapter( port.getGenTlPort() );
			
			return GenApi.create( l_nodeMap, l_adapterPort );
		}

		public IGenApi getApi( Device device ) {
			// Both overloads wrap the GenTL port and go through the NicePort path.
			return getApi( NicePort.create( device.getPort() ) );
		}

		public IGenApi getApi( Resource.IResource<?, ?> resource ) {
			return getApi( NicePort.create( resource.port() ) );
		}
		
	}

}
