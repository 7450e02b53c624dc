package de.galrivio.sopas.framework.frontend.treeview.nodes;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.uddinfo.IUDDInfo;
import de.galrivio.sopas.framework.frontend.context.IDeviceContext;
import de.galrivio.sopas.framework.frontend.treeview.context.ITreeConstraints;
import de.galrivio.sopas.utils.Assert;

/**
 * This class handles everything which has to be in common between a
 * device - node and a subdevice - node (e.g. user levels, condition,
 * label variable)
 */
public abstract class AbstractDeviceNode extends AbstractTreeNode implements ITreeConstraints, IDeviceContext
{
   /** The min/max userlevel for this node */
   private final UserLevel m_minUserLevel;
   private final UserLevel m_maxUserLevel;

   /** The name of the condition for the node */
   private final String m_conditionName;

   private final String m_labelVariable;


   /**
    * Create a new AbstractDeviceNode
    */
   public AbstractDeviceNode(String captionKey, UserLevel minUserLevel, UserLevel maxUserLevel, String conditionName, String labelVariable)
   {
      super(captionKey);

      // Max must be at least min, and equal levels are allowed. maxUserLevel must not be null, or
      // gte throws NullPointerException.
      Assert.evalAssertion(maxUserLevel.gte(minUserLevel));
      m_minUserLevel = minUserLevel;
      m_maxUserLevel = maxUserLevel;

      m_conditionName = conditionName;
      m_labelVariable = labelVariable;
   }

   @Override
   public UserLevel getMinUserLevel()
   {
      return m_minUserLevel;
   }

   @Override
   public UserLevel getMaxUserLevel()
   {
      return m_maxUserLevel;
   }

   @Override
   public String getConditionName()
   {
      return m_conditionName;
   }


   public String getLabelVariable()
   {
      return m_labelVariable;
   }


   /**
    * Must be implemented by subclasses.
    */
   @Override
   public abstract IDeviceObject getDevice();
   
   public abstract String getPrefix();

   /**
    * Always null for device nodes unless a subclass overrides it.
    */
   @Override
   public IUDDInfo getUDDInfo()
   {
      // No UDDInfo is available for device nodes
      return null;
   }

}
