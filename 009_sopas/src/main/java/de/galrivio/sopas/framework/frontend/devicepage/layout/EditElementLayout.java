package de.galrivio.sopas.framework.frontend.devicepage.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lays out the components of every container that uses this instance on one shared grid. Each
 * column is as wide as its widest cell and each row as high as its highest cell, taken over all
 * registered containers, so cells with the same index line up across containers.
 */
public class EditElementLayout implements LayoutManager {

    public static final Dimension DEFAULT_GAP = new Dimension(5,5);
    
    private Dimension gridSize; // user defined layout dimenstion, must not be exeeded
    private Dimension gap;      // user defined gap between grid cells
    private Dimension preferredSize; // size of this container, based on all components added
    private Vector containers; // containers added to this layout to keep in account for
    // calculation of layout attributes
    private Rectangle gridElementBounds[][]; // dimensions of grid cell inclusive their position
    private boolean dirty; // flag deposits wether new calculation of layout attributes is 
    // necessary
    
    public static final String NAME_UNKNOWN = "[unknown]";
    private String instanceName; // arbitrary name of this instance, used for
    // log messages and NOT for identification
    
    protected static final Logger myLogger = Logger.getLogger(EditElementLayout.class.getName());
    
    ////////////////////////////////////////////////////////////////////////////  
    // CONSTRUCTORS
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Construct and initialize instance for specified gridSize. Gap is set
     * to default. No name for this instance is set.
     * @param gridSize user defined grid size, wether one layout is shared by more
     * then one container. Along width and height components added must not exceed
     * this size.
     */
    public EditElementLayout( Dimension gridSize) {
        this( gridSize, DEFAULT_GAP);
    }

    /**
     * Construct and initialize instance for specified gridSize and gap. No name for this instance
     * is set. 
     * @param gridSize user defined grid size, wether one layout is shared by more
     * then one container. Along width and height, components added must not exceed
     * this size.
     * @param gap user defined gap among components.
     */
    public EditElementLayout( Dimension gridSize, Dimension gap) {
        this( gridSize, gap, NAME_UNKNOWN);
    }
    /**
     * Construct and initialize instance for specified gridSize and gap. An
     * arbitray name for this instance is set.
     * @param gridSize user defined grid size, wether one layout is shared by more
     * then one container. Along width and height, components added must not exceed
     * this size.
     * @param gap user defined gap among components.
     * @param instanceName arbitrary instance identifier
     */
    public EditElementLayout( Dimension gridSize, Dimension gap, String instanceName) {
        this.gridSize = gridSize;
        this.gap = gap;
        this.instanceName = instanceName;
        containers = new Vector();
        // Indexed as [x][y]. Both grid dimensions must be at least 1, because calculateYOffset
        // reads the cell at [width-1][height-1].
        gridElementBounds = new Rectangle[gridSize.width][gridSize.height];
        dirty = true;
        
        // The logger is static and shared by all instances, so every construction switches it off
        // again and the INFO messages below are dropped.
        myLogger.setLevel(Level.OFF);
        myLogger.log(Level.INFO, "Created new EditElementLayout instance: {0} ", new Object[]{instanceName});
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // LAYOUT INTERFACE METHODS
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Not used by this Layout!
     * @param name
     * @param comp
     */
    public void addLayoutComponent(String name, Component comp) {
        myLogger.log(Level.INFO, "EditElementLayout[{0}].addLayoutComponent ({1})", new Object[] {instanceName,comp});
    }
 
    /**
     * Not used by this Layout!
     * @param comp
     */
    public void removeLayoutComponent(Component comp) {
    }
    
    /**
     * Registering is idempotent, and containers are never unregistered. A new container marks the
     * grid dirty because its components may widen columns or heighten rows.
     */
    private void addContainer( Container cont) {
        if (containers.contains( cont)) return;

        // add a container to this layout to keep in account for 
        // calculation of layout attributes, i.e. sizes of grid 
        // rows and columns, over all registered containers
        containers.add(cont);
        dirty = true;
    }
    
    /**
     * The minimum size of an FFB EDit element depends on actual component dimensions
     * added.
     */
    public Dimension minimumLayoutSize(Container parent) {
        // Asking for a size also registers the parent, so its components count in the shared grid
        // from then on.
        addContainer( parent);
        calculateComponentDimensions();
        myLogger.log(Level.INFO, "EditElementLayout[{0}].minimumLayoutSize = {1}", new Object[] {instanceName,preferredSize});
        return preferredSize;    
    }
    
    public Dimension preferredLayoutSize(Container parent) {
        return minimumLayoutSize(parent);
    }
    
    /**
     * Positions the components of every registered container, not only the parent passed in.
     */
    public void layoutContainer(Container parent) {
        addContainer( parent);
        calculateComponentDimensions();
        Iterator it = containers.iterator();
        // set layout attributes to all containers using this layout
        int yi, xi, yOffset;
        Rectangle newBounds;
        while( it.hasNext()) {
            Container cont = (Container)it.next();
            // calculate vertical offset of this container from top of the enclosing
            // edit field (tab panel)
            yOffset = calculateYOffset(cont);
            // for all cols and rows set layout attributes of all components added
            // to this container
            for( yi = 0; yi < gridSize.height; yi++) {
                for( xi = 0; xi < gridSize.width; xi++) {
                    // Components map to cells in row-major order. A container with fewer
                    // components leaves the remaining cells empty, and components beyond the grid
                    // are never positioned.
                    if( getLinearIndex(xi,yi) < cont.getComponentCount()) {
                        Component comp = cont.getComponent( getLinearIndex(xi,yi));
                        if( comp != null) {
                            newBounds = new Rectangle( gridElementBounds[xi][yi]);
                            // A negative offset means the container is shorter than the grid, so
                            // the grid stays at the top instead of moving up.
                            if( yOffset > 0)
                                newBounds.y += yOffset;
                            comp.setBounds( newBounds);
                        }
                    }
                }
            }
        }
        // log preferred sizes of all containers using this layout
        final StringBuffer logSb = new StringBuffer();
        it = containers.iterator();
        while( it.hasNext()) {
            Container cont = (Container)it.next();
            logSb.append( "{").append(cont.getClass().getName()).append(" ").append( cont.getPreferredSize()).append("} ");
        }

        myLogger.log(Level.INFO, "EditElementLayout[{0}].layoutContainer() {1}: {2}", 
                new Object[] {instanceName,new Integer(containers.size()),logSb.toString()});
    }
    
    /**
     * Centers the grid vertically in the container. The grid bottom is the last cell's bottom plus
     * DEFAULT_GAP.height, not the instance gap. For example, with a grid bottom of 100 and a
     * container height of 140, the offset is (1+40)/2 = 20. The +1 rounds odd differences up, so a
     * difference of 41 gives 21.
     */
    protected int calculateYOffset( Container cont) {
        int yOffset = 0;
        // calculate height of calculated grid
        int gridElementsHeight = gridElementBounds[gridSize.width-1][gridSize.height-1].y 
            + gridElementBounds[gridSize.width-1][gridSize.height-1].height + DEFAULT_GAP.height;
        // calculate offset of layout, i.e. if size of calculated layout attributes is smaller then 
        // size of the container, layout Points are centered within Container
        yOffset =  1 + cont.getSize().height - gridElementsHeight;
        yOffset /= 2;
        return yOffset;
    }
    
    private void calculateComponentDimensions() {
        myLogger.log(Level.INFO, "EditElementLayout[{0}].calculateLayoutDimensions -- containers.size() = {1}", 
                new Object[] {instanceName,new Integer(containers.size())});
        // Logging happens before this check, so it occurs on every call. Cell bounds and
        // preferredSize are recomputed only while dirty is set.
        if( !dirty) return;
        // set dimension of this container to invalid value
        // preferredSize' may later be set to realistic value
        preferredSize = new Dimension(-1,-1);
        
        int yOffset = gap.height;
        // for all rows calculate maximum height of all components added
        // over all containers
        int xi, yi;
        int maxWidth, maxHeight;
        int xOffset;
        Iterator it;
        for( yi = 0; yi < gridSize.height; yi++) {
            maxHeight = 0;
            // Every row starts one gap from the left edge, and each cell adds its width plus one
            // gap. For widths 30 and 40 with a gap of 5, x is 5 and 40, and the row ends at 85.
            xOffset = gap.width;
            // for all cols calculate maximum width of all components added oevr
            // the containers
            for( xi = 0; xi < gridSize.width; xi++) {
                gridElementBounds[xi][yi] = new Rectangle();
                maxWidth = 0;
                it = containers.iterator();
                while( it.hasNext()) {
                    Container cont = (Container)it.next();
                    if( getLinearIndex(xi,yi) < cont.getComponentCount()) {
                        Component comp = cont.getComponent( getLinearIndex(xi,yi) );
                        if( comp != null) {
                            maxWidth  = Math.max( maxWidth, comp.getPreferredSize().width);
                            maxHeight  = Math.max( maxHeight, comp.getPreferredSize().height);
                        }
                    }
                }
                // gridElementBounds are calculated in two steps:
                // first the dimension are set, wether afterwards the vertical
                // locatin is recalculated, cause it depends on the overall size
                // of the container and is centered within the size.
                // In a second step the vertical location is only reset, without
                // setting the size a second time -- cause this size i.e. dimensions
                // d[i][j] may be modified by LModule through method getPrefferedSize.
                gridElementBounds[xi][yi].setSize( maxWidth, maxHeight);
                // The y value of -1 is a placeholder until the row height is known.
                gridElementBounds[xi][yi].setLocation( xOffset, -1);
                xOffset += maxWidth + gap.width;
            }
            // The preferred width is the widest row, including its trailing gap.
            preferredSize.width = Math.max( preferredSize.width, xOffset);
            // Cells are centered on the row's middle line. With a gap of 5 and a row height of 20,
            // the middle is at 15, so a cell 10 high gets y = 10, and the next row starts at 15 +
            // 10 + 5 = 30.
            yOffset += maxHeight/2;
            for( xi = 0; xi < gridSize.width; xi++) {
                gridElementBounds[xi][yi].setSize( gridElementBounds[xi][yi].getSize().width, 
                        gridElementBounds[xi][yi].getSize().height);
                gridElementBounds[xi][yi].setLocation( gridElementBounds[xi][yi].getLocation().x,
                        yOffset - (gridElementBounds[xi][yi].getSize().height)/2);
            }
            yOffset += maxHeight/2 + gap.height;
            // The preferred height grows row by row and ends with one trailing gap.
            preferredSize.height = yOffset;
        }
        // set widths of all colums to biggest width of all componetsn within
        // this column
        if( gridSize.height > 1) {
            for( xi = 0; xi < gridSize.width; xi++) {
                maxWidth = 0;
                for( yi = 0; yi < gridSize.height; yi++) {
                    maxWidth = Math.max(maxWidth, gridElementBounds[xi][yi].width);
                }
                for( yi = 0; yi < gridSize.height; yi++) {
                    gridElementBounds[xi][yi].width =  maxWidth;
                }
            }
            // place the cells of every row along the final column widths
            for( yi = 0; yi < gridSize.height; yi++) {
                xOffset = gap.width;
                for( xi = 0; xi < gridSize.width; xi++) {
                    gridElementBounds[xi][yi].x = xOffset;
                    xOffset += gridElementBounds[xi][yi].width + gap.width;
                }
                preferredSize.width = Math.max( preferredSize.width, xOffset);
            }
        }
    }
    
    
    /**
     * Row-major index. For a grid width of 3, cell (1,2) maps to 2*3+1 = 7.
     */
    private int getLinearIndex( int x, int y) {
        return y*gridSize.width + x;
    }

}
