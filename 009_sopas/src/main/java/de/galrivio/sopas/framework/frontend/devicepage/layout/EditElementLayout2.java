package de.galrivio.sopas.framework.frontend.devicepage.layout;

import de.galrivio.sopas.framework.frontend.devicepage.ETEditElement;
import de.galrivio.sopas.framework.frontend.devicepage.ETnEditField;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

/**
 * GridBagLayout for edit elements. Components added without explicit
 * constraints are placed in the grid of their parent ETEditElement.
 */
public class EditElementLayout2 extends GridBagLayout {

	/**
	 * Holds one mutable constraints object per parent. It can be reused for each component because
	 * GridBagLayout.setConstraints stores a copy.
	 */
	private Map<Container,GridBagConstraints> m_EditElements;
	/**
	 * Number of components placed without explicit constraints, per parent.
	 */
	private Map<Container,Integer> m_EditElementCounts = new HashMap<Container,Integer>();
	
	private static final Insets DEFAULT_INSETS = new Insets(0,0,0,0);
	
	/**
	 * The default cell is 1x1 with full weights, centered and not filled, with 10 pixels of
	 * horizontal internal padding.
	 */
	private final GridBagConstraints DEFAULT_CONSTRAINT =
		new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,DEFAULT_INSETS,10,0);
	
	public EditElementLayout2() {
		super();
		m_EditElements = new HashMap<Container,GridBagConstraints>();
	}
	
	@Override
	public void addLayoutComponent(Component comp, Object constraints) {

		if ( constraints instanceof GridBagConstraints ){
			// if constraints are specified explicitly then just set them into
			// GridBagLayout
			super.setConstraints(comp, (GridBagConstraints) constraints);
		} else {
			// well, no constraints were defined, now generate new constraints;
			Container l_parent = comp.getParent();
			// Container.add sets the component's parent before calling the layout, so the parent
			// is known here.
			if ( !(l_parent instanceof ETEditElement) ){
				throw new IllegalArgumentException("cannot layout: parent must be an ETEditElement");
			}
			GridBagConstraints l_constraints = m_EditElements.get(l_parent);
			if ( l_constraints==null ){
				// well, new parent added, need to generate new Constraint from
				// DEFAULT_CONSTRAINT
				l_constraints = (GridBagConstraints)DEFAULT_CONSTRAINT.clone();
				// Edit fields are anchored top-left with a 5 pixel top inset.
				if ( l_parent instanceof ETnEditField ){
					l_constraints.anchor = GridBagConstraints.FIRST_LINE_START;
					l_constraints.weighty = 1;
					l_constraints.insets = new Insets(5,0,0,0);
				}
				m_EditElements.put(l_parent, l_constraints);
			}
			
			// The value is clamped to 1 so a zero grid width cannot divide by zero. With a width
			// of 3 and a counter of 4, the cell is gridx 1, gridy 1.
			final int l_iGridWidth = Math.max( ((ETEditElement)l_parent).getGridSize().width , 1 );
			final Integer l_count = m_EditElementCounts.get(l_parent);
			final int l_iIndex = l_count==null ? 0 : l_count.intValue();
			l_constraints.gridx = l_iIndex % l_iGridWidth;
			l_constraints.gridy = l_iIndex / l_iGridWidth;
			m_EditElementCounts.put(l_parent, Integer.valueOf(l_iIndex+1));
			
			super.setConstraints(comp, l_constraints);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager#removeLayoutComponent(java.awt.Component)
	 */
	@Override
	public void removeLayoutComponent(Component comp) {
		// Dropping the parent's entries makes the next implicit add rebuild its constraints from the
		// default and start again at the first cell.
		m_EditElementCounts.remove(comp.getParent());
		m_EditElements.remove(comp.getParent());
		super.removeLayoutComponent(comp);
	}

}
