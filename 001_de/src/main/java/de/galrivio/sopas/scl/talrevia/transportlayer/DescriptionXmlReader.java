package de.galrivio.sopas.scl.talrevia.transportlayer;

/**
 * Facade to get the xml data. Most of the time, almost all available instances of 
 * the factories in this package are needed. While nice for architecture astronauts,
 * not so much for application developers. 
 * 
 *
 */
public class DescriptionXmlReader {
	
	interface IUrlVisitorFactory {
		DescriptionUrlParser.IUrlVisitor create( NicePort.INicePort port );
	}
	
	public interface IDescriptionXmlReader {
		String getDeviceXml( NicePort.INicePort port );
	}

	/**
	 * Facade on the whole package. You mainly will need a getDeviceXml
	 */
	public static IDescriptionXmlReader defaultReader() {
		return new BasicXmlReader( DescriptionUrlParser.defaulParser(), defaultVisitorFactory() );
	}

	// -- private

	private static IUrlVisitorFactory defaultVisitorFactory() {
		return new IUrlVisitorFactory() {
			public DescriptionUrlParser.IUrlVisitor create( NicePort.INicePort port ) {
				// A new visitor is made per port because the visitor keeps the port for register
				// reads.
				return new BasicUrlVisitor( ByteReader.defaultReader(), port );
			}
		};
	}
	
	static class BasicXmlReader implements IDescriptionXmlReader {
		
		private DescriptionUrlParser.IUrlParser m_urlParser;
		private IUrlVisitorFactory m_factory;
		
		BasicXmlReader( DescriptionUrlParser.IUrlParser urlParser, IUrlVisitorFactory factory ) { 
			m_urlParser = urlParser; 
			m_factory = factory;
		}

		public String getDeviceXml( NicePort.INicePort port ) {
			// The port supplies its own description URL. The parser picks the source from it, and
			// the visitor fetches the content.
			String l_url = port.getXmlUrl();
			DescriptionUrlParser.IUrlVisitor l_visitor = m_factory.create( port );
			return m_urlParser.parse( l_url, l_visitor );
		}
	}
}
