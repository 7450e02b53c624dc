package de.galrivio.sopas.idefix.binding.api.converter;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDANode;

import java.util.logging.Logger;

/**
 * Identity converter that passes nodes through.
 * Use the {@link DFXNodeConverter#createIdentityNodeConverter()} to create an instance.
 */
final class IdentityNodeConverter extends DFXNodeConverter<IDANode>
{
   private static final Logger LOG = Logger.getLogger (IdentityNodeConverter.class.getName ());
   
   /**
    * Does a deep copy of the value into the target node.
    * {@inheritDoc}
    */
   @Override
   public void writeIntoNode (IDANode a_value, IDANode a_targetNode)
   {
      try
      {
         // Deep copy, so later changes to a_value do not reach the target node.
         DAUtils.deepCopy (a_value, a_targetNode);
      }
      catch (DAException l_ex)
      {
         LOG.severe (l_ex.getMessage ());
         // Rethrown unchecked because writeIntoNode declares no checked exceptions.
         throw new RuntimeException (l_ex);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public IDANode extractFromNode (IDANode a_sourceNode)
   {
      // No copy is made: changes to the returned node change a_sourceNode.
      return a_sourceNode;
   }
}
