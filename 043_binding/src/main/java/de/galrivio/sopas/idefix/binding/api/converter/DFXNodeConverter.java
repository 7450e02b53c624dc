package de.galrivio.sopas.idefix.binding.api.converter;

import de.galrivio.sopas.device.api.IDANode;

import java.net.InetAddress;

/**
 * Extracts data from a node as well as writes data into a node.
 * @param <T> Type of the data.
 */
public abstract class DFXNodeConverter<T>
{
   /**
    * Writes a given value into a node.
    * @param a_value Value to write.
    * @param a_targetNode Node to write the value to.
    */
   public abstract void writeIntoNode (T a_value, IDANode a_targetNode);
   
   /**
    * Extracts a data object from a node.
    * @param a_sourceNode Node to extract data from.
    * @return The data value.
    */
   public abstract T extractFromNode (IDANode a_sourceNode);
   
   /**
    * Helper to create a converter between an {@code InetAddress} and an IDA node.
    * @return A created converter.
    */
   public static final DFXNodeConverter<InetAddress> createInetAddressConverter ()
   {
      // Returns a new instance on every call. The concrete converters keep no per-instance state,
      // so one instance can serve any number of nodes.
      return new InetAddressNodeConverter ();
   }
   
   /**
    * Helper to create a converter between an {@link IDANode} and itself.
    * @return An identity converter.
    */
   public static final DFXNodeConverter<IDANode> createIdentityNodeConverter ()
   {
      // Writing copies into the target, but extracting returns the source node itself.
      return new IdentityNodeConverter ();
   }
   
}
