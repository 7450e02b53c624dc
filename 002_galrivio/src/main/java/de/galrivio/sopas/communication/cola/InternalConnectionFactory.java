/*
 * Builds connections from a ConnectInfo map by dispatching on its COMMSERVER_VARIANT value. UDP
 * yields a packet connection directly. TCP and RS232 stream connections are wrapped in
 * Packet2StreamConverter, with a filter stream class chosen from FRAMING_DIALECT. Telegram
 * connections are CokeMachine instances built on such a packet connection.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.util.HashMap;

final class InternalConnectionFactory implements IInternalConnectionFactory {

  public IPacketConnection createPacketConnection(ConnectInfo connectInfo) {
  
    // fetch variant
    final String variant = (String)connectInfo.get("COMMSERVER_VARIANT");
    // A missing variant fails here, before the equals calls below would dereference null.
    Assert.evalAssertion(variant != null, "Connection variant not specified");
    
    final IPacketConnection result;
    
    // dispatch at connecting
    if (variant.equals("UDP")) {
      
      result = new UDPConnection(connectInfo);
    }
    else if (variant.equals("TCP")) {
      
      // Stream transports need Packet2StreamConverter to cut the byte stream into packets; the
      // filter class passed in decides how packet boundaries are recognised.
      result = new Packet2StreamConverter(new TCPConnection(connectInfo),
                                          determineFilterClass(connectInfo),
                                          connectInfo);
    }
    else if (variant.equals("RS232")) {

      result = new Packet2StreamConverter(new RS232Connection(connectInfo),
                                          determineFilterClass(connectInfo),
                                          connectInfo);
    }
    else {
      // null is only returned if evalAssertion does not abort on false.
      result = null;
      Assert.evalAssertion(false, "Unknown connection variant: " + variant);
    }
    return result;
  }
  
  public ITelegramConnection createTelegramConnection(ConnectInfo connectInfo) {
   
    return createCokeMachine(connectInfo);
  }
  
  CokeMachine createCokeMachine(ConnectInfo connectInfo) {
  
		// fetch variant
		final String variant = (String)connectInfo.get("COMMSERVER_VARIANT");
		Assert.evalAssertion(variant != null);
		
		ConnectInfo coreInfo;
		// The hub address is removed from a copy, so the packet connection is built from the
		// physical parameters alone and the caller's connectInfo stays unchanged.
		if (connectInfo.containsKey("HUBADDRESS")) {
			HashMap info = new HashMap(connectInfo);
			info.remove("HUBADDRESS");
			coreInfo = new ConnectInfo(info);
		}
		else {
			coreInfo = connectInfo;
		}
		// createPacketConnection checks COMMSERVER_VARIANT again, this time on the stripped copy.
		return new CokeMachine(createPacketConnection(coreInfo), coreInfo);
    
  }
  
  public IScanner createScanner() {

   // The scan procedure opens its connections through the public ConnectionFactory.
   return new SopasScanner(new Index0Scan());    
  }
 
  /**
   * Determines the class of FilterInputStream to be used for the given 
   * set of connection parameters.
   * @param connectInfo
   * @return the class, that corresponds to the given set of connection parameters.
   */
  private static Class determineFilterClass(ConnectInfo connectInfo) { 
    Class result;

    // The value is compared with the CoLaDialect names. For example, a value equal to COLA_B's
    // name selects CoLaBFilterInputStream, and a value matching neither name fails the assertion.
    if (connectInfo.containsKey("FRAMING_DIALECT")) {
      
      if (connectInfo.get("FRAMING_DIALECT").equals(CoLaDialect.COLA_A.getName())) { 
        
        result = CoLaAFilterInputStream.class;
      }
      else if (connectInfo.get("FRAMING_DIALECT").equals(CoLaDialect.COLA_B.getName())) {
        
        result = CoLaBFilterInputStream.class;
      }
      else {
        result = null;
        Assert.evalAssertion(false, "Unknown framing dialect: " + connectInfo.get("FRAMING_DIALECT"));      
      }
    }
    else {

      // Without FRAMING_DIALECT the data passes unframed. Because that stream's isWaitingForData
      // returns false, Packet2StreamConverter never waits out its busy timeout after a send.
      result = NonFilteringColaInputStream.class;
    }
    return result;
  }
}
