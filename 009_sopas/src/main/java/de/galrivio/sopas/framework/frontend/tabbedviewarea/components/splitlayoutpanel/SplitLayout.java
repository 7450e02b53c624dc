package de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel;

import de.galrivio.sopas.framework.frontend.util.CollapsableSplitPane;
import de.galrivio.sopas.utils.Assert;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JSplitPane;

/**
 * Super class of all SplitLayouts that can be used to layout the 
 * components of a SplitLayoutPane.<br>
 * The following SplitLayouts are available from SplitLayoutPane:
 * <ul>
 *   <li>EMPTY_LAYOUT (i.e. 0 views)</li>
 *   <li>SINGLE_VIEW_LAYOUT (i.e. 1 view)</li>
 *   <li>HORIZONTAL_SPLIT_LAYOUT (i.e. 2 views aligned horizontally)</li>
 *   <li>VERTICAL_SPLIT_LAYOUT (i.e. 2 views aligned vertically)</li>
 *   <li>
 *   T_LAYOUT (i.e. 3 views where one view occupies the top half and
 *               the remaining views are horizontally aligned at
 *               the bottom half)</li>
 *   <li>
 *   ROTATED_T_LAYOUT (i.e. 3 views where one view occupies the left
 *                         half and the remaining views are vertically
 *                         aligned at the right half)</li>
 * </ul>
 */
public abstract class SplitLayout
{
	/**
	 * These ids are what createLayout maps back to the shared instances. EMPTY_LAYOUT is -1 so
	 * that the view-holding layouts start at 0.
	 */
	public static final int EMPTY_LAYOUT = -1;
	public static final int SINGLE_VIEW_LAYOUT = 0;
	public static final int HORIZONTAL_SPLIT_LAYOUT = 1;
    public static final int VERTICAL_SPLIT_LAYOUT = 2;
    public static final int T_LAYOUT = 3;
	public static final int ROTATED_T_LAYOUT = 4;

    /**
     * Static instance for the EMPTY_LAYOUT to layout zero views.
     */
    public static final SplitLayout EMPTY = new EmptyLayout();
	
	/**
	 * Static instance for the SINGLE_VIEW_LAYOUT.
	 */
	public static final SplitLayout SINGLE = new SingleViewLayout();
	
	/**
	 * Static instance for the HORIZONTAL_SPLIT_LAYOUT.
	 */
	public static final SplitLayout HORIZONTAL_SPLIT = new HorizontalSplitLayout();
	
	/**
	 * Static instance for the VERTICAL_SPLIT_LAYOUT.
	 */
	public static final SplitLayout VERTICAL_SPLIT = new VerticalSplitLayout();
	
	/**
	 * Static instance for the T_LAYOUT.
	 */
	public static final SplitLayout T_SHAPED = new TShapedLayout();
	
	/**
	 * Static instance for the ROTATED_T_LAYOUT.
	 */
	public static final SplitLayout ROTATED_T_SHAPED = new RotatedTLayout();
	
    /**
     * Implementation of the EMPTY_LAYOUT for zero views.
     */
    static class EmptyLayout extends SplitLayout
    {
        /*
         * @see	SplitLayout#getID()
         */
        public int getID()
        {
            return EMPTY_LAYOUT;
        }

        /*
         * @see	SplitLayout#getNumberOfViews()
         */
        public int getNumberOfViews()
        {
            return 0;
        }

        /*
         * @see	SplitLayout#harmonize(SplitLayoutPanel)
         */
        public void harmonize(SplitLayoutPanel splitLayoutPane)
        {
            //nothing to do for empty layout.
        }

        /*
         * @see	SplitLayout#layout(SplitLayoutPanel)
         */
        public void layout(SplitLayoutPanel splitLayoutPane)
        {
            // No count is asserted here. Every child is removed and no layout manager is
            // installed.
            Container l_container = splitLayoutPane.getContainer();
            l_container.removeAll();
        }

        /*
         * @see	SplitLayout#maximizeView(SplitLayoutPanel,Component)
         */
        public void maximizeView(SplitLayoutPanel splitLayoutPane, Component component)
        {
            //nothing to do for empty layout.
        }

        @Override
        public double[] getSplitterPositions(SplitLayoutPanel splitLayoutPanel)
        {
            // An empty array, not null, so callers can store and pass it back without a special
            // case.
            return new double[0];
        }

        @Override
        public void setSplitterPositions(SplitLayoutPanel splitLayoutPanel,
                                         double[] pos)
        {
            //empty layout has no positions to store.
        }
    }
    
	/**
	 * Implementation of the SINGLE_VIEW_LAYOUT for one view.
	 */
	static class SingleViewLayout extends SplitLayout
	{

		/**
		 * ID of the SINGLE_VIEW_LAYOUT.
		 */
		public static final int ID = SINGLE_VIEW_LAYOUT;

		/*
		 * @see	SplitLayout#getID()
		 */
		public int getID()
		{
			return ID;
		}
		
		/*
		 * @see	SplitLayout#getNumberOfViews()
		 */
		public int getNumberOfViews()
		{
			return 1;
		}

		/*
		 * @see	SplitLayout#harmonize(SplitLayoutPanel)
		 */
		public void harmonize(SplitLayoutPanel splitLayoutPane)
		{
			//nothing to do for single view layout.
		}

		/*
		 * @see	SplitLayout#layout(SplitLayoutPanel)
		 */
		public void layout(SplitLayoutPanel splitLayoutPane)
		{
			// The caller must add or remove views before switching layouts, because the count must
			// match getNumberOfViews exactly.
			Assert.evalAssertion(
				splitLayoutPane.getComponentCount() == getNumberOfViews());
			Container l_container = splitLayoutPane.getContainer();
			l_container.removeAll();
			l_container.setLayout(new BorderLayout());
			// The single view fills the container through BorderLayout.CENTER, with no splitter,
			// so there is nothing to harmonize or maximize.
			l_container.add(splitLayoutPane.getComponent(0),BorderLayout.CENTER);
		}

		/*
		 * @see	SplitLayout#maximizeView(SplitLayoutPanel,Component)
		 */
		public void maximizeView(SplitLayoutPanel splitLayoutPane,Component component)
		{
			//nothing to do for single view layout.
		}
		
		/**
		 * This always returns false, because with one view there is nothing to maximize against.
		 */
		public boolean isMaximized(SplitLayoutPanel pane,Component component)
		{
			//nothing to do for single view layout.
			return false;
		}
		
		public void setMaximized(SplitLayoutPanel pane,Component component)
		{
			//nothing to do for single view layout.
		}

		@Override
		public double[] getSplitterPositions(SplitLayoutPanel splitLayoutPanel)
		{
			return new double[0];
		}

		@Override
		public void setSplitterPositions(SplitLayoutPanel splitLayoutPanel,
										 double[] pos)
		{
			//single view layout has no positions to store.
		}
	}
	
	/**
	 * Implementation of the HORIZONTAL_SPLIT_LAYOUT for two views
	 * aligned horizontally.
	 */
	static class HorizontalSplitLayout extends SplitLayout
	{
		/**
		 * The ID for the HORIZONTAL_SPLIT_LAYOUT.
		 */
		public static final int ID = HORIZONTAL_SPLIT_LAYOUT;	
		
		/*
		 * @see	SplitLayout#getID()
		 */
		public int getID()
		{
			return ID;
		}
		
		/*
		 * @see	SplitLayout#getNumberOfViews()
		 */
		public int getNumberOfViews()
		{
			return 2;
		}
		
		/*
		 * @see	SplitLayout#layout(SplitLayoutPanel)
		 */
		public void layout(SplitLayoutPanel splitLayoutPanel)
		{
			Assert.evalAssertion(
				splitLayoutPanel.getComponentCount() == getNumberOfViews());
			Container l_container = splitLayoutPanel.getContainer();
			l_container.removeAll();
			l_container.setLayout(new BorderLayout());

			// This layout uses a VERTICAL_SPLIT pane, so its two views are stacked with a
			// horizontal divider between them; VerticalSplitLayout uses the opposite orientation.
			CollapsableSplitPane l_splitter = new CollapsableSplitPane(
				JSplitPane.VERTICAL_SPLIT);
			// Continuous layout repaints the views while the divider is dragged instead of only on
			// release.
			l_splitter.setContinuousLayout(true);
			// With no border, nested splitters do not draw a frame inside a frame.
			l_splitter.setBorder(null);

			// With a VERTICAL_SPLIT pane the left component is the top one and the right component
			// is the bottom one, so view 0 sits above view 1.
			l_splitter.setLeftComponent(splitLayoutPanel.getComponent(0));
			l_splitter.setRightComponent(splitLayoutPanel.getComponent(1));
			l_container.add(l_splitter, BorderLayout.CENTER);
		}
		
		/*
		 * Method invoked by the framework whenever one of the two views of this
		 * layout is closed.
		 * 
		 * @param	splitLayoutPane
		 * 			The pane collapsing.
		 * @param	removedPaneIndex
		 * 			Index of the removed component.
		 */
		public void collapse(SplitLayoutPanel splitLayoutPane,
							 int removedPaneIndex)
		{
			// The view is removed before switching to SINGLE, because SingleViewLayout.layout
			// asserts that exactly one component remains.
			splitLayoutPane.remove(removedPaneIndex);
			splitLayoutPane.setLayout(SplitLayout.SINGLE);
		}

		/*
		 * @see	SplitLayout#harmonize(SplitLayoutPanel)
		 */
		public void harmonize(SplitLayoutPanel splitLayoutPanel)
		{
			Container l_container = splitLayoutPanel.getContainer();
			// This assumes layout() for this same layout already ran, so the only child is the
			// splitter. Otherwise the cast or the index fails.
			CollapsableSplitPane l_splitter =
					(CollapsableSplitPane) l_container.getComponent(0);
			// 0.5 is a proportion of the pane size, not pixels, so the divider sits at the middle.
			// A pane that has no size yet gets no useful position.
			l_splitter.setDividerLocation(0.5d);
		}
		
		/*
		 * @see	SplitLayout#maximizeView(SplitLayoutPanel,Component)
		 */
		public void maximizeView(SplitLayoutPanel splitLayoutPanel,
								 Component component)
		{
			Container l_container = splitLayoutPanel.getContainer();
			CollapsableSplitPane l_splitter = (CollapsableSplitPane)
												l_container.getComponent(0);
			// A splitter collapsed onto some other view is restored first, so the request can take
			// effect. A null component only restores and leaves both views visible.
			if(l_splitter.isCollapsed() && 
			   l_splitter.getCollapsedComponent()!=component)
			{
				l_splitter.restore();
			}
			// This is skipped when the splitter stays collapsed onto the requested component, so
			// repeating the request changes nothing.
			if(!l_splitter.isCollapsed() && component!=null)
			{
				l_splitter.maximize(component);
			}
		}

        @Override
		public double[] getSplitterPositions(SplitLayoutPanel splitLayoutPanel)
		{
			Container l_container = splitLayoutPanel.getContainer();
			CollapsableSplitPane l_splitter=(CollapsableSplitPane)
					l_container.getComponent(0);
			// The result always has one entry for the single divider, in the form
			// setSplitterPositions expects back.
			double[] l_result=new double[1];
			l_result[0]=l_splitter.getProportionalDividerLocation();
			return l_result;
		}

		@Override
		public void setSplitterPositions(SplitLayoutPanel splitLayoutPanel,
										 double[] pos)
		{
			//sanity checks...
			Assert.evalAssertion( pos.length == 1 );

			Container l_container = splitLayoutPanel.getContainer();
			CollapsableSplitPane l_splitter=(CollapsableSplitPane)
					l_container.getComponent(0);
			// The double overload of setDividerLocation takes a proportion, for example 0.3 for 30
			// percent of the height. Values outside 0.0 to 1.0 are rejected by Swing.
			l_splitter.setDividerLocation(pos[0]);
		}
	}
	
	/**
	 * The VERTICAL_SPLIT_LAYOUT.
	 */
	static class VerticalSplitLayout extends SplitLayout
	{
		/**
		 * The ID for this layout.
		 */
		public static final int ID = VERTICAL_SPLIT_LAYOUT;
		
		/*
		 * @see	SplitLayout#getID()
		 */
		public int getID()
		{
			return ID;
		}
		
		/*
		 * @see	SplitLayout#getNumberOfViews()
		 */
		public int getNumberOfViews()
		{
			return 2;
		}
		
		/*
		 * @see	SplitLayout#layout(SplitLayoutPanel)
		 */
		public void layout(SplitLayoutPanel splitLayoutPanel)
		{
			Assert.evalAssertion(
				splitLayoutPanel.getComponentCount()==getNumberOfViews());
			Container l_container = splitLayoutPanel.getContainer();
			l_container.removeAll();
			l_container.setLayout(new BorderLayout());

			// This layout uses a HORIZONTAL_SPLIT pane, so view 0 is on the left and view 1 on the
			// right.
			CollapsableSplitPane l_splitter =
				new CollapsableSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			l_splitter.setContinuousLayout(true);
			l_splitter.setBorder(null);
			
			l_splitter.setLeftComponent(splitLayoutPanel.getComponent(0));
			l_splitter.setRightComponent(splitLayoutPanel.getComponent(1));
			// No constraint is given, and BorderLayout treats that as CENTER, the same as in the
			// other layouts.
			l_container.add(l_splitter);
		}

		/*
		 * Method invoked by the framework whenever one of the two views of this
		 * layout is closed.
		 * 
		 * @param	splitLayoutPanel
		 * 			The panel collapsing.
		 * @param	removedPaneIndex
		 * 			Index of the removed component.
		 */
		public void collapse( SplitLayoutPanel splitLayoutPanel, int removedPaneIndex )
		{
			splitLayoutPanel.remove( removedPaneIndex );
			splitLayoutPanel.setLayout(SplitLayout.SINGLE);
		}

		/*
		 * @see	SplitLayout#harmonize(SplitLayoutPanel)
		 */
		public void harmonize(SplitLayoutPanel splitLayoutPanel)
		{
			Container l_container = splitLayoutPanel.getContainer();
			CollapsableSplitPane l_splitter = (CollapsableSplitPane)
												l_container.getComponent(0);
			l_splitter.setDividerLocation(0.5d);
		}
		
		/*
		 * @see	SplitLayout#maximizeView(SplitLayoutPanel,Component)
		 */
		public void maximizeView(SplitLayoutPanel splitLayoutPanel,
								 Component component)
		{
			Container l_container = splitLayoutPanel.getContainer();
			CollapsableSplitPane l_splitter = (CollapsableSplitPane)
												l_container.getComponent(0);
			if(l_splitter.isCollapsed() && 
			   l_splitter.getCollapsedComponent()!=component)
			{
				l_splitter.restore();
			}
			if(!l_splitter.isCollapsed() && component!=null)
			{
				l_splitter.maximize(component);
			}
		}

        @Override
		public double[] getSplitterPositions(SplitLayoutPanel splitLayoutPanel)
		{
			Container l_container = splitLayoutPanel.getContainer();
			CollapsableSplitPane l_splitter=(CollapsableSplitPane)
					l_container.getComponent(0);
			double[] l_result=new double[1];
			l_result[0]=l_splitter.getProportionalDividerLocation();
			return l_result;
		}

		@Override
		public void setSplitterPositions(SplitLayoutPanel splitLayoutPanel,
										 double[] pos)
		{
			//sanity checks...
			Assert.evalAssertion( pos.length == 1 );

			Container l_container = splitLayoutPanel.getContainer();
			CollapsableSplitPane l_splitter=(CollapsableSplitPane)
					l_container.getComponent(0);
			l_splitter.setDividerLocation(pos[0]);
		}
	}
	
	/**
	 * The T_SHAPED_LAYOUT.
	 */
	static class TShapedLayout extends SplitLayout
	{

		/**
		 * The ID for this layout.
		 */
		public static final int ID = T_LAYOUT;

		/*
		 * @see	SplitLayout#getID()
		 */
		public int getID()
		{
			return ID;
		}
		
		/*
		 * @see	SplitLayout#getNumberOfViews()
		 */
		public int getNumberOfViews()
		{
			return 3;
		}
		
		/*
		 * @see	SplitLayout#layout(SplitLayoutPanel)
		 */
		public void layout(SplitLayoutPanel splitLayoutPanel)
		{
			Assert.evalAssertion(
				 splitLayoutPanel.getComponentCount() == getNumberOfViews());
			Container l_container = splitLayoutPanel.getContainer();
			l_container.removeAll();
			l_container.setLayout(new BorderLayout());
			
			CollapsableSplitPane l_verticalSplitter =
				new CollapsableSplitPane(JSplitPane.VERTICAL_SPLIT);
			l_verticalSplitter.setContinuousLayout(true);
			l_verticalSplitter.setBorder(null);

			// View 0 goes in the top half. The nested side-by-side splitter with views 1 and 2
			// becomes the bottom half.
			l_verticalSplitter.setLeftComponent(splitLayoutPanel.getComponent(0));
			CollapsableSplitPane l_horizontalSplitter =
				new CollapsableSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			l_horizontalSplitter.setBorder(null);
			l_horizontalSplitter.setContinuousLayout(true);
			l_horizontalSplitter.setLeftComponent(splitLayoutPanel.getComponent(1));
			l_horizontalSplitter.setRightComponent(splitLayoutPanel.getComponent(2));
			// The nested splitter must be the right (bottom) component, because harmonize,
			// maximizeView and the splitter position methods fetch it with getBottomComponent and
			// cast it.
			l_verticalSplitter.setRightComponent(l_horizontalSplitter);
			
			l_container.add(l_verticalSplitter);
		}

		/*
		 * Method invoked by the framework whenever one of the views of this
		 * layout is closed.
		 * 
		 * @param	splitLayoutPanel
		 * 			The panel collapsing.
		 * @param	removedPaneIndex
		 * 			Index of the removed component.
		 */
		public void collapse(SplitLayoutPanel splitLayoutPanel,
							 int removedPaneIndex)
		{
			// Removal comes before the layout switch, because the new layout asserts exactly two
			// remaining components. The indexes after the removed one shift down by one.
			splitLayoutPanel.remove( removedPaneIndex );
			switch(removedPaneIndex)
			{
				case 0:
				{
					// If the top view goes, views 1 and 2 remain side by side, which is what
					// VERTICAL_SPLIT lays out.
					splitLayoutPanel.setLayout(SplitLayout.VERTICAL_SPLIT);
					break;
				}
				case 1:
				case 2:
				{
					// If a bottom view goes, the top view and one bottom view remain stacked,
					// which is what HORIZONTAL_SPLIT lays out.
					splitLayoutPanel.setLayout(SplitLayout.HORIZONTAL_SPLIT);
					break;
				}
			}
		}

		/*
		 * @see	SplitLayout#harmonize(SplitLayoutPanel)
		 */
		public void harmonize(SplitLayoutPanel splitLayoutPanel)
		{
			Container l_container = splitLayoutPanel.getContainer();
			CollapsableSplitPane l_verticalSplitter =
				(CollapsableSplitPane) l_container.getComponent(0);
			CollapsableSplitPane l_horizontalSplitter =
				(CollapsableSplitPane)l_verticalSplitter.getBottomComponent();
			l_verticalSplitter.setDividerLocation(0.5d);
			l_horizontalSplitter.setDividerLocation(0.5d);	
		}
		
		/*
		 * @see	SplitLayout#maximizeView(SplitLayoutPanel,Component)
		 */
		public void maximizeView(SplitLayoutPanel splitLayoutPanel,
								 Component component)
		{
			Container l_container = splitLayoutPanel.getContainer();
			CollapsableSplitPane l_verticalSplitter = (CollapsableSplitPane)
													   l_container.getComponent(0);
			CollapsableSplitPane l_horizontalSplitter = (CollapsableSplitPane)
														 l_verticalSplitter.getBottomComponent();
			
			// Restore collapsed splitter panes if maximized component
			// changed.
			if( l_horizontalSplitter.isCollapsed() &&
			   (component!=l_horizontalSplitter.getMaximizedComponent())
			  )
			{
				// The outer splitter was collapsed onto the inner splitter when a bottom view was
				// maximized, so it must be restored along with the inner one.
				l_horizontalSplitter.restore();
				if(l_verticalSplitter.isCollapsed())
				{
					l_verticalSplitter.restore();
				}
			}
			else if(l_verticalSplitter.isCollapsed() &&
					(component!=l_verticalSplitter.getMaximizedComponent())
					)
			{
				l_verticalSplitter.restore();
			}
			
			// Maximize component.
			if( l_horizontalSplitter.isAncestorOf(component) &&
				!l_horizontalSplitter.isCollapsed())
			{
				l_horizontalSplitter.maximize(component);
				// Both levels collapse, so that a single bottom view fills the whole pane.
				l_verticalSplitter.maximize(l_horizontalSplitter);
			}
			else if( l_verticalSplitter.isAncestorOf(component) &&
					 !l_verticalSplitter.isCollapsed())
			{
				l_verticalSplitter.maximize(component);
			}
		}

        @Override
		public double[] getSplitterPositions(SplitLayoutPanel splitLayoutPanel)
		{
			Container l_container = splitLayoutPanel.getContainer();
			CollapsableSplitPane l_verticalSplitter = (CollapsableSplitPane)
					l_container.getComponent(0);
			CollapsableSplitPane l_horizontalSplitter = (CollapsableSplitPane)
					l_verticalSplitter.getBottomComponent();
			double[] l_result=new double[2];
			// Index 0 always holds the outer divider and index 1 the inner one.
			// setSplitterPositions relies on this order. For example {0.5, 0.25} is the top half
			// and a quarter-width left bottom view.
			l_result[0]=l_verticalSplitter.getProportionalDividerLocation();
			l_result[1]=l_horizontalSplitter.getProportionalDividerLocation();
			return l_result;
		}

		@Override
		public void setSplitterPositions(SplitLayoutPanel splitLayoutPanel,
										 double[] pos)
		{
			//sanity checks...
			Assert.evalAssertion( pos.length == 2 );

			Container l_container = splitLayoutPanel.getContainer();
			CollapsableSplitPane l_verticalSplitter = (CollapsableSplitPane)
					l_container.getComponent(0);
			CollapsableSplitPane l_horizontalSplitter = (CollapsableSplitPane)
					l_verticalSplitter.getBottomComponent();
			l_verticalSplitter.setDividerLocation(pos[0]);
			l_horizontalSplitter.setDividerLocation(pos[1]);
		}
	}
	
	/**
	 * The ROTATED_T_LAYOUT.
	 */
	static class RotatedTLayout extends SplitLayout
	{
		/**
		 * The ID for this layout.
		 */
		public static final int ID = ROTATED_T_LAYOUT;

		/*
		 * @see	SplitLayout#getID()
		 */
		public int getID()
		{
			return ID;
		}
		
		/*
		 * @see	SplitLayout#getNumberOfViews()
		 */
		public int getNumberOfViews()
		{
			return 3;
		}
		
		/*
		 * @see	SplitLayout#layout(SplitLayoutPanel)
		 */
		public void layout(SplitLayoutPanel splitLayoutPanel)
		{
			Assert.evalAssertion(
				 splitLayoutPanel.getComponentCount() == getNumberOfViews());
			Container l_container = splitLayoutPanel.getContainer();
			l_container.removeAll();
			l_container.setLayout(new BorderLayout());
			
			CollapsableSplitPane l_horizontalSplitter =
				new CollapsableSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			l_horizontalSplitter.setContinuousLayout(true);
			l_horizontalSplitter.setBorder(null);

			// View 0 takes the left half. The nested stacked splitter with views 1 and 2 becomes
			// the right half.
			l_horizontalSplitter.setLeftComponent(splitLayoutPanel.getComponent(0));
			CollapsableSplitPane l_verticalSplitter =
				new CollapsableSplitPane(JSplitPane.VERTICAL_SPLIT);
			l_verticalSplitter.setContinuousLayout(true);
			l_verticalSplitter.setBorder(null);
			l_verticalSplitter.setLeftComponent(splitLayoutPanel.getComponent(1));
			l_verticalSplitter.setRightComponent(splitLayoutPanel.getComponent(2));
			// In a HORIZONTAL_SPLIT pane the right component is also what getBottomComponent
			// returns, which is why the other methods find the nested splitter that way.
			l_horizontalSplitter.setRightComponent(l_verticalSplitter);
			
			l_container.add(l_horizontalSplitter);
		}

		/*
		 * Method invoked by the framework whenever one of the views of this
		 * layout is closed.
		 * 
		 * @param	splitLayoutPanel
		 * 			The panel collapsing.
		 * @param	removedPaneIndex
		 * 			Index of the removed component.
		 */
		public void collapse(SplitLayoutPanel splitLayoutPanel,
							 int removedPaneIndex)
		{
			splitLayoutPanel.remove( removedPaneIndex );
			switch(removedPaneIndex)
			{
				case 0:
				{
					// If the left view goes, views 1 and 2 remain stacked, which is what
					// HORIZONTAL_SPLIT lays out.
					splitLayoutPanel.setLayout(SplitLayout.HORIZONTAL_SPLIT);
					break;
				}
				case 1:
				case 2:
				{
					// If a right view goes, the left view and one right view remain side by side,
					// which is what VERTICAL_SPLIT lays out.
					splitLayoutPanel.setLayout(SplitLayout.VERTICAL_SPLIT);
					break;
				}
			}
		}

		/*
		 * @see	SplitLayout#harmonize(SplitLayoutPanel)
		 */
		public void harmonize(SplitLayoutPanel splitLayoutPanel)
		{
			Container l_container = splitLayoutPanel.getContainer();
			CollapsableSplitPane l_splitPane =
				(CollapsableSplitPane) l_container.getComponent(0);
			CollapsableSplitPane l_bottomSplitter =
				(CollapsableSplitPane)l_splitPane.getBottomComponent();
			l_splitPane.setDividerLocation(0.5);
			l_bottomSplitter.setDividerLocation(0.5);	
		}
		
		/*
		 * @see	SplitLayout#maximizeView(SplitLayoutPanel,Component)
		 */
		public void maximizeView(SplitLayoutPanel splitLayoutPanel,
								 Component component)
		{
			Container l_container = splitLayoutPanel.getContainer();
			CollapsableSplitPane l_splitter = (CollapsableSplitPane)
												l_container.getComponent(0);
			CollapsableSplitPane l_splitter2 = (CollapsableSplitPane)
														 l_splitter.getBottomComponent();
			
			// Restore collapsed splitter panes if maximized component
			// changed.
			if( l_splitter2.isCollapsed() &&
			   (component!=l_splitter2.getMaximizedComponent()))
			{
				// As in TShapedLayout, the outer splitter may have been collapsed onto the inner
				// one, so both are restored.
				l_splitter2.restore();
				if(l_splitter.isCollapsed())
				{
					l_splitter.restore();
				}
			}
			else if(l_splitter.isCollapsed() &&
					(component!=l_splitter.getMaximizedComponent()))
			{
				l_splitter.restore();
			}
			
			// Maximize component.
			if( l_splitter2.isAncestorOf(component) &&
				!l_splitter2.isCollapsed())
			{
				l_splitter2.maximize(component);
				l_splitter.maximize(l_splitter2);
			}
			else if( l_splitter.isAncestorOf(component) &&
					 !l_splitter.isCollapsed())
			{
				l_splitter.maximize(component);
			}
		}

        @Override
		public double[] getSplitterPositions(SplitLayoutPanel splitLayoutPanel)
		{
			Container l_container = splitLayoutPanel.getContainer();
			CollapsableSplitPane l_splitter = (CollapsableSplitPane)
					l_container.getComponent(0);
			CollapsableSplitPane l_splitter2 = (CollapsableSplitPane)
					l_splitter.getBottomComponent();
			double[] l_result=new double[2];
			// Index 0 is the outer left/right divider and index 1 the inner top/bottom divider.
			l_result[0]=l_splitter.getProportionalDividerLocation();
			l_result[1]=l_splitter2.getProportionalDividerLocation();
			return l_result;
		}

		@Override
		public void setSplitterPositions(SplitLayoutPanel splitLayoutPanel,
										 double[] pos)
		{
			//sanity checks...
			Assert.evalAssertion( pos.length == 2 );

			Container l_container = splitLayoutPanel.getContainer();
			CollapsableSplitPane l_splitter = (CollapsableSplitPane)
					l_container.getComponent(0);
			CollapsableSplitPane l_splitter2 = (CollapsableSplitPane)
					l_splitter.getBottomComponent();
			l_splitter.setDividerLocation(pos[0]);
			l_splitter2.setDividerLocation(pos[1]);
		}
	}

	/**
	 * Create the SplitLayout for the given ID.
	 * @param	id
	 * 			The id of the layout to be created.
	 * @return	The layout with the given ID.
	 * @exception	IllegalArgumentException
	 * 		If this method is asked to create a layout for an unknown ID.
	 */
	public static SplitLayout createLayout(int id)
	{
		// The shared instances are returned, not new ones, so layouts can be compared by identity.
		// All state lives in the Swing components, not in the layout objects.
		switch( id )
		{
			case EMPTY_LAYOUT:
			{
				return EMPTY;
			}		
			case SINGLE_VIEW_LAYOUT:
			{
				return SINGLE;
			}				
			case HORIZONTAL_SPLIT_LAYOUT:
			{
				return HORIZONTAL_SPLIT;
			}
			case VERTICAL_SPLIT_LAYOUT:
			{
				return VERTICAL_SPLIT;
			}
			case T_LAYOUT:
			{
				return T_SHAPED;
			}
			case ROTATED_T_LAYOUT:
			{
				return ROTATED_T_SHAPED;
			}
		}
		// This is reached for any id other than the six constants, -1 to 4.
		throw new IllegalArgumentException("Illegal SplitLayout ID");
	}

	/**
	 * Singleton constructor.
	 */
	private SplitLayout()
	{
		//nothing to do here.
	}

	/**
	 * Method used to let the layout ensure that the SplitLayoutPane has the
	 * correct number of contained components.
	 * @param	number
	 * 			The number of components the SplitLayoutPane should at least
	 * 			contain.
	 */
	protected void ensureNumberOfComponents(int number)
	{
	}
	
	/**
	 * The amount of views the layout requires.
	 * @return	Number of views of this layout.
	 */
	public abstract int getNumberOfViews();
	
	/**
	 * Method used by the SplitLayoutPane in order to layout its contained
	 * views.
	 * @param	splitLayoutPane
	 * 		The SplitLayoutPane invoking this method.
	 */
	public abstract void layout(SplitLayoutPanel splitLayoutPane);

	/**
	 * Ensures that all views within the splitlayout are equally big.
	 * @param	splitLayoutPane
	 * 		The SplitLayoutPane invoking this method.
	 */
	public abstract void harmonize(SplitLayoutPanel splitLayoutPane);

	/**
	 * Method used by the SplitLayoutPane to maximize a view of the layout.
	 * @param	splitLayoutPane
	 * 			The SplitLayoutPane invoking this method.
	 * @param	component
	 * 			The component to be maximized.
	 */
	public abstract void maximizeView(SplitLayoutPanel splitLayoutPane,
									  Component component);

	/**
	 * Current ID of the layout.
	 * @return	ID of the SplitLayout.
	 */
	public abstract int getID();
	
	/**
	 * The array length equals the number of splitters: 0, 1 or 2. The entries are proportions that
	 * setSplitterPositions accepts back for the same layout.
	 */
	public abstract double[] getSplitterPositions(SplitLayoutPanel splitLayoutPanel);
	
	public abstract void setSplitterPositions(SplitLayoutPanel splitLayoutPanel,
			double[] positions);
}
