/*
 * Converts between four-byte addresses and device nodes that are fixed-length arrays of four short
 * elements. Both directions validate the node with checkNode first. Writing stores each address
 * byte unsigned in the child named by its index. Reading copies four elements into a byte array
 * through the default array helper and builds the address from it. Device-layer failures are
 * logged and rethrown unchecked.
 */
package de.galrivio.sopas.idefix.binding.api.converter;

import de.galrivio.sopas.device.api.DAArrayHelperFactory;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDANode;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Converter between IDA nodes and {@code InetAddress} instances.
 * Use the {@link DFXNodeConverter#createInetAddressConverter()} to create an instance.
 */
final class InetAddressNodeConverter extends DFXNodeConverter<InetAddress>
{
   /**
    * Element count required of the node and read back; writing instead loops over the bytes of the
    * given address.
    */
   private static final int NUMBER_OF_BYTES = 4;
   private static final Logger LOG = Logger.getLogger (InetAddressNodeConverter.class.getName ());

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeIntoNode (InetAddress a_value, IDANode a_targetNode)
   {
      // Validation runs even when the value is null, so an unsuitable node throws
      // IllegalArgumentException either way.
      checkNode (a_targetNode);
      if (a_value != null)
      {
         int l_i = 0;
         for (byte l_byte : a_value.getAddress ())
         {
            try
            {
               // each byte is stored unsigned in a short element
               a_targetNode.getChild (String.valueOf (l_i)).setNumber ((short) (l_byte & 0xff));
            }
            catch (DAInvalidTypeException | DAInvalidValueException | DAInvalidPathException l_ex)
            {
               LOG.log (Level.SEVERE, l_ex.getMessage ());
               // A failure aborts the write part-way, so earlier children may already hold new
               // bytes.
               throw new RuntimeException (l_ex);
            }
            finally
            {
               ++l_i;
            }
         }
      }
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public InetAddress extractFromNode (IDANode a_sourceNode)
   {
      checkNode (a_sourceNode);
      try
      {
         byte[] l_bytes = new byte[NUMBER_OF_BYTES];
         IDAArrayHelper l_arrayHelper = DAArrayHelperFactory.getInstance ().createDefaultArrayHelper ();
         l_arrayHelper.getArrayValue (a_sourceNode, l_bytes, 0, NUMBER_OF_BYTES);
         // With exactly four bytes getByAddress does no name lookup, and UnknownHostException
         // arises only for an illegal length.
         return InetAddress.getByAddress (l_bytes);
         
      }
      catch (DAInvalidTypeException | UnknownHostException l_ex)
      {
         LOG.log (Level.SEVERE, l_ex.getMessage ());
         throw new RuntimeException (l_ex);
         
      }
   }
   
   /**
    * Checks if the given node is a fixed length array of 4 shorts.
    * @param a_node The node to check.
    * @throws IllegalArgumentException If {@code a_node} cannot hold an {@code InetAddress}.
    */
   private static void checkNode (IDANode a_node)
   {
      // Checks run in order: array, length four, fixed length, then the number class of child "0"
      // only.
      if (!a_node.isArray ())
      {
         throw new IllegalArgumentException ("The given node is not an array.");
      }
      try
      {
         if (a_node.getArrayLength () != NUMBER_OF_BYTES)
         {
            throw new IllegalArgumentException ("Expected number of elements is 4, the given node has " + a_node.getArrayLength () + ".");
         }
         if (!a_node.getArrayAttributes ().isFixedLength ())
         {
            throw new IllegalArgumentException ("The given node is not a fixed length array.");
         }
         // Compares the exact runtime class, so a child holding an Integer is refused even if its
         // value fits.
         if (a_node.getChild ("0").getNumber ().getClass () != Short.class)
         {
            throw new IllegalArgumentException ("The array elements are of the wrong type. Expected array of shorts.");
         }
      }
      catch (DAInvalidTypeException | DAInvalidPathException l_ex)
      {
         // Type or path errors from any of the checks above are reported with this same message.
         throw new IllegalArgumentException ("The given node is not an array.");
      }
   }
   
}
