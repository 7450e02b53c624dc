package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.Random;

/**
 * Splits up blobs into several fragments and sends them
 * packet by packet.
 */
class BlobFragmentSender {

   private static final Random RANDOM = new Random();
   
   private static final int PCKNR_SIZE = 2;

   private static final int FRGNR_SIZE = 2;

   private static final int LEN_SIZE = 2;

   private static final byte LEN_FLAG = (byte) 0x80;
   
   private final IPacketConnection m_connection;

   BlobFragmentSender(IPacketConnection packetConnection) {
      m_connection = packetConnection;
   }

   /**
    * Split a blob into several fragments and send them all.
    * @param blob blob to send
    * @param mtu the maximum amount of data to be sent in a single packet.
    */
   void sendBlob(ByteBuffer blob, int mtu) throws IOException {
      byte[] l_pckNr = new byte[PCKNR_SIZE];
      // One random packet number is shared by every fragment of this blob, which tells blobs
      // apart.
      RANDOM.nextBytes(l_pckNr);
      int l_frgNr = 0;
      int l_dataLength = blob.getSize();
      // mtu must be positive, and an empty blob sends nothing. Example: 2500 bytes at mtu 1024
      // give fragments 0, 1 and 2 of 1024, 1024 and 452 bytes, and only the last is flagged 0x80.
      for (int i = 0; i < l_dataLength; i+=mtu) {
         ByteBuffer l_send = new ByteBuffer(); 
         ByteBuffer l_payload = new ByteBuffer();
         l_payload.append(blob, i, Math.min(mtu, l_dataLength-i));
         l_send.append(l_pckNr);
         l_send.append(ByteArrayUtil.longToArray(l_frgNr, FRGNR_SIZE));
         l_send.append(ByteArrayUtil.longToArray(l_payload.getSize(), LEN_SIZE));
         // flag marks the last fragment
         l_send.append(i+mtu>=l_dataLength ? LEN_FLAG : (byte) 0x00);
         l_send.append(l_payload);
         l_send.append(l_payload.getChecksum());
         m_connection.sendPacket(l_send);
         l_frgNr++;
      }
   }
}
