package de.galrivio.sopas.framework.frontend.treeview.nodes;

import de.galrivio.sopas.framework.common.UserLevel;

/**
 * Page node that carries a condition name and never a label variable. The factory adds it only
 * below a ConditionsNode.
 */
public class ConditionNode extends PageNode
{
   private static final long serialVersionUID = 1L;


   /**
    * Create a new ConditionNode
    *
    * @param caption The caption key. Shown directly in the tree.
    * @param devicePageName The name of the device page
    * @param minUserLevel the min user level
    * @param maxUserLevel the max user level
    * @param conditionName The name of the condition
    */
   public ConditionNode(String caption, String devicePageName, UserLevel minUserLevel, UserLevel maxUserLevel, String conditionName)
   {
      super(caption, devicePageName, minUserLevel, maxUserLevel, conditionName, null);
   }

}
