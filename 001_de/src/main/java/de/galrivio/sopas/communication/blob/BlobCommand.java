package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.EnumerationBase;

/**
 * Class for BLOB specific commands.
 */
public final class BlobCommand extends EnumerationBase {
   
   /** RE command. */
   public static final BlobCommand RE = new BlobCommand("RE"); //$NON-NLS-1$
   /** WE command. */
   public static final BlobCommand WE = new BlobCommand("WE"); //$NON-NLS-1$
   /** HB command. */
   public static final BlobCommand HB = new BlobCommand("HB"); //$NON-NLS-1$
   /** UR command. */
   public static final BlobCommand UR = new BlobCommand("UR"); //$NON-NLS-1$
   /** CU command. */
   public static final BlobCommand CU = new BlobCommand("CU"); //$NON-NLS-1$

   /**
    * Lookup table for fromString and fromBytes. A command missing here parses as null.
    */
   private static final BlobCommand[] ALL_BLOB_COMMANDS = { RE, WE, HB, UR, CU };
   
   private BlobCommand(String commandName) {
      super(commandName);
      // Every name has exactly two characters, which fromBytes relies on when it compares two
      // bytes.
      Assert.evalAssertion(commandName.length() == 2);
   }

   /**
    * Creates a BLOB command from its string representation.
    * @param stringToParse to create command from.
    * @return BLOB command corresponding to the string or null.
    */
   static BlobCommand fromString(String stringToParse) {
      for (int i = ALL_BLOB_COMMANDS.length - 1; i >= 0; i--) {
         if (ALL_BLOB_COMMANDS[i].getName().equals(stringToParse)) {
            //Command found
            return ALL_BLOB_COMMANDS[i];
         }
      }
      //Command not found
      return null; 
   }

   /**
    * Creates a BLOB command from its byte representation.
    * @param byteBuffer to create command from.
    * @param startIdx of interesting information part.
    * @return BLOB command corresponding to the bytes or null.
    */
   static BlobCommand fromBytes(ByteBuffer byteBuffer, int startIdx) {
      for (int i = ALL_BLOB_COMMANDS.length - 1; i >= 0; i--) {
         // Compares each byte with one char of the name, so the bytes at startIdx and startIdx+1
         // must exist. Unmatched bytes give null.
         if (ALL_BLOB_COMMANDS[i].getName().charAt(0) == byteBuffer.getByteAt(startIdx)
               && ALL_BLOB_COMMANDS[i].getName().charAt(1) == byteBuffer.getByteAt(startIdx + 1)) {
            //Command found
            return ALL_BLOB_COMMANDS[i];
         }
      }
      //Command not found
      return null; 
   }

   @Override
   public boolean equals(Object o) {
      // Equality by name only, consistent with hashCode.
      if (o instanceof BlobCommand 
            && getName().equals(((BlobCommand)o).getName())) {
         return true;
      } else {
         return false;
      }
   }
   
   @Override
   public int hashCode() {
      return getName().hashCode();
   }

}
