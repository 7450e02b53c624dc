package de.galrivio.sopas.devices.inspectorpi50ecat.frontend.components;

import javax.swing.plaf.basic.BasicSliderUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleState;
import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JSlider;

public class RangeSlider extends JSlider
{
    private static final long serialVersionUID = 1L;
    private BoundedRangeModel [] m_sliderModels;

    private class RangeSliderUI extends BasicSliderUI
    {
        /**
         * One rectangle per thumb, recreated on every installUI and released on uninstallUI.
         */
        private Rectangle m_thumbRects[] = null;

        private int m_thumbCount;

        /**
         * Index of the thumb that mouse, scroll and value calls act on.
         */
        private transient int m_currentIndex = 0;
        private transient boolean m_isDragging;
        /**
         * Lowest and highest indices of thumbs hit by the last press, or -1 when none was hit.
         */
        private transient int [] m_minmaxIndices = new int [2];
        RangeSlider m_slider;

        public RangeSliderUI(RangeSlider js) {
            super(js);
            m_slider=js;
        }

        int getTrackBuffer() {
            return trackBuffer;
        }

        public void setThumbCount(int count)
        {
            m_thumbCount = count;
        }

        protected int getCurrentIndex()
        {
            return m_currentIndex;
        }

        /**
         * The rectangles must exist before super.installUI, because that call installs listeners
         * and lays out the thumbs using m_thumbCount and m_thumbRects.
         */
        public void installUI( JComponent c )
        {
            m_thumbRects = new Rectangle[m_thumbCount];
            for( int i = 0; i < m_thumbCount; i++ )
            m_thumbRects[i] = new Rectangle();

            m_currentIndex = 0;

            // thumbRect is aliased to the current thumb's rectangle, so inherited code that reads
            // or moves thumbRect acts on that thumb. With zero thumbs the inherited rectangle
            // stays.
            if( m_thumbCount > 0 )
            thumbRect = m_thumbRects[ m_currentIndex ];

            super.installUI( c );
        }

        public void uninstallUI(JComponent c) {
            super.uninstallUI( c );

            for( int i = 0; i < m_thumbCount; i++ )
            m_thumbRects[i] = null;
            m_thumbRects = null;
        }

        protected void installListeners( JSlider sld )
        {
            sld.addMouseListener(trackListener);
            sld.addMouseMotionListener(trackListener);
            sld.addFocusListener(focusListener);
            sld.addComponentListener(componentListener);
            sld.addPropertyChangeListener(propertyChangeListener);

            // Every thumb model gets the change listener, not only the model JSlider would
            // normally watch.
            for( int i = 0; i < m_thumbCount; i++ )
                ((RangeSlider) sld).getModelAt(i).addChangeListener(changeListener);
        }

        protected void uninstallListeners( JSlider sld )
        {
            sld.removeMouseListener(trackListener);
            sld.removeMouseMotionListener(trackListener);
            sld.removeFocusListener(focusListener);
            sld.removeComponentListener(componentListener);
            sld.removePropertyChangeListener(propertyChangeListener);

            BoundedRangeModel l_model;
            for( int i = 0; i < m_thumbCount; i++ )
            {
                // Indices without a model are skipped.
                l_model = ((RangeSlider) sld).getModelAt(i);
                if( l_model != null )
                    l_model.removeChangeListener(changeListener);
            }
        }

        protected void calculateThumbSize()
        {
            Dimension l_size = getThumbSize();
            for( int i = 0; i < m_thumbCount; i++ )
                m_thumbRects[i].setSize( l_size.width, l_size.height );

            // thumbRect is also sized because with zero thumbs it is not one of m_thumbRects.
            thumbRect.setSize( l_size.width, l_size.height );
        }

        protected void calculateThumbLocation()
        {
            RangeSlider l_slider = (RangeSlider)slider;
            int l_majorTickSpacing = l_slider.getMajorTickSpacing();
            int l_minorTickSpacing = l_slider.getMinorTickSpacing();
            int l_tickSpacing = 0;

            // Minor spacing wins over major when both are set. With neither set, values are not
            // snapped.
            if ( l_minorTickSpacing > 0 )
            {
                l_tickSpacing = l_minorTickSpacing;
            }
            else if ( l_majorTickSpacing > 0 )
            {
                l_tickSpacing = l_majorTickSpacing;
            }

            for( int i = 0; i < m_thumbCount; i++ )
            {
                if( l_slider.getSnapToTicks() )
                {
                    int l_sliderValue = l_slider.getValueAt(i);
                    int l_snappedValue = l_sliderValue;
                    if ( l_tickSpacing != 0 )
                    {
                        if (  (l_sliderValue - l_slider.getMinimum()) % l_tickSpacing != 0)
                        {
                        // Rounds to the nearest tick counted from the minimum. Example: min 0,
                        // spacing 10, value 27 gives 2.7, which rounds to 3, so 30.
                        float l_temp = (float)(l_sliderValue - l_slider.getMinimum()) / l_tickSpacing;
                        int l_whichTick = Math.round( l_temp );
                        l_snappedValue = l_slider.getMinimum() + (l_whichTick * l_tickSpacing);
                    }

                    // Snapping writes the value back to the model during layout, so change
                    // listeners can fire from here.
                    if( l_snappedValue != l_sliderValue)
                        l_slider.setValueAt(i, l_snappedValue);
                    }
                }

                if ( l_slider.getOrientation() == JSlider.HORIZONTAL )
                {
                    int l_valuePosition = xPositionForValue(l_slider.getValueAt(i));
                    // Centres the thumb on the value's pixel position.
                    m_thumbRects[i].x = l_valuePosition - (m_thumbRects[i].width / 2);
                    m_thumbRects[i].y = trackRect.y;
                }
                else
                {
                    int l_valuePosition = yPositionForValue(l_slider.getValueAt(i));
                    m_thumbRects[i].x = trackRect.x;
                    m_thumbRects[i].y = l_valuePosition - (m_thumbRects[i].height / 2);
                }
            }
        }

        public void paint( Graphics g, JComponent c )
        {
            recalculateIfInsetsChanged();
            recalculateIfOrientationChanged();
            calculateGeometry();
            Rectangle l_clip = g.getClipBounds();

            if ( slider.getPaintTrack() && l_clip.intersects( trackRect ) )
                paintTrack( g );
            if ( slider.getPaintTicks() && l_clip.intersects( tickRect ) )
                paintTicks( g );
            if ( slider.getPaintLabels() && l_clip.intersects( labelRect ) )
                paintLabels( g );
            if ( slider.hasFocus() && l_clip.intersects( focusRect ) )
                paintFocus( g );

            // Thumbs are painted in index order, skipping the current one. thumbRect is pointed at
            // each rectangle in turn because paintThumb draws at thumbRect.
            for( int i = 0; i < m_thumbCount; i++ )
            {
                // don't paint selected thumb yet
                if( i != m_currentIndex && l_clip.intersects( m_thumbRects[i] ))
                {
                    thumbRect = m_thumbRects[i];
                    paintThumb( g );
                }
            }
            // paint selected thumb
            if( l_clip.intersects( m_thumbRects[m_currentIndex] ))
            {
                thumbRect = m_thumbRects[m_currentIndex];
                paintThumb( g );
            }
        }

        public void paintThumb( Graphics g )
        {
            super.paintThumb( g );
        }

        public void update( Graphics g, JComponent c )
        {
            super.update( g, c );
        }


        public void paintTrack( Graphics g )
        {

            // NORMAL_SLIDER keeps the look-and-feel track. The other types draw their own at fixed
            // offsets within the component.
            if (m_type==NORMAL_SLIDER) {
                super.paintTrack(g);
                return;
            }

            Rectangle l_track = trackRect;

            if (m_type==RESULT_SLIDER) {
                g.setColor(Color.DARK_GRAY);
                g.fillRoundRect(5, 10, (int) l_track.getWidth(), 4, 5, 5);
                    if (m_pass) g.setColor(OK_COLOR);
                    else{
                        g.setColor(NOK_COLOR);
                    }
                // Fraction of the span covered by the result. Example: min 0, max 200, result 50
                // gives 0.25, so a 400 px track fills 100 px.
                float l_fill = (m_result-m_slider.getMinimum())/(float)(m_slider.getMaximum()- m_slider.getMinimum());
                g.fillRoundRect(5, 10, (int)Math.round(l_fill *l_track.getWidth()),4,5,5);
            }
            else if (m_type==RANGE_RESULT_SLIDER) {
                g.setColor(Color.DARK_GRAY);
                g.fillRoundRect(5, 10, (int) l_track.getWidth(), 4, 5, 5);
                if (m_pass) g.setColor(OK_COLOR);
                else{
                    g.setColor(NOK_COLOR);
                }
                float l_start = (m_resultStart-m_slider.getMinimum())/(float)(m_slider.getMaximum()- m_slider.getMinimum());
                float l_fill = (m_result-m_slider.getMinimum())/(float)(m_slider.getMaximum()- m_slider.getMinimum()) -l_start;
                // A range narrower than 1% of the span, or an end before its start, is drawn as a
                // 1% bar. The bar starts half a percent earlier and is kept inside the track.
                // Example: start 0.998 becomes 0.993, 0.993 + 0.01 > 1, so start becomes 0.99.
                if (l_fill < .01f){
                    l_start= Math.max(0f,l_start-.005f);
                    l_fill=.01f;
                    if (l_start+l_fill>1f) {
                        l_start=1.f-l_fill;
                    }

                }
                // The bar starts 5 px in, like the background bar, and is offset by the start
                // fraction.
                g.fillRoundRect(5+(int)Math.round(l_start *l_track.getWidth()), 10,(int)Math.round(l_fill *l_track.getWidth()),4,5,5);
            }
            else if (m_type==GRADIENT_SLIDER) {
                Graphics2D g2 = (Graphics2D) g;
                GradientPaint l_titleGradient =
                        new GradientPaint(0, 0, Color.BLACK, (float)l_track.getWidth(), 0, Color.WHITE);
                g2.setPaint(l_titleGradient);
                g2.fillRoundRect(5, 8, (int) l_track.getWidth(), 9, 3, 3);
            } else {
                Graphics2D g2 = (Graphics2D) g;
                GradientPaint l_upperGradient =
                        new GradientPaint(0, 0, GREY_COLOR, (float) l_track.getWidth(), 0, Color.WHITE);
                g2.setPaint(l_upperGradient);
                g2.fillRect(5,4, (int)l_track.getWidth(), 9);

                GradientPaint l_lowerGradient =
                        new GradientPaint(0, 0, GREY_COLOR, (float) l_track.getWidth(), 0, Color.BLACK);
                g2.setPaint(l_lowerGradient);
                g2.fillRect(5, 13, (int) l_track.getWidth(), 9);
            }
        }


        public void scrollByBlock(int direction) {
            // Reads and writes the current thumb's value under the slider's lock so the bound
            // check and the update stay together.
            synchronized(slider) {
                int l_oldValue = ((RangeSlider)slider).getValueAt(m_currentIndex);
                // The block is a tenth of the maximum, not of the range. Example: max 100 gives
                // 10.
                int l_blockIncrement = (slider.getMaximum() / 10);
                int l_delta = l_blockIncrement * ((direction > 0) ? 1 : -1);

            if(isBounded())
            {
                // In bounded mode a step that would carry the current thumb past a neighbour's
                // value is dropped entirely. Landing exactly on the neighbour's value is allowed.
                if( ((RangeSlider)slider).getNumberOfThumbs() > (m_currentIndex+1) &&
                        (l_oldValue + l_delta) > ((RangeSlider)slider).getValueAt(m_currentIndex+1) )
                {
                    return;
                }
                if( m_currentIndex != 0 &&
                  (l_oldValue + l_delta) < ((RangeSlider)slider).getValueAt(m_currentIndex-1) )
                {
                    return;
                }
            }
                ((RangeSlider)slider).setValueAt(m_currentIndex, l_oldValue + l_delta);
            }
        }

        public void scrollByUnit(int direction) {
            synchronized(slider) {
                int l_oldValue = ((RangeSlider)slider).getValueAt(m_currentIndex);
                // Same neighbour rule as scrollByBlock, with a step of 1.
                int l_delta = 1 * ((direction > 0) ? 1 : -1);
                if(isBounded())
                {
                 if( ((RangeSlider)slider).getNumberOfThumbs() > (m_currentIndex+1) &&
                        (l_oldValue + l_delta) > ((RangeSlider)slider).getValueAt(m_currentIndex+1) )
                 {
                     return;
                 }
                if( m_currentIndex != 0 &&
                  (l_oldValue + l_delta) < ((RangeSlider)slider).getValueAt(m_currentIndex-1) )
                {
                    return;
                }
            }
                ((RangeSlider)slider).setValueAt(m_currentIndex, l_oldValue + l_delta);
            }
        }

        protected TrackListener createTrackListener(JSlider sld)
        {
            // For multi-thumb use
            return new MultiTrackListener();
        }

        class MultiTrackListener extends TrackListener
        {
            // During dragging, these hold the track bounds given by the neighbouring
            // thumbs so the dragged thumbs can't pass each other.
            int m_trackTop;
            int m_trackBottom;
            int m_trackLeft;
            int m_trackRight;

            // Holds the x, y position of the first click so mouseDragged can decide
            // which of several overlapping thumbs to drag.
            private transient int [] m_firstXY = new int[2];

            MultiTrackListener()
            {
                super();
            }

            /**
             * Hit-tests every thumb, since stacked thumbs can all contain the point. A click that
             * hits none picks the nearest thumb and scrolls it toward the click.
             */
            public void mousePressed( MouseEvent e )
            {
                int [] l_neighbours = new int[2];
                boolean l_bounded = ((RangeSlider)slider).isBounded();

                if ( !slider.isEnabled() )
                {
                    return;
                }

                currentMouseX = e.getX();
                currentMouseY = e.getY();

                // keep these for later:
                m_firstXY[0] = currentMouseX;
                m_firstXY[1] = currentMouseY;

                slider.requestFocus();

                // Will hold the highest and lowest indices of hit thumbs for bounded sliders
                m_minmaxIndices[0] = -1;
                m_minmaxIndices[1] = -1;

                // Hit-test all thumbs
                for(int i = 0; i < m_thumbCount; i++)
                {
                    // When hit, mark this thumb as the one to be dragged
                    if(m_thumbRects[i].contains(currentMouseX, currentMouseY))
                    {
                        // Use the index of the first hit thumb as the thumb to be dragged.
                        if(m_minmaxIndices[0] == -1)
                        {
                            m_minmaxIndices[0] = i;
                            m_currentIndex = i;
                        }
                        // keep a bead on the highest hit thumb
                        if(m_minmaxIndices[1] < i)
                        {
                            m_minmaxIndices[1] = i;
                        }

                        switch ( slider.getOrientation() )
                        {
                            case JSlider.VERTICAL:
                            // offset is the pointer's distance from the thumb's top or left edge,
                            // so dragging keeps that grip point under the pointer.
                            offset = currentMouseY - m_thumbRects[i].y;
                            break;

                            case JSlider.HORIZONTAL:
                            offset = currentMouseX - m_thumbRects[i].x;
                            break;
                        }
                        m_isDragging = true;

                        thumbRect = m_thumbRects[i];

                        // For Range Sliders, don't start traversing up and down from currentIndex,
                        // but use whichever thumb is most appropriate.
                        if (l_bounded)
                        {
                            // Neighbours are set from the hit thumb here. mouseDragged resets them
                            // once it knows which stacked thumb is dragged.
                            l_neighbours[0] = ((i-1) < 0)?(-1):(i-1);
                            l_neighbours[1] = ((i+1) >= m_thumbCount)?(-1):(i+1);
                        }
                        else
                        {
                            // Unbounded: the last hit thumb becomes current and is marked
                            // adjusting; the previously current hit thumb is cleared.
                            ((RangeSlider)slider).setValueIsAdjustingAt(m_currentIndex, false);
                            m_currentIndex = i;
                            ((RangeSlider)slider).setValueIsAdjustingAt(i, true);
                            l_neighbours[0] = -1;
                            l_neighbours[1] = -1;
                        }
                        setThumbBounds(l_neighbours);
                    }
                }

                if( m_minmaxIndices[0] > -1 ) return; // hit at least one thumb: bail.

                // The neighbours filled here are not used for clamping. Track clicks scroll
                // instead of dragging.
                m_currentIndex = findClosest(currentMouseX, currentMouseY, l_neighbours, -1);
                thumbRect = m_thumbRects[ m_currentIndex ];
                m_isDragging = false;
                ((RangeSlider)slider).setValueIsAdjustingAt(m_currentIndex, true);
                Dimension l_sbSize = slider.getSize();
                int l_direction = POSITIVE_SCROLL;

                // On a vertical slider a click above the thumb raises the value. On a horizontal
                // one a click left of it lowers the value. drawInverted swaps both. A zero-size
                // thumb is compared with the component centre instead.
                switch ( slider.getOrientation() )
                {
                    case JSlider.VERTICAL:
                    if ( thumbRect.isEmpty() )
                    {
                        int l_scrollbarCenter = l_sbSize.height / 2;
                        if ( !drawInverted() )
                        {
                            l_direction = ( currentMouseY < l_scrollbarCenter ) ?
                            POSITIVE_SCROLL : NEGATIVE_SCROLL;
                        }
                        else
                        {
                            l_direction = ( currentMouseY < l_scrollbarCenter ) ?
                            NEGATIVE_SCROLL : POSITIVE_SCROLL;
                        }
                    }
                    else
                    {
                        int l_thumbY = thumbRect.y;
                        if ( !drawInverted() )
                        {
                            l_direction = ( currentMouseY < l_thumbY ) ?
                            POSITIVE_SCROLL : NEGATIVE_SCROLL;
                        }
                        else
                        {
                            l_direction = ( currentMouseY < l_thumbY ) ?
                            NEGATIVE_SCROLL : POSITIVE_SCROLL;
                        }
                    }
                    break;

                    case JSlider.HORIZONTAL:
                    if ( thumbRect.isEmpty() )
                    {
                        int l_scrollbarCenter = l_sbSize.width / 2;
                        if ( !drawInverted() )
                        {
                            l_direction = ( currentMouseX < l_scrollbarCenter ) ?
                            NEGATIVE_SCROLL : POSITIVE_SCROLL;
                        }
                        else
                        {
                            l_direction = ( currentMouseX < l_scrollbarCenter ) ?
                            POSITIVE_SCROLL : NEGATIVE_SCROLL;
                        }
                    }
                    else
                    {
                        int l_thumbX = thumbRect.x;
                        if ( !drawInverted() )
                        {
                            l_direction = ( currentMouseX < l_thumbX ) ?
                            NEGATIVE_SCROLL : POSITIVE_SCROLL;
                        }
                        else
                        {
                            l_direction = ( currentMouseX < l_thumbX ) ?
                            POSITIVE_SCROLL : NEGATIVE_SCROLL;
                        }
                    }
                    break;
                }
                scrollDueToClickInTrack( l_direction );

                Rectangle r = thumbRect;
                // The repeat timer runs only while the pointer is off the thumb, so scrolling
                // stops once the thumb reaches the click.
                if(!r.contains( currentMouseX, currentMouseY ))
                {
                    if ( shouldScroll( l_direction ) )
                    {
                        scrollTimer.stop();
                        scrollListener.setDirection( l_direction );
                        scrollTimer.start();
                    }
                }
            }

            /**
             * Limits are neighbour centres, so a dragged thumb's centre can reach another thumb's
             * centre but not pass it. A -1 neighbour means that side is bounded only by the track.
             */
            private void setThumbBounds(int [] neighbours)
            {
                int l_halfThumbWidth = thumbRect.width / 2;
                int l_halfThumbHeight = thumbRect.height / 2;

                switch( slider.getOrientation())
                {
                    case JSlider.HORIZONTAL:
                    m_trackLeft = (neighbours[0] == -1) ?
                        trackRect.x  :
                        m_thumbRects[neighbours[0]].x + l_halfThumbWidth;
                    m_trackRight = (neighbours[1] == -1) ?
                        trackRect.x + trackRect.width -1 :
                        m_thumbRects[neighbours[1]].x + l_halfThumbWidth;
                    break;

                    case JSlider.VERTICAL:
                    // On a vertical slider higher values sit higher up, so the higher-index
                    // neighbour sets the top limit and the lower-index neighbour sets the bottom.
                    m_trackTop = (neighbours[1] == -1) ?
                        trackRect.y :
                        m_thumbRects[neighbours[1]].y + l_halfThumbHeight;
                    m_trackBottom = (neighbours[0] == -1) ?
                        trackRect.y + trackRect.height -1  :
                        m_thumbRects[neighbours[0]].y + l_halfThumbHeight;
                    break;
                }
            }

            /**
             * Finds the thumb nearest to a point along the slider axis and fills neighbours with
             * the nearest thumb on each side, or -1. A thumb whose span covers the point counts on
             * neither side. The excluded index, when 0 or more, is skipped.
             */
            private int findClosest(int x, int y, int [] neighbours, int excluded)
            {
                int l_or = slider.getOrientation();
                int l_rightmin = Integer.MAX_VALUE;
                // -Integer.MAX_VALUE instead of MIN_VALUE keeps Math.abs below from overflowing to
                // a negative number.
                int l_leftmin = -Integer.MAX_VALUE;
                int l_dx = 0;
                int l_dxw = 0;
                int l_dy = 0;
                int l_dyh = 0;

                // clear old data
                neighbours[0] = -1;
                neighbours[1] = -1;

                for(int i=0;i<m_thumbCount;i++)
                {
                    if(i == excluded )
                    {
                        continue;
                    }
                    switch( l_or )
                    {
                        case JSlider.HORIZONTAL:
                        l_dx = m_thumbRects[i].x - x;
                        l_dxw = m_thumbRects[i].x + m_thumbRects[i].width - x;
                        // nearest thumb left of the position
                        if( l_dxw <= 0 )
                        {
                            // Distances on this side are 0 or less, so the largest is the nearest.
                            // With >=, a later index wins a tie.
                            if( l_dxw >= l_leftmin)
                            {
                                l_leftmin = l_dxw;
                                neighbours[0] = i;
                            }
                        }
                        // nearest thumb right of the position
                        if( l_dx >= 0 )
                        {
                            // With a strict <, the first index wins a tie on this side. The
                            // vertical branch below reverses both tie rules.
                            if(l_dx < l_rightmin)
                            {
                                l_rightmin = l_dx;
                                neighbours[1] = i;
                            }
                        }
                        break;

                        case JSlider.VERTICAL:
                        l_dy = m_thumbRects[i].y - y;
                        l_dyh = m_thumbRects[i].y + m_thumbRects[i].height - y;

                        if(l_dyh <= 0)
                        {
                            if(l_dyh > l_leftmin)
                            {
                                l_leftmin = l_dyh;
                                neighbours[0] = i;
                            }
                        }
                        if(l_dy >= 0)
                        {
                            if(l_dy <= l_rightmin)
                            {
                                l_rightmin = l_dy;
                                neighbours[1] = i;
                            }
                        }
                        break;

                    }

                }

                // Example: one thumb's right edge 10 px left of the point and another's left edge
                // 4 px right gives |-10| > 4, so the right one wins. Equal distances go to the
                // left side.
                int l_closest = (Math.abs(l_leftmin) <= Math.abs(l_rightmin)) ?
                    neighbours[0] : neighbours[1];
                // When no thumb lies on either side, both sentinels have the same magnitude,
                // neighbours[0] is -1, and thumb 0 is used.
                return (l_closest == -1) ? 0 : l_closest;
            }


            /**
             * Records the current value before this event changes it, so listeners can read the
             * previous value from getValueBeforeStateChange.
             */
            public void mouseDragged( MouseEvent e )
            {
                ((RangeSlider)slider).setValueBeforeStateChange(((RangeSlider)slider).getValueAt(m_currentIndex));
                int l_thumbMiddle = 0;

                boolean l_bounded = ((RangeSlider)slider).isBounded();

                if ( !slider.isEnabled() )
                {
                    return;
                }

                currentMouseX = e.getX();
                currentMouseY = e.getY();

                if(!m_isDragging)
                {
                    return;
                }

                switch ( slider.getOrientation() )
                {
                    case JSlider.VERTICAL:

                    int l_halfThumbHeight = thumbRect.height / 2;
                    int l_thumbTop = e.getY() - offset;

                    // For a bounded slider the bounds of the dragged thumb are set here,
                    // as soon as it is known which of the hit thumbs is dragged.
                    if (l_bounded)
                    {
                        int [] l_neighbours = new int[2];

                        // update the dragged thumb at runtime:
                        int l_idx = -1;
                        // For a bounded slider the choice among stacked thumbs waits until the
                        // drag direction is known. Moving down lowers the value on a vertical
                        // slider, so the lowest hit index is taken. Moving up takes the highest.
                        // The chosen thumb therefore moves away from its stack-mates instead of
                        // across them.
                        if ((e.getY() - m_firstXY[1]) > 0)
                            l_idx = m_minmaxIndices[0];
                        else
                            l_idx = m_minmaxIndices[1];

                        // Collapsing both entries to one index makes later drag events pick the
                        // same thumb, which locks the choice for the rest of the drag.
                        m_minmaxIndices[1] = m_minmaxIndices[0] = l_idx;

                        if (l_idx == -1) // should never happen, but hey...
                            break;

                        l_neighbours[0] = ((l_idx-1) < 0)?(-1):(l_idx-1);
                        l_neighbours[1] = ((l_idx+1) >= m_thumbCount)?(-1):(l_idx+1);
                        thumbRect = m_thumbRects[l_idx];
                        m_currentIndex = l_idx;
                        ((RangeSlider)slider).setValueIsAdjustingAt(l_idx, true);
                        setThumbBounds(l_neighbours);
                    }


                    // Clamps the thumb so that its centre stays between the neighbour limits.
                    // Example: m_trackTop 40 and half height 6 keep the top at 34 or more.
                    l_thumbTop = Math.max( l_thumbTop, (m_trackTop - l_halfThumbHeight) );
                    l_thumbTop = Math.min( l_thumbTop, (m_trackBottom - l_halfThumbHeight) );

                    setThumbLocation( thumbRect.x, l_thumbTop );

                    // The new value comes from the thumb centre, not the pointer. Clamping above
                    // therefore bounds the value too.
                    l_thumbMiddle = l_thumbTop + l_halfThumbHeight;
                    ((RangeSlider)slider).setValueAt(m_currentIndex, valueForYPosition( l_thumbMiddle ) );
                    break;

                    case JSlider.HORIZONTAL:

                    int l_halfThumbWidth = thumbRect.width / 2;
                    int l_thumbLeft = e.getX() - offset;

                    if (l_bounded)
                    {
                        int [] l_neighbours = new int[2];

                        int l_idx = -1;
                        // Horizontal counterpart: moving left, or not moving yet, takes the lowest
                        // hit index; moving right takes the highest.
                        if ((e.getX() - m_firstXY[0]) <= 0)
                            l_idx = m_minmaxIndices[0];
                        else
                            l_idx = m_minmaxIndices[1];

                        m_minmaxIndices[1] = m_minmaxIndices[0] = l_idx;

                        if (l_idx == -1) // should never happen, but hey...
                            break;

                        l_neighbours[0] = ((l_idx-1) < 0)?(-1):(l_idx-1);
                        l_neighbours[1] = ((l_idx+1) >= m_thumbCount)?(-1):(l_idx+1);
                        thumbRect = m_thumbRects[l_idx];
                        m_currentIndex = l_idx;
                        ((RangeSlider)slider).setValueIsAdjustingAt(l_idx, true);
                        setThumbBounds(l_neighbours);
                    }

                    // Example: m_trackLeft 20 and half width 5 keep the left edge at 15 or more,
                    // so the centre never goes below 20.
                    l_thumbLeft = Math.max( l_thumbLeft, (m_trackLeft - l_halfThumbWidth) );
                    l_thumbLeft = Math.min( l_thumbLeft, (m_trackRight - l_halfThumbWidth) );

                    setThumbLocation( l_thumbLeft, thumbRect.y );

                    // As in the vertical case, the value follows the clamped centre.
                    l_thumbMiddle = l_thumbLeft + l_halfThumbWidth;
                    ((RangeSlider)slider).setValueAt(m_currentIndex, valueForXPosition( l_thumbMiddle ) );
                    break;

                    default:
                    return;
                }
            }

            public void mouseReleased( MouseEvent e )
            {
                if ( !slider.isEnabled() )
                {
                    return;
                }

                offset = 0;
                scrollTimer.stop();


                // Both branches end dragging and clear adjusting on the current thumb only.
                if ( slider.getSnapToTicks() )
                {
                    m_isDragging = false;
                    ((RangeSlider)slider).setValueIsAdjustingAt(m_currentIndex, false);
                }
                else
                {
                   ((RangeSlider)slider).setValueIsAdjustingAt(m_currentIndex, false);
                   m_isDragging = false;
                }

                slider.repaint();
            }
        }
    }

    private boolean m_bounded = false;
    private Color m_currentThumbColor = Color.red;
    private transient int m_valueBeforeStateChange;

    private static final Color OK_COLOR = new Color(0, 200, 0);
    private static final Color NOK_COLOR = new Color(200, 0, 0);
    private static final Color GREY_COLOR = new Color(127, 127, 127);

    /**
     * Track styles used by paintTrack. The constructors start every slider as RESULT_SLIDER.
     */
    public static final int RESULT_SLIDER=0;
    public static final int GRADIENT_SLIDER=1;
    public static final int EDGE_SLIDER=2;
    public static final int NORMAL_SLIDER=3;
    public static final int RANGE_RESULT_SLIDER=4;

    /**
     * Result bar end and start, in slider units. m_resultStart is used only by
     * RANGE_RESULT_SLIDER.
     */
    private float m_result;
    private float m_resultStart;
    public int m_orientation;
    public int m_type;
    private boolean m_pass;

    /**
     * Creates a slider with the specified orientation, minimum, maximum and an array
     * of values.
     * @param orientation the orientation of the slider
     * @param min the minimum value of the slider
     * @param max the maximum value of the slider
     * @param values the values of the slider
     */
    public RangeSlider( int orientation, int min, int max, int [] values )
    {
        super();
        checkOrientation( orientation );
        this.orientation = orientation;
        setNumberOfThumbs( min, max, values );
        m_result=0.f;
        m_resultStart=0.f;
        m_type=RESULT_SLIDER;
    }

    /**
     * Creates a slider with the specified orientation, minimum, maximum and the specified number
     * of distributed values
     * @param orientation the orientation of the slider
     * @param min the minimum value of the slider
     * @param max the maximum value of the slider
     * @param numOfValues the number of values to be distributed over slider
     */
    public RangeSlider( int orientation, int min, int max, int numOfValues)
    {
        super();
        checkOrientation( orientation );
        this.orientation = orientation;
        setNumberOfThumbs( min, max, numOfValues );
        m_result=0.f;
        m_resultStart=0.f;
        m_type=RESULT_SLIDER;
    }

    /**
     * Creates a horizontal slider with 0 minimum, 100 maximum and a single thumb at 50.
     */
    public RangeSlider( )
    {
        this( JSlider.HORIZONTAL, 0, 100, null );
    }


    /**
     * Creates a slider with the specified orientation and 0 minimum, 100 maximum
     * and a single thumb at 50.
     * @param orientation the specified orientation
     */
    public RangeSlider( int orientation )
    {
        this( orientation, 0, 100, null );
    }

    /**
     * Creates a horizontal slider with the specified minimum and maximum values and a single thumb at 50.
     * @param min the minimum value of the slider
     * @param max the maximum vlaue of the slider
     */
    public RangeSlider( int min, int max )
    {
        this( JSlider.HORIZONTAL, min, max, null );
    }

    /**
     * Stores the Color for the currently selected thumb.
     * @param c the Color of the currently selected thumb.
     */
    public void setCurrentThumbColor( Color c )
    {
        m_currentThumbColor = c;
    }

    /**
     * @return the Color of this RangeSlider currently selected thumb.
     */
    public Color getCurrentThumbColor()
    {
        return m_currentThumbColor;
    }

    /**
     * Exposes the UI's protected track buffer. Valid only while a RangeSliderUI is installed.
     */
    public int getTrackBuffer()
    {
        return ((RangeSliderUI)ui).getTrackBuffer();
    }

    /**
     * Only VERTICAL and HORIZONTAL are accepted. Anything else throws before any model is built.
     */
    private void checkOrientation( int or )
    {
        switch( or )
        {
            case JSlider.VERTICAL:
            case JSlider.HORIZONTAL:
            break;
            default:
            throw new IllegalArgumentException( "Orientation must be one of: VERTICAL, HORIZONTAL" );
        }
    }

    public void updateUI()
    {
        // Also runs from JSlider's own constructor before any model exists. The UI is then built
        // with zero thumbs, and setNumberOfThumbs rebuilds it later.
        updateLabelUIs();
        RangeSliderUI l_ui = new RangeSliderUI( this );
        // Check if ui is installed before number of thumbs has been set
        if( m_sliderModels != null )
        l_ui.setThumbCount( m_sliderModels.length );
        // setUI runs installUI, which sizes the thumb arrays from the count. The count must
        // therefore be set first.
        setUI( l_ui );
    }

    /**
     * @return the number of thumbs in this RangeSlider.
     */
    public int getNumberOfThumbs()
    {
        return m_sliderModels.length;
    }



    private void setNumberOfThumbs( int min, int max, int num, boolean useEndPoints )
    {
        int[] l_values = createDefaultValues( min, max, num, useEndPoints );
        setNumberOfThumbs( min, max, l_values );
    }

    private void setNumberOfThumbs( int min, int max, int num )
    {
        setNumberOfThumbs( min, max, num, false );
    }

    private void setNumberOfThumbs( int min, int max, int[] values )
    {
        // Missing or empty values fall back to one thumb at 50, moved to the nearest of min and
        // max when 50 lies outside that range.
        if( values == null || values.length < 1 )
        values = new int[] {Math.min( Math.max( 50, min ), max )};

        int l_num = values.length;
        m_sliderModels = new BoundedRangeModel[ l_num ];
        for( int i = 0; i < l_num; i++ )
        {
            m_sliderModels[i] = new DefaultBoundedRangeModel( values[ i ], 0, min, max );
            m_sliderModels[i].addChangeListener(changeListener);
        }

        // Rebuilds the UI so thumb rectangles and model listeners match the new number of models.
        updateUI();
    }

    /**
     * Set the number of thumbs of the RangeSlider and evenly distribute them over the RangeSlider's length.
     * @param num the number of thumbs
     */
    public void setNumberOfThumbs( int num )
    {
        setNumberOfThumbs( num, false );
    }

    /**
     * Set the number of thumbs of the RangeSlider and evenly distribute them over the RangeSlider's length.
     * @param num the number of thumbs
     * @param useEndPoints a boolean indicating if the first and last thumbs should be placed on the
     * end points of the slider
     */
    public void setNumberOfThumbs( int num, boolean useEndPoints )
    {
        // Does nothing when the count already matches, even if useEndPoints would place the thumbs
        // differently.
        if(getNumberOfThumbs() != num )
            setNumberOfThumbs( getMinimum(), getMaximum(), num, useEndPoints );
    }

    /**
     * Sets the values of the RangeSlider to the specified values.
     * @param values the values
     */
    public void setNumberOfThumbs( int[] values )
    {
        setNumberOfThumbs( getMinimum(), getMaximum(), values );
    }

    public void setType(int type) {
        // Unknown type codes are ignored and the previous type stays.
        if (type==RESULT_SLIDER || type == GRADIENT_SLIDER || type == EDGE_SLIDER || type == NORMAL_SLIDER || type == RANGE_RESULT_SLIDER) m_type=type;
    }

    public void setPassState(boolean pass) {
        m_pass=pass;
        repaint();
    }

    private int [] createDefaultValues( int min, int max, int numOfValues, boolean useEndPoints )
    {
        // Example without end points: min 0, max 100, 3 thumbs gives a step of 25 and values 25,
        // 50, 75. Integer division drops the remainder.
        int[] l_values = new int[numOfValues];
        int l_range = max - min;

        // Also distribute to end points if asked to,
        // e.g 4 thumbs ->  [***0***0***0***0***]
        if ( !useEndPoints )
        {
            int l_step = l_range / ( numOfValues + 1 );
            for( int i = 0; i < numOfValues; i++ )
            l_values[i] = min + ( i + 1 ) * l_step;
            return l_values;
        }
        else
        {
            // Zero thumbs give an empty array, which setNumberOfThumbs replaces with a single
            // thumb at 50.
            if( numOfValues < 1 ) return new int[] {};

            // The end points come from the slider's current minimum and maximum, not from the min
            // and max arguments. Example: 0 to 100 with 4 thumbs gives 0, 33, 66, 100.
            l_values[0] = getMinimum();
            l_values[numOfValues - 1] = getMaximum();

            int[] l_def = createDefaultValues( getMinimum(), getMaximum(), Math.max( 0, numOfValues-2 ), false);
            for( int i = 0; i < l_def.length; i++ )
            l_values[i+1] = l_def[i];

            return l_values;
        }
    }

    /**
     * The user can only ever drag or select one thumb at a time. This returns the index of the currently dragged
     * or selected thumb. This is the thumb all mouse-events are routed to.
     * @return the current (active) index
     */
    public int getCurrentThumbIndex()
    {
        // Builds the UI on demand, so the current index can be read before a UI is installed.
        if(ui == null)
            updateUI();

        return ((RangeSliderUI)ui).getCurrentIndex();
    }

    // thumb-dependent
    public BoundedRangeModel getModel()
    {
        // Inherited JSlider code that goes through getModel acts on the current thumb only.
        return getModelAt(getCurrentThumbIndex());
    }

    /**
     * Get the model for a specific thumb. May return null if the index doesn't exist
     * @param index the thumb index
     * @return the model of the specified thumb
     */
    public BoundedRangeModel getModelAt(int index)
    {
        // Returns null only for an index at or beyond the thumb count, or when no models exist
        // yet.
        if( m_sliderModels != null && index < m_sliderModels.length )
            return m_sliderModels[index];
        else
            return null;
    }

    // thumb-dependent
    public void setModel( BoundedRangeModel newModel )
    {
        setModelAt(getCurrentThumbIndex(), newModel);
    }

    /**
     * Set a new model for the specified thumb.
     * @param index the thumb index model of which to be set
     * @param newModel a new BoundedRangeModel
     */
    public void setModelAt( int index, BoundedRangeModel newModel )
    {
        BoundedRangeModel l_oldModel = getModelAt(index);
        if ( l_oldModel != null )
            l_oldModel.removeChangeListener( changeListener );
        // The listener is detached from the old model even when there is no model array to store
        // the new one in.
        if( m_sliderModels == null ) return;

        m_sliderModels[index] = newModel;
        if( newModel != null )
        {
            newModel.addChangeListener( changeListener );
            if( accessibleContext != null )
                accessibleContext.firePropertyChange(
                                                    AccessibleContext.ACCESSIBLE_VALUE_PROPERTY,
                                                    (l_oldModel == null ? null : Integer.valueOf(l_oldModel.getValue())),
                                                    newModel.getValue() );
        }
        // The property change fires even for a null new model. The accessible value event fires
        // only for a non-null one.
        firePropertyChange( "model", l_oldModel, m_sliderModels[index] );
    }


    /**
     * Sets the minimum value of the range.
     * @param minimum the new minimum value
     */
    public void setMinimum(int minimum)
    {
        int l_count = getNumberOfThumbs();
        // The old minimum reported is the current thumb's. All models get the new one, and
        // DefaultBoundedRangeModel raises any value that falls below it.
        int l_oldMin = getModel().getMinimum();
        for(int i = 0; i < l_count; i++)
        {
            getModelAt(i).setMinimum(minimum);
        }
        firePropertyChange("minimum", Integer.valueOf(l_oldMin), Integer.valueOf(minimum));
    }


    /**
     * Sets the maximum value of the range.
     * @param maximum the maximum value
     */
    public void setMaximum(int maximum)
    {

        int l_count = getNumberOfThumbs();
        int l_oldMax = getModel().getMaximum();
        for(int i = 0; i < l_count; i++)
            getModelAt(i).setMaximum(maximum);

        firePropertyChange("maximum", Integer.valueOf(l_oldMax), Integer.valueOf(maximum));
    }


    /**
     * @return the current value of the slider
     */
    public int getValue()
    {
        return getValueAt(getCurrentThumbIndex());
    }

    /**
     * @param index the thumb index value of which is in question
     * @return the value of a specific thumb.
     */
    public int getValueAt(int index)
    {
        // A missing thumb reads as 0, the same as a thumb whose value is 0.
        if(getModelAt(index) != null)
            return getModelAt(index).getValue();
        else
            return 0;
    }

    /**
     * Sets the current value of the slider.
     * @param n the new value
     */
    public void setValue(int n)
    {
        setValueAt(getCurrentThumbIndex(), n);
    }

    /**
     * Set a new value for the specified thumb.
     * @param index the thumb index
     * @param n the new value
     */
    public void setValueAt(int index, int n)
    {
        BoundedRangeModel m = getModelAt(index);
        int l_oldValue = m.getValue();
        // The model clamps n into its range, so the accessible event reports the stored value,
        // which may differ from n. Bounded ordering is not enforced here. Only the UI's drag and
        // scroll code keeps thumbs apart.
        m.setValue(n);
        if(accessibleContext != null)
            accessibleContext.firePropertyChange(
                "AccessibleValue",
                l_oldValue, m.getValue());
    }

    /**
     * Set values for all thumbs on this RangeSlider.
     * @param values new values for this RangeSlider
     */
    public void setValues(int [] values)
    {
        BoundedRangeModel m = getModelAt(0);
        int l_oldValue = 0;

        // values must not be longer than the thumb count. Only the last thumb's change is reported
        // to accessibility.
        for(int i = 0; i < values.length; i++)
        {
            m = getModelAt(i);
            l_oldValue = m.getValue();
            m.setValue(values[i]);
        }

        if(accessibleContext != null)
            accessibleContext.firePropertyChange(
                "AccessibleValue",
                l_oldValue, m.getValue());
    }

    /**
     *
     * @return true if one of the thumbs on this RangeSlider is adjusting
     */
    public boolean getValueIsAdjusting()
    {
         boolean l_result = false;
         int l_count = getNumberOfThumbs();
         // True when any thumb is adjusting.
         for(int i = 0; i < l_count; i++)
             l_result = l_result || getValueIsAdjustingAt(i);
            return l_result;
    }

    /**
     * Returns true if the specified thumb is currently being adjusted.
     * @param index the thumb index
     * @return the valueIsAdjusting state of the specified thumb's model
     */
    public boolean getValueIsAdjustingAt(int index)
    {
        return getModelAt(index).getValueIsAdjusting();
    }

    /**
     * Set the valueIsAdjusting state of the selected thumb.
     * @param b true if the thumb is being adjusted
     */
    public void setValueIsAdjusting(boolean b)
    {
        setValueIsAdjustingAt(getCurrentThumbIndex(), b);
    }

    /**
     * Set the valueIsAdjusting state of the specified thumb.
     * @param index the thumb that is adjusted
     * @param b true if the thumb is being adjusted
     */
    public void setValueIsAdjustingAt(int index, boolean b)
    {
        BoundedRangeModel m = getModelAt(index);
        boolean l_oldValue = m.getValueIsAdjusting();
        m.setValueIsAdjusting(b);
        // BUSY is announced only when the adjusting flag actually changes.
        if ((l_oldValue != b) && (accessibleContext != null))
        {
            accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY, (l_oldValue ? AccessibleState.BUSY : null), (b ? AccessibleState.BUSY : null));
        }
    }

    /**
     * Sets the extent for all thumbs.
     * @param extent the new extent of each thumb's model
     */
    public void setExtent(int extent)
    {
        int l_count = getNumberOfThumbs();
        for(int i = 0; i < l_count; i++)
            getModelAt(i).setExtent(extent);
    }

    /**
     * Set the "bounded" status of this RangeSlider. If a RangeSlider is bounded,
     * then no thumb may pass another thumb.
     * @param b true if RangeSlider should be bounded
     */
    public void setBounded(boolean b)
    {
        // Affects only later drags and scrolls. Existing values are not reordered.
        m_bounded = b;
    }

    /**
     *
     * @return true if this RangeSlider is bounded
     */
    public boolean isBounded()
    {
        return m_bounded;
    }

    /**
     * Returns the value the current thumb had before the last drag update.
     * @return the previous value
     */
    public int getValueBeforeStateChange()
    {
        return m_valueBeforeStateChange;
    }

    void setValueBeforeStateChange(int v)
    {
        // Set on every drag event before the new value is applied.
        m_valueBeforeStateChange = v;
    }

    public void setResultValue(float result) {
        // An out-of-range result is ignored but still repaints. The range start is reset to 0, not
        // to the minimum.
        if (result>=getMinimum() && result <=getMaximum()) {
            m_result=result;
            m_resultStart=0.f;
        }
        repaint();
    }

    public void setResultValues(float start, float end) {
        // Accepted only for RANGE_RESULT_SLIDER and only when both ends lie within min to max.
        // start after end is not rejected and is drawn as the 1% bar.
        if (m_type==RANGE_RESULT_SLIDER && start >=getMinimum() && start <= getMaximum() && end>=getMinimum() && end <=getMaximum()) {
            m_resultStart=start;
            m_result=end;
        }
        repaint();
    }

}
