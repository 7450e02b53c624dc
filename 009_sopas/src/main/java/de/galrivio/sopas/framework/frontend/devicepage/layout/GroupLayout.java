package de.galrivio.sopas.framework.frontend.devicepage.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This Layout handles multiple rows. If more than one group of components are
 * set on one row and no component is last in a row, the maximum of the position
 * in each group is the position for the next group.
 */
public class GroupLayout implements LayoutManager {

    /**
     * Components are split into rows by NewLine markers in the container. The alignment of each
     * marker applies to the row it closes.
     */
    protected static final int DEFAULT_GAP = 10;
    
    /**
     * Type-safe enumeration with a private constructor, so SQUARE and COMPACT are the only
     * instances.
     */
    static class VAlignment {
        private final String name;
        static final VAlignment SQUARE = new VAlignment("square");
        static final VAlignment COMPACT = new VAlignment("compact");
        private VAlignment(String name) {this.name = name;}
        String getName() {return this.name;}
    }
    
    /**
     * Row alignment values come from NewLine.alignment. Any value other than ALIGN_BLOCK is
     * handled like left alignment.
     */
    public static final int ALIGN_LEFT  = 0;
    public static final int ALIGN_BLOCK = 1;
    public static final int VALIGN_SQUARE  = 0;
    public static final int VALIGN_COMPACT = 1;
    
	protected final int hgap;
	protected final int vgap;
    protected final VAlignment vAlignment;
	protected final String groupName;
	
	protected static final Logger myLogger = Logger.getLogger(GroupLayout.class.getName());
	
	public GroupLayout( String groupName)
	{
		this( groupName, DEFAULT_GAP, DEFAULT_GAP, VAlignment.COMPACT);
	}
	
	public GroupLayout( String groupName, int hgap, int vgap, VAlignment vAlignment)
	{
		this.groupName = groupName;
		this.vgap = vgap;
		this.hgap = hgap;
        // A null alignment fails here with a NullPointerException.
        if( !vAlignment.equals( VAlignment.COMPACT) && !vAlignment.equals( VAlignment.SQUARE))
            throw new IllegalArgumentException();
		this.vAlignment = vAlignment;
		
		myLogger.setLevel(Level.OFF);
		
		myLogger.log(Level.INFO, "Created new GroupLayout instance for Group \"{0}\"", new Object[] {groupName});
	}

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager#addLayoutComponent(java.lang.String, java.awt.Component)
	 */
	public void addLayoutComponent(String name, Component comp) {
		// Nothing to do here...
	}

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager#removeLayoutComponent(java.awt.Component)
	 */
	public void removeLayoutComponent(Component comp) {
		// OK, nothing more to do here.
	}
	
    /**
     * Appends a NewLine(0) so the last row is always closed. An empty array is returned unchanged
     * and yields no rows.
     */
    private static Component[] completeComponentArray(Component[] in) {
        if( in.length > 0 && in[in.length-1].getClass() != NewLine.class) {
            Component[] newComponents = new Component[in.length + 1];
            System.arraycopy(in, 0, newComponents, 0, in.length);
            newComponents[newComponents.length - 1] = new NewLine(0);
            return newComponents;
        }
        return in;
    }

	/**
	 * Produces one row per NewLine marker, in order, and empty rows are kept. Invisible components
	 * are left out, and markers are never given bounds.
	 */
	private static List<List<Component>> alignComponents(Container parent) {

		List<List<Component>> rows = new LinkedList<List<Component>>();

		List<Component> currentRow = new LinkedList<Component>();
		Component[] components = parent.getComponents();
		components = completeComponentArray(components);

		for (int i = 0; i < components.length; i++) {
			// Check if the current Component is a NewLine element.
			if (components[i] instanceof NewLine) {
				// If this is the case, close the row
				rows.add(currentRow);
				// Open another one.
				currentRow = new LinkedList<Component>();
            }
			else {
				// Otherwise add it to the current row,
				// i.e. only if it is visible!
				if (components[i].isVisible())
					currentRow.add(components[i]);
			}
		}
		return rows;
	}

    /**
     * One entry per NewLine, in the same order as the rows from alignComponents, so the indexes
     * match.
     */
    private static List<Integer> extractLayoutInfo(Container parent) {

        final Component[] components = parent.getComponents();
        final List<Integer> ret = new ArrayList<Integer>();
        Component[] tmpComponents = completeComponentArray(components);
        for (int i = 0; i < tmpComponents.length; i++)
            if (tmpComponents[i] instanceof NewLine)
                ret.add(new Integer(((NewLine) tmpComponents[i]).alignment));

        return ret;
    }

	/**
	 * A row's height is its tallest visible component. An empty row has height 0 but still adds a
	 * vgap.
	 */
	private int[] calculateRowDimensions(List<List<Component>> rows) {

		List<Integer> retList = new LinkedList<Integer>();

		for (Iterator<List<Component>> rowIt = rows.iterator(); rowIt.hasNext();) {
			int tmpMaxHeight = 0;
			List<Component> cols = rowIt.next();
			for (Iterator<Component> colIt = cols.iterator(); colIt.hasNext();) {
				int compHeight = colIt.next().getPreferredSize().height;
				tmpMaxHeight = Math.max(tmpMaxHeight, compHeight);
			}
			retList.add(new Integer(tmpMaxHeight));
		}

        return listToInt(retList);
	}

    private int[] calculateColDimensions(List<List<Component>> rows, List<Integer> layoutInfo) {

        // SQUARE returns one width per column index, the maximum over all rows that are not
        // ALIGN_BLOCK. COMPACT returns one value: the widest row including outer gaps. For
        // example, hgap 10 with widths 30 and 40 gives 10+30+10+40+10 = 90.
        if( vAlignment.equals( VAlignment.SQUARE)) {
            List<Integer> retList = new LinkedList<Integer>();

            Iterator<List<Component>> rowIt = rows.iterator();
            Iterator<Integer> layoutInfoIt = layoutInfo.iterator();
            while( rowIt.hasNext()) {
                List<Component> cols = rowIt.next();
                // layoutInfo has exactly one entry per row, so this never runs out.
                int rowLayout = layoutInfoIt.next().intValue();
                if( rowLayout != ALIGN_BLOCK) {
                    for (int colIdx = 0; colIdx < cols.size(); colIdx++) {
                        Component currentComponent = cols.get(colIdx);
                        int currentComponentWidth = currentComponent.getPreferredSize().width;
                        if (retList.size() > colIdx) {
                            if (currentComponentWidth > retList.get(colIdx).intValue()) {
                                retList.remove(colIdx);
                                retList.add(colIdx, new Integer(currentComponentWidth));
                            }
                        }
                        else
                            retList.add(new Integer(currentComponentWidth));
                    }
                }
            }

            return listToInt(retList);
        }
        else {
            int ret = 0;

            for( Iterator<List<Component>> rowIt = rows.iterator(); rowIt.hasNext();) {
                int rowSum = hgap;
                for( Iterator<Component> colIt = rowIt.next().iterator(); colIt.hasNext();) {
                    Component currentComponent = colIt.next();
                    rowSum += currentComponent.getPreferredSize().width;
                    rowSum += hgap;
                }
                ret = Math.max(ret, rowSum);
            }
            return new int[] {ret};
        }
    }

	private void arrangeComponents(Container parent, List<List<Component>> rows, List<Integer> layoutInfo,
			int[] xSections, int[] ySections) {

		int yPos = vgap;
        // Not used for the moment
        int xMaxPos = 0;

        for (int rowIdx = 0; rowIdx < rows.size(); rowIdx++) {

			List<Component> cols = rows.get(rowIdx);
            int xPos = hgap;

            // Arrange all components of this row.
            if( cols.size() == 1 && layoutInfo.get( rowIdx) != null &&
                    layoutInfo.get( rowIdx).intValue() == ALIGN_BLOCK) {
                // Special case: This row contains only one component and it is set to be
                // ranging across the full row. A better look of this would be, if the 
                // component spans exactly over all columns, but that is more complicated
                // to implement.
                int width = parent.getSize().width - 2 * hgap;
                Component c = rows.get(rowIdx).get(0);
                c.setBounds(xPos, yPos, width, ySections[ rowIdx ]);
                xPos += width + hgap;
            }
            else if( vAlignment.equals( VAlignment.SQUARE)) {
                // First case: Columns are aligned to all component widths over
                // over all rows in the container
                for (int colIdx = 0; colIdx < cols.size(); colIdx++) {
                    Component c = cols.get(colIdx);
                    int w = colIdx < xSections.length ? xSections[colIdx] : c.getPreferredSize().width;
                    c.setBounds( xPos, yPos, w, ySections[rowIdx]);
                    xPos += w + hgap;
                }
            }
            else {
                // Second case: All components have the size they want to have.
                // Follow their preference...
                for( int colIdx = 0; colIdx < cols.size(); colIdx++) {
                    Component c = cols.get(colIdx);
                    c.setBounds( xPos, yPos, c.getPreferredSize().width, ySections[ rowIdx]);
                    xPos += c.getPreferredSize().width + hgap;
                }
            }
            yPos += ySections[rowIdx] + vgap;
            xMaxPos  = Math.max( xMaxPos, xPos);
		}
	}

    /**
     * For SQUARE, width = hgap + sum(column + hgap). For COMPACT, xSections[0] already contains
     * both outer gaps, so it replaces the starting hgap.
     */
    private Dimension calcPreferredSize( int[] xSections, int[] ySections) {

        Dimension ret = new Dimension(hgap, vgap);

        if(vAlignment.equals( VAlignment.SQUARE)) {
            for (int i = 0; i < xSections.length; i++) {
                ret.width += xSections[i];
                ret.width += hgap;
            }
        }
        else {
            ret.width = xSections[0];
        }

		// Height = vgap + sum(row + vgap). Rows of 20 and 30 with vgap 10 give 80.
		for (int i = 0; i < ySections.length; i++) {
			ret.height += ySections[i];
            ret.height += vgap;
		}

		return ret;
	}

    /**
     * Everything is recomputed on each call, so visibility changes take effect at the next layout.
     */
    public void layoutContainer(Container parent) {

		List<List<Component>> rows = alignComponents(parent);
		List<Integer> layoutInfo = extractLayoutInfo(parent);
		int[] xSections = calculateColDimensions(rows, layoutInfo);
		int[] ySections = calculateRowDimensions(rows);

		arrangeComponents( parent, rows, layoutInfo, xSections, ySections);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension preferredLayoutSize(Container parent) {

		List<List<Component>> rows = alignComponents(parent);
		List<Integer> layoutInfo = extractLayoutInfo(parent);
		int[] xSections = calculateColDimensions(rows, layoutInfo);
		int[] ySections = calculateRowDimensions(rows);

		return calcPreferredSize(xSections, ySections);
	}

	private static int[] listToInt(List<Integer> l) {
		int[] ret = new int[l.size()];
		for( int i = l.size() -1 ; i >= 0; i-- ) {
            ret[ i ] = ((Number) l.get( i )).intValue();
        }
		return ret;
	}
    
    /**
     * Finds the visible column of the given component in the layout of the container.
     * If the component is not visible or can't be found in
     * the layout of the container, then -1 is returned
     * If the component is visible and found in the layout of the container,
     * the column that this component is located is found and returned.
     */
    public static int getVisibleColumnForComponent(
        Container container,
        Component component)
    {
        // The column is counted among the visible components of the component's row.
        final List<List<Component>> layoutRows = GroupLayout.alignComponents(container);
        
        return findColumnForComponent(component,layoutRows);
    }
    
    static int findColumnForComponent(
        Component component,
        List<List<Component>> layoutRows)
    {
        // Hidden components are never part of a row.
        if(!component.isVisible()) { return -1; }
        
        int l_result = -1;

        // find row that has this component in it
        List<Component> l_controlsInRow;
        for(int i=0;i<layoutRows.size() && l_result == -1;i++)
        {
            l_controlsInRow = layoutRows.get(i);
            l_result = indexOfVisibleComponent(component,l_controlsInRow);
        }
        
        return l_result;
    }
    
    /**
     * Counts only visible entries. Rows from alignComponents hold only visible components, so
     * there the result equals the list position.
     */
    static int indexOfVisibleComponent(Component component, List<Component> components)
    {
        int l_index = -1;
        if(!component.isVisible()) { return -1; }
        for(int i=0;i<components.size();i++)
        {
            Component l_component = components.get(i);
            if(l_component.isVisible())
            {
                l_index++;
                if(l_component == component) { return l_index; }
            }
        }
        return -1;
    }
}
