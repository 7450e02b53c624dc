/*
 * Builds the page tree of one device from a sequence of append calls. Each append method checks
 * the type of the parent it is given, creates the matching node, inserts it as that parent's last
 * child and returns it as the context for the next calls. A wrong parent type is logged as SEVERE
 * and yields null. Page-based nodes get a caption from the device page when none is given, and
 * user levels that are missing or unparsed fall back to MIN and MAX.
 */
package de.galrivio.sopas.framework.frontend.treeview.nodes;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePage;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageFactory;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.treeview.ITreeNodeFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultTreeNodeFactory implements ITreeNodeFactory
{
   private static final Logger LOG = Logger.getLogger(DefaultTreeNodeFactory.class.getName());

   private final IDeviceObject m_device;

   /**
    * Next node id; shared by all append calls, so ids are unique within this factory and follow
    * call order.
    */
   private int m_nextId;


   /**
    * Create a {@link DefaultTreeNodeFactory}
    *
    * @param device the device
    */
   public DefaultTreeNodeFactory(IDeviceObject device)
   {
      m_device = device;
      m_nextId = 1;
   }


   /**
    * Gets the next Id value
    *
    * @return current value as string
    */
   private String getNextId()
   {
      // Post-increment: the first call returns "1" and leaves 2 for the next call.
      return String.valueOf(m_nextId++);
   }


   /**
    * Gets the caption from the device page if no caption is specified in the tree.
    *
    * @param device The device
    * @param prefix The prefix of the device page
    * @param pageName The name of the device page
    * @return The caption of the specified device page
    */
   private String getCaptionKeyFromDevicePage(final IDeviceObject device, final String prefix, final String pageName)
   {
      String l_captionKey = null;
      // With no device or no page name there is nothing to look up, and null is returned.
      if ((device != null) && (pageName != null))
      {
         LOG.log(Level.WARNING, new StringBuilder("The DevicePage ").append(pageName).append(" has no caption specified in the tree.").toString());
         // A device page is created only to read its caption key; the result must be a DevicePage
         // for the cast below.
         IDevicePage l_devicePage = DevicePageFactory.createDevicePage(device, prefix, pageName);
         if (l_devicePage != null)
         {
            l_captionKey = ((DevicePage) l_devicePage).getCaptionKey();
         }
         else
         {
            // Fallback when no page could be created, e.g. page "Main" gives "{caption of
            // devicePage Main}", so the node still has a caption.
            l_captionKey = new StringBuilder("{caption of devicePage ").append(pageName).append("}").toString();
         }
      }

      return l_captionKey;
   }


   @Override
   public Object appendDeviceNode(Object context, String captionKey, String prefix, String devicePage, String minUserLevel, String maxUserLevel, String condition,
      String toolTip, String helpID)
   {
      // Device and sub-device parents are checked first and both must be PageNodes; they get a
      // SubDeviceNode whose caption lookup uses the parent's device and prefix.
      if ((context instanceof DeviceNode) || (context instanceof SubDeviceNode))
      {
         PageNode l_parent = (PageNode) context;
         if (captionKey == null)
         {
            captionKey = getCaptionKeyFromDevicePage(l_parent.getDevice(), l_parent.getPrefix(), devicePage);
         }
         UserLevel l_minUL = convertUserLevel(minUserLevel, UserLevel.MIN);
         UserLevel l_maxUL = convertUserLevel(maxUserLevel, UserLevel.MAX);
         SubDeviceNode l_node = new SubDeviceNode(captionKey, devicePage, prefix, l_minUL, l_maxUL, condition);
         l_node.setId(getNextId());
         // Inserting at the current child count appends, so children keep the order of the append
         // calls.
         l_parent.insert(l_node, l_parent.getChildCount());

         return l_node;
      }
      else if (context instanceof AbstractTreeNode)
      {
         AbstractTreeNode l_parent = (AbstractTreeNode) context;
         if (captionKey == null)
         {
            captionKey = getCaptionKeyFromDevicePage(m_device, null, devicePage);
         }
         DeviceNode l_node = new DeviceNode(m_device, devicePage, captionKey);
         l_parent.insert(l_node, l_parent.getChildCount());

         return l_node;
      }
      else
      {
         treeStructureError("PageNode", context);
         return null;
      }
   }


   @Override
   public Object appendSimpleNode(Object context, String captionKey, String condition, String minUserLevel, String maxUserLevel, String toolTip, String helpID)
   {
      // The new node is created with no device page name, and its caption key is used as given,
      // with no lookup.
      if ((context instanceof DeviceNode) || (context instanceof PageNode))
      {
         PageNode l_parent = (PageNode) context;
         UserLevel l_minUL = convertUserLevel(minUserLevel, UserLevel.MIN);
         UserLevel l_maxUL = convertUserLevel(maxUserLevel, UserLevel.MAX);
         PageNode l_node = new PageNode(captionKey, null, l_minUL, l_maxUL, condition, /* labelVariable= */null);
         l_node.setId(getNextId());
         l_parent.insert(l_node, l_parent.getChildCount());

         return l_node;
      }
      else
      {
         treeStructureError("PageNode", context);
         return null;
      }
   }


   @Override
   public Object appendPageNode(Object context, String devicePageName, String captionKey, String condition, String minUserLevel, String maxUserLevel, String toolTip,
      String helpID, String labelVariable)
   {
      // Any PageNode is accepted as parent, which includes ConditionsNode and ConditionNode since
      // both extend PageNode.
      if (context instanceof PageNode)
      {
         PageNode l_parent = (PageNode) context;
         if (captionKey == null)
         {
            captionKey = getCaptionKeyFromDevicePage(l_parent.getDevice(), l_parent.getPrefix(), devicePageName);
         }
         UserLevel l_minUL = convertUserLevel(minUserLevel, UserLevel.MIN);
         UserLevel l_maxUL = convertUserLevel(maxUserLevel, UserLevel.MAX);
         PageNode l_node = new PageNode(captionKey, devicePageName, l_minUL, l_maxUL, condition, labelVariable);
         l_node.setId(getNextId());
         l_parent.insert(l_node, l_parent.getChildCount());

         return l_node;
      }
      else
      {
         treeStructureError("PageNode", context);
         return null;
      }
   }


   @Override
   public Object appendExtraPageNode(Object context, String condition, String minUserLevel, String maxUserLevel)
   {
      if (context instanceof DeviceNode)
      {
         DeviceNode l_parent = (DeviceNode) context;
         UserLevel l_minUL = convertUserLevel(minUserLevel, UserLevel.MIN);
         UserLevel l_maxUL = convertUserLevel(maxUserLevel, UserLevel.MAX);
         // Fixed page name and caption key, so no caption lookup takes place; only a DeviceNode
         // may hold this node.
         String l_devicePageName = "ExtraPage";
         String l_captionKey = "TREE_NODE_EXTRAPAGE";
         PageNode l_node = new PageNode(l_captionKey, l_devicePageName, l_minUL, l_maxUL, condition, null);
         l_node.setId(getNextId());
         l_parent.insert(l_node, l_parent.getChildCount());

         return l_node;
      }
      else
      {
         treeStructureError("ExtraPageNode", context);
         return null;
      }
   }


   @Override
   public Object appendProjectExtraPageNode(Object context, String condition, String minUserLevel, String maxUserLevel)
   {
      if (context instanceof DeviceNode)
      {
         DeviceNode l_parent = (DeviceNode) context;
         UserLevel l_minUL = convertUserLevel(minUserLevel, UserLevel.MIN);
         UserLevel l_maxUL = convertUserLevel(maxUserLevel, UserLevel.MAX);
         // Same as the extra page node but with the project extra page name and caption key.
         String l_devicePageName = "ProjectExtraPage";
         String l_captionKey = "TREE_NODE_PROJECTEXTRAPAGE";
         PageNode l_node = new PageNode(l_captionKey, l_devicePageName, l_minUL, l_maxUL, condition, null);
         l_node.setId(getNextId());
         l_parent.insert(l_node, l_parent.getChildCount());

         return l_node;
      }
      else
      {
         treeStructureError("ProjectExtraPageNode", context);
         return null;
      }
   }


   @Override
   public Object appendConditionsNode(Object context, String captionKey, String toolTip, String helpID)
   {
      if (context instanceof DeviceNode)
      {
         DeviceNode l_parent = (DeviceNode) context;
         // The conditions node takes the full MIN to MAX user level range and no condition.
         ConditionsNode l_node = new ConditionsNode(captionKey);
         l_node.setId(getNextId());
         l_parent.insert(l_node, l_parent.getChildCount());

         return l_node;
      }
      else
      {
         treeStructureError("ConditionsNode", context);
         return null;
      }
   }


   private void treeStructureError(String nodeName, Object context)
   {
      // The placeholders are filled from the array; the context appears through its toString,
      // which for an AbstractTreeNode is its caption key, and a null context appears as "null".
      LOG.log(Level.SEVERE, "Illegal DeviceTree structure: cannot add a {0}-Child to a {1} Node.", new Object[] { nodeName, context });
   }


   @Override
   public Object appendConditionNode(Object context, String captionKey, String devicePageName, String conditionName, String minUserLevel, String maxUserLevel)
   {
      // Only a ConditionsNode may hold condition nodes; a missing caption is looked up with that
      // node's device and prefix.
      if (context instanceof ConditionsNode)
      {
         ConditionsNode l_parent = (ConditionsNode) context;
         if (captionKey == null)
         {
            captionKey = getCaptionKeyFromDevicePage(l_parent.getDevice(), l_parent.getPrefix(), devicePageName);
         }
         UserLevel l_minUL = convertUserLevel(minUserLevel, UserLevel.MIN);
         UserLevel l_maxUL = convertUserLevel(maxUserLevel, UserLevel.MAX);
         ConditionNode l_node = new ConditionNode(captionKey, devicePageName, l_minUL, l_maxUL, conditionName);
         l_node.setId(getNextId());
         l_parent.insert(l_node, l_parent.getChildCount());

         return l_node;
      }
      else
      {
         treeStructureError("ConditionNode", context);
         return null;
      }
   }


   private UserLevel convertUserLevel(String userLevel, UserLevel defaultIfNull)
   {
      UserLevel l_result = null;

      // A null string skips parsing; if parsing also yields null, the default is used, e.g. a null
      // maxUserLevel becomes UserLevel.MAX.
      if (userLevel != null)
      {
         l_result = UserLevel.fromString(userLevel);
      }

      if (l_result == null)
      {
         l_result = defaultIfNull;
      }

      return l_result;
   }

}
