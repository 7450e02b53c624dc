package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parses incoming BLOB packets: checks the protocol version, hands the data
 * of data packets to the listeners and logs command packets.
 */
public final class BlobMachine extends PacketConnectionListener {

   private static final Logger LOG = Logger.getLogger(BlobMachine.class.getName());

   private static final char COMMAND_PACKET_BYTE = 'c';
   private static final char DATA_PACKET_BYTE = 'b';

   // BLOB COMMAND STRUCTURE:
   private static final int LENGTH_PROTOCOLVERSION = 2;
   private static final int LENGTH_MESSAGETYPE = 1;
   private static final int LENGTH_COMMAND = 2;
   private static final int LENGTH_CLIENTID = 6;
   private static final int LENGTH_SOCKET = 3;

   /**
    * Header layout by byte index: version 8-9, message type 10, command 11-12, client ID 13-18,
    * socket 19-21.
    */
   private static final int PROTOCOLVERSION_START_INDEX = 8;
   private static final int MESSAGETYPE_START_INDEX = PROTOCOLVERSION_START_INDEX + LENGTH_PROTOCOLVERSION;
   private static final int COMMAND_START_INDEX = MESSAGETYPE_START_INDEX + LENGTH_MESSAGETYPE;
   private static final int CLIENTID_START_INDEX = COMMAND_START_INDEX + LENGTH_COMMAND;
   private static final int SOCKET_START_INDEX = CLIENTID_START_INDEX + LENGTH_CLIENTID;
   /**
    * Data starts right after the message type, at index 11, the same position as the command
    * field.
    */
   private static final int DATA_START_INDEX = MESSAGETYPE_START_INDEX + LENGTH_MESSAGETYPE;

   // BLOB VALUES:
   private static final int PROTOCOL_VERSION = 1;

   // listeners
   private final BlobListenerSupport m_blobListenerSupport;

   /**
    * Constructor of the class. Sets the listeners for receiving BLOB data.
    * @param blobListenerSupport - listeners for receiving BLOB data.
    */
   public BlobMachine(BlobListenerSupport blobListenerSupport) {
      m_blobListenerSupport = blobListenerSupport;
   }

   /* Receives packets. */
   @Override
   public void receivingPacket(ByteBuffer packet) {

      LOG.log(Level.FINEST, "BLOB with {0} bytes received", new Integer(packet.getSize())); //$NON-NLS-1$

      //read version number
      int l_protocolVersion = ByteArrayUtil.arrayToInt(packet, PROTOCOLVERSION_START_INDEX, LENGTH_PROTOCOLVERSION);

      if (isVersionCompatible(l_protocolVersion)) {
         LOG.log(Level.FINEST, "Protocol version OK."); //$NON-NLS-1$
         byte l_messageType = packet.getByteAt(MESSAGETYPE_START_INDEX);
         // The case labels are char constants that fit in a byte, so 'c' and 'b' match the raw
         // byte values.
         switch (l_messageType) {
         case COMMAND_PACKET_BYTE:
            LOG.log(Level.FINEST, "Command packet detected"); //$NON-NLS-1$
            // Unknown command bytes give null, which performControlPacket logs as "null".
            BlobCommand l_blobCommand = BlobCommand.fromBytes(packet, COMMAND_START_INDEX);
            String l_clientID = ByteArrayUtil.arrayToString(packet, CLIENTID_START_INDEX, LENGTH_CLIENTID);
            String l_socket = ByteArrayUtil.arrayToString(packet, SOCKET_START_INDEX, LENGTH_SOCKET);
            // Command packets are only logged and never reach the listeners.
            performControlPacket(l_blobCommand, l_clientID, l_socket);
            break;

         case DATA_PACKET_BYTE:
            LOG.log(Level.FINEST, "BLOB data packet detected"); //$NON-NLS-1$
            // Takes everything from index 11 up to, but not including, the final checksum byte.
            // Example: a 100-byte packet yields 88 bytes.
            ByteBuffer l_buf = new ByteBuffer(packet.getSize() - DATA_START_INDEX - 1);

            //extract BLOB data
            l_buf.append(packet, DATA_START_INDEX, packet.getSize() - DATA_START_INDEX - 1 /* checksum */);

            // Hand over received packet to the higher layer
            LOG.log(Level.FINEST, "BLOB complete => Hand over {0} bytes to next layer", new Integer(l_buf.getSize())); //$NON-NLS-1$
            m_blobListenerSupport.onReceive(l_buf);
            break;
         default:
            LOG.log(Level.WARNING, new StringBuilder("Unknown BLOB message type: ").append(l_messageType).toString()); //$NON-NLS-1$
         }
      } else {
         LOG.log(Level.WARNING, "Incompatible BLOB protocol version."); //$NON-NLS-1$
      }
   }

   /**
    * Checks if version information from packet and class are equal.
    * @param protocolVersion received version of protocol.
    * @return returns true if packet has the same version as this class, otherwise false.
    */
   private boolean isVersionCompatible(int protocolVersion) {
      boolean returnStatement;

      // Packet data has the same protocol version as class
      if (protocolVersion == PROTOCOL_VERSION) {
         returnStatement = true;
      } else {
         // Packet data has not the same protocol version as class
         returnStatement = false;
      }
      return returnStatement;
   }

   /* This information is currently not transmitted to the higher layer. */
   private void performControlPacket(BlobCommand blobCommand, String clientID, String socket) {
      LOG
            .log(Level.FINEST, new StringBuilder("Control packet received: BlobCommand=") //$NON-NLS-1$
                  .append(blobCommand != null ? blobCommand.getName() : null).append(", ClientID=") //$NON-NLS-1$
                  .append(clientID).append(", Socket=").append(socket).toString()); //$NON-NLS-1$
   }
}
