package de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

/**
 * This layout is used to layout some label component and another component in a nice way.
 */
public class LabelAlignmentLayout implements LayoutManager
{
    /**
     * the default gap between label and widget.
     */
    private static final int DEFAULT_HORIZONTAL_GAP = 5;

    /**
     * the default insets.
     */
    private static final Insets DEFAULT_BORDER_INSETS = new Insets(DEFAULT_HORIZONTAL_GAP, DEFAULT_HORIZONTAL_GAP,
                                                                   DEFAULT_HORIZONTAL_GAP, DEFAULT_HORIZONTAL_GAP);

    /**
     * the null rectangle.
     */
    private static final Rectangle NULL_RECTANGLE = new Rectangle();

    /**
     * the alignment group helper instance.
     */
    private final ILabelAlignmentHelper m_helper;

    /**
     * the border insets.
     */
    private final Insets m_borderInsets;

    /**
     * the horizontal gap margin.
     */
    private final int m_horizontalGap;

    /**
     * construct a new instance of the LabelAlignmentLayout.
     *
     * @param helper the label alignment helper.
     */
    public LabelAlignmentLayout(ILabelAlignmentHelper helper)
    {
        // Defaults to a border of 5 on every side and a gap of 5.
        this(helper, DEFAULT_BORDER_INSETS, DEFAULT_HORIZONTAL_GAP);
    }

    /**
     * construct a new instance of the LabelAlignmentLayout.
     *
     * @param helper        the label alignment helper.
     * @param horizontalGap the horizontal gap.
     */
    public LabelAlignmentLayout(ILabelAlignmentHelper helper, int horizontalGap)
    {
        this(helper, DEFAULT_BORDER_INSETS, horizontalGap);
    }

    /**
     * construct a new instance of the LabelAlignmentLayout.
     *
     * @param helper       the label alignment helper.
     * @param borderInsets the border insets to be used.
     */
    public LabelAlignmentLayout(ILabelAlignmentHelper helper, Insets borderInsets)
    {
        this(helper, borderInsets, DEFAULT_HORIZONTAL_GAP);
    }

    /**
     * construct a new instance of the LabelAlignmentLayout.
     *
     * @param helper        the label alignment helper.
     * @param borderInsets  the border insets to be used.
     * @param horizontalGap the horizontal gap.
     */
    public LabelAlignmentLayout(ILabelAlignmentHelper helper, Insets borderInsets, int horizontalGap)
    {
        m_helper = helper;
        m_borderInsets = borderInsets;
        m_horizontalGap = horizontalGap;
    }

    /**
     * {@inheritDoc}
     */
    public void addLayoutComponent(String name, Component comp)
    {
    }

    /**
     * {@inheritDoc}
     */
    public void removeLayoutComponent(Component comp)
    {
    }

    /**
     * {@inheritDoc}
     */
    public Dimension minimumLayoutSize(Container parent)
    {
        // Minimum equals preferred, so this layout never asks for less space than it needs.
        return preferredLayoutSize(parent);
    }

    /**
     * {@inheritDoc}
     */
    public Dimension preferredLayoutSize(Container parent)
    {
        // Nothing is cached; every size query rescans the alignment group.
        LayoutInfo layoutInfo = recalculateLayout(parent);
        return layoutInfo.getPreferredSize();
    }

    /**
     * {@inheritDoc}
     */
    public void layoutContainer(Container parent)
    {
        // The rectangles are index-aligned with getComponents, because both come from the same
        // child order of the same parent.
        LayoutInfo layoutInfo = recalculateLayout(parent);

        Rectangle[] l_layoutData = layoutInfo.getLayoutData();
        Component[] l_components = parent.getComponents();

        for (int i = 0; i < l_components.length; i++)
        {
            // Hidden children after the first receive a zero-sized rectangle.
            l_components[i].setBounds(l_layoutData[i]);
        }
    }

    /**
     * calculate the layout data and the preferred size of the container.
     *
     * @param parent the container to calculate the layout for.
     *
     * @return a layout info holding all data of the calculation.
     */
    private LayoutInfo recalculateLayout(Container parent)
    {
        Component[] l_components = parent.getComponents();
        Rectangle[] l_layoutData = new Rectangle[l_components.length];

        int l_maximumHeight = 0;
        for (int i = 0; i < l_components.length; i++)
        {
            // Only the first child is treated as the label. With a helper, its width becomes the
            // widest visible label in the group, so all labels in the column end at the same x,
            // and this happens even if the child is hidden. Without a helper, it is sized like any
            // other child.
            if ((i == 0) && (m_helper != null))
            {
                // determine label dimension
                Component[] l_alignmentGroup = m_helper.getAlignmentGroup(parent);
                Dimension l_labelDimension;

                // If the filters leave nothing, the label keeps its own preferred size.
                if (l_alignmentGroup.length > 0)
                {
                    // find label preferred sizes
                    l_labelDimension = calculateLabelDimension(l_alignmentGroup);
                }
                else
                {
                    // no label components available at all? use the preferred size
                    l_labelDimension = l_components[i].getPreferredSize();
                }
                l_layoutData[i] = new Rectangle(l_labelDimension);
            }
            else if (l_components[i].isVisible())
            {
                l_layoutData[i] = new Rectangle(l_components[i].getPreferredSize());
            }
            else
            {
                l_layoutData[i] = NULL_RECTANGLE;
            }

            // Hidden slots have height 0 and never raise the row height.
            l_maximumHeight = Math.max(l_maximumHeight, l_layoutData[i].height);
        }

        // position all children
        int l_xPos = m_borderInsets.left;

        for (int i = 0; i < l_components.length; i++)
        {
            if (i > 0)
            {
                // The gap is also added before hidden zero-width slots. With a left border of 5, a
                // gap of 5 and widths 100, 0 and 50, the children start at x 5, 115 and 120, and
                // the preferred width is 170 + 5 = 175.
                l_xPos += m_horizontalGap; // move to the new position plus margin.
            }
            // Each child is centered vertically within the tallest one, and integer division
            // rounds down. A child of height 15 in a row of height 20 gets an offset of 2.
            int l_yPos = m_borderInsets.top + ((l_maximumHeight - l_layoutData[i].height) / 2);
            l_layoutData[i].setLocation(l_xPos, l_yPos);
            l_xPos += l_layoutData[i].width;
        }

        int l_preferredWidth = (l_xPos + m_borderInsets.right);
        int l_preferredHeight = (l_maximumHeight + m_borderInsets.top + m_borderInsets.bottom);
        Dimension l_preferredSize = new Dimension(l_preferredWidth, l_preferredHeight);
        return new LayoutInfo(l_layoutData, l_preferredSize);
    }

    /**
     * calculate the dimension for the label containers.
     *
     * @param components the components to calculate the dimension for (usually group containers).
     *
     * @return a {@link java.awt.Dimension} instance containing the maximum dimension of all Labels within the given containers.
     */
    private Dimension calculateLabelDimension(Component[] components)
    {
        // The first child of each group member is taken as its label. Non-containers, empty
        // containers and hidden labels contribute nothing. Width and height maxima are taken
        // independently, so they may come from different labels, and an all-hidden group gives 0 x
        // 0.
        Dimension l_result = new Dimension(0 ,0);
        for (int i = 0; i < components.length; i++)
        {
            if (components[i] instanceof Container)
            {
                Container l_container = (Container) components[i];
                if (l_container.getComponentCount() > 0)
                {
                    Component l_label = l_container.getComponent(0);
                    if (l_label.isVisible())
                    {
                        Dimension l_preferredLabelSize = l_label.getPreferredSize();
                        l_result.width = Math.max(l_result.width, l_preferredLabelSize.width);
                        l_result.height = Math.max(l_result.height, l_preferredLabelSize.height);
                    }
                }
            }
        }

        return l_result;
    }

    /**
     * container class for layout data.
     */
    static class LayoutInfo
    {
        /**
         * the layout data.
         */
        private Rectangle[] m_layoutData;

        /**
         * the preferred size of the container.
         */
        private Dimension m_preferredSize;

        /**
         * construct a new layout info class.
         *
         * @param layoutData    the layout data.
         * @param preferredSize the recalculated preferred size.
         */
        public LayoutInfo(Rectangle[] layoutData, Dimension preferredSize)
        {
            // Holds the result of one pass; the arrays are handed out without copying.
            m_layoutData = layoutData;
            m_preferredSize = preferredSize;
        }

        /**
         * retrieve the layout data.
         *
         * @return rectangle instances containing the layout data for the container's components.
         */
        public Rectangle[] getLayoutData()
        {
            return m_layoutData;
        }

        /**
         * Retrieve the preferred size as calculated by the layout.
         *
         * @return a dimension instance containing the preferred size.
         */
        public Dimension getPreferredSize()
        {
            return m_preferredSize;
        }
    }
}
