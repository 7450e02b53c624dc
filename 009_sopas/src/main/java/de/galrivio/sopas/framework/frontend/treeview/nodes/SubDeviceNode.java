/*
 * Page node that appends its own prefix segment to the prefix inherited from its parent, joined
 * with a dot.
 */
package de.galrivio.sopas.framework.frontend.treeview.nodes;

import de.galrivio.sopas.framework.common.UserLevel;

public class SubDeviceNode extends PageNode {

   private static final long serialVersionUID = 1L;
   private final String     m_prefix;

   public SubDeviceNode(String caption, String prefix, String devicePageName, UserLevel minUserLevel, UserLevel maxUserLevel,
			String conditionName) {
		super(caption, devicePageName, minUserLevel, maxUserLevel, conditionName, null);
		m_prefix = prefix;
	}

   @Override
   public String getPrefix() {
      // Parent prefix "a" and own prefix "b" give "a.b". A null parent prefix yields the own
      // prefix, and a null own prefix yields the parent's.
      String l_prefix = super.getPrefix();
      if (l_prefix == null) {
         return m_prefix;
      }

      if (m_prefix != null) {
         return l_prefix + "." + m_prefix;
      }
      return l_prefix;
   }
}
