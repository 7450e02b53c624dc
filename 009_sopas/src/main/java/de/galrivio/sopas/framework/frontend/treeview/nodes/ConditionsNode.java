/*
 * Grouping node for condition nodes: no device page, condition or label variable, and user levels
 * spanning MIN to MAX.
 */
package de.galrivio.sopas.framework.frontend.treeview.nodes;

import de.galrivio.sopas.framework.common.UserLevel;

public class ConditionsNode extends PageNode
{
   private static final long serialVersionUID = 1L;


   public ConditionsNode(String captionKey)
   {
      super(captionKey, null, UserLevel.MIN, UserLevel.MAX, null, null);
   }

}
