package de.galrivio.sopas.devices.inspectori20.frontend.components;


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
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * This is a specialized slider that supports multiple range values on a single slider.
 * <p>
 *
 * The <code>RangeSlider</code> model is an array of {@link BoundedRangeModel} objects,
 * each representing one 'thumb' on the slider.
 * <p>
 *
 * The minimum, maximum and extent properties apply to all of the values.
 * <p>
 *
 * When the slider is 'bounded' (see {@link #isBounded}), a dragged thumb cannot pass
 * its neighbours.
 * <p>
 *
 * Calling the <code>setValue</code> method on this object applies the value to the current
 * 'index'. This applies by default to index 0, or the first on the slider.
 * <p>
 *
 * Property change listeners will be notified of changes to the model. You will need
 * to add listeners to each model separately if you wish to handle each change individually.
 */
public class RangeSlider extends JSlider 
{ 
	private static final long serialVersionUID = 1L;
	/**
	 * Array of BoundedRangeModels - each element represents one 'thumb'
	 */
	private BoundedRangeModel[] m_sliderModels;
	/**
	 * Slider UI which paints and handles several thumbs.
	 */
	private class RangeSliderUI extends BasicSliderUI
	{
		/** Bounds of each thumb */
		private Rectangle[] m_thumbRects = null;
		private int m_thumbCount;
		/**
		 * The current thumb index
		 */
		private transient int m_currentIndex = 0;
		/**
		 * Indicates whether the thumb is being dragged or not
		 */
		private transient boolean m_isDragging;
		/** The range of indices which have been clicked on */
		private transient int [] m_minmaxIndices = new int[2];
		/** Slider reference */
		RangeSlider m_slider;
		/**
		 * Constructs a <code>RangeSliderUI</code>.
		 *
		 * @param js  the slider
		 */
		public RangeSliderUI(RangeSlider js)
		{
			super(js);
			m_slider = js;
		}
		/**
		 * 
		 * @return trackBuffer value
		 */
		int getTrackBuffer()
		{
			return trackBuffer;
		}
		/**
		 * Sets the number of thumbs to be managed.
		 * @param count
		 */
		public void setThumbCount(int count)
		{
			m_thumbCount = count;
		}
		/**
		 * Get the index of the current thumb.
		 * @return int index of the current thumb
		 */
		protected int getCurrentIndex()
		{
			return m_currentIndex;
		}
		/**
		 * Installs the UI for a component.  This can be used
		 * for adding ui specific state to the jComponent abstraction.
		 *
		 * @param c the component where this ui delegate is being installed
		 * @see javax.swing.plaf.ComponentUI#installUI
		 */
		public void installUI(JComponent c)
		{
			// The thumb rectangles must exist before super.installUI runs, because that call
			// registers listeners and lays out geometry through the overrides below, which index
			// m_thumbRects up to m_thumbCount. With a count of 0 the array is empty and thumbRect
			// keeps the superclass rectangle.
			m_thumbRects = new Rectangle[m_thumbCount];
			for (int i = 0; i < m_thumbCount; i++)
				m_thumbRects[i] = new Rectangle();
			m_currentIndex = 0;
			if(m_thumbCount > 0)
				thumbRect = m_thumbRects[m_currentIndex];	
			super.installUI(c); 
		}
		/**
		 * Uninstalls the UI for a component.  This should undo the state set up in
		 * <code>installUI</code> is all cases.
		 *
		 * @param c the component where te delegate is being uninstalled
		 * @see javax.swing.plaf.ComponentUI#uninstallUI
		 */
		public void uninstallUI(JComponent c)
		{
			super.uninstallUI(c);
			for (int i = 0; i < m_thumbCount; i++)
				m_thumbRects[i] = null;
			m_thumbRects = null;
		}
		/**
		 * {@inheritDoc}
		 */
		protected void installListeners(JSlider sld)
		{
			sld.addMouseListener(trackListener);
			sld.addMouseMotionListener(trackListener);
			sld.addFocusListener(focusListener);
			sld.addComponentListener(componentListener);
			sld.addPropertyChangeListener(propertyChangeListener);
			// Inside this inner class, changeListener is the UI's inherited field, which takes
			// precedence over the enclosing slider's field of the same name. It is a different
			// listener from the one the slider adds to each model in setNumberOfThumbs.
			for (int i = 0; i < m_thumbCount; i++)
				((RangeSlider) sld).getModelAt(i).addChangeListener(changeListener);
		}
		/**
		 * {@inheritDoc}
		 */
		protected void uninstallListeners(JSlider sld)
		{
			sld.removeMouseListener(trackListener);
			sld.removeMouseMotionListener(trackListener);
			sld.removeFocusListener(focusListener);
			sld.removeComponentListener(componentListener);
			sld.removePropertyChangeListener(propertyChangeListener);
			for (int i = 0; i < m_thumbCount; i++) {
				BoundedRangeModel l_model = ((RangeSlider)sld).getModelAt(i);
				// When the slider switches to fewer thumbs, the old UI still has the old count
				// while the models array is already the new, shorter one. getModelAt then returns
				// null for the surplus indices.
				if(l_model != null) l_model.removeChangeListener(changeListener);
			}
		}
		/**
		 * Compute dimensions for the thumb
		 * @see javax.swing.plaf.basic.BasicSliderUI#calculateThumbSize()
		 */
		protected void calculateThumbSize()
		{
			Dimension l_size = getThumbSize();
			for (int i = 0; i < m_thumbCount; i++)
				m_thumbRects[i].setSize(l_size.width, l_size.height);
			thumbRect.setSize(l_size.width, l_size.height);
		}
		/**
		 * Recalculates the location of every thumb, snapping values to ticks if required.
		 * @see javax.swing.plaf.basic.BasicSliderUI#calculateThumbLocation()
		 */
		protected void calculateThumbLocation()
		{
			// Minor spacing is preferred over major. With no positive spacing, snapping is
			// skipped.
			RangeSlider l_slider = (RangeSlider) slider;
			// Choose the most appropriate tick spacing value.
			int l_majorTickSpacing = l_slider.getMajorTickSpacing();
			int l_minorTickSpacing = l_slider.getMinorTickSpacing();
			int l_tickSpacing = 0;
			if (l_minorTickSpacing > 0)
				l_tickSpacing = l_minorTickSpacing;
			else if (l_majorTickSpacing > 0)
				l_tickSpacing = l_majorTickSpacing;
			for (int i = 0; i < m_thumbCount; i++) {
				// Force thumb to be on graduation.
				if (l_slider.getSnapToTicks()) {
					int l_sliderValue = l_slider.getValueAt(i);
					int l_snappedValue = l_sliderValue;
					if (l_tickSpacing != 0) {
						// If it's not on a tick, round to the nearest tick
						if ((l_sliderValue - l_slider.getMinimum()) % l_tickSpacing != 0) {
							// Example: min 0, spacing 10, value 37 gives 3.7, rounds to tick 4 and
							// snaps to 40.
							float l_temp = (float) (l_sliderValue - l_slider.getMinimum()) / l_tickSpacing;
							int l_whichTick = Math.round(l_temp);
							l_snappedValue = l_slider.getMinimum() + (l_whichTick * l_tickSpacing);
						}
						if (l_snappedValue != l_sliderValue) {
							// Only changed values are written back, so a value already on a tick
							// fires no model change.
							l_slider.setValueAt(i, l_snappedValue);
						}
					}
				}
				if (l_slider.getOrientation() == JSlider.HORIZONTAL) {
					int l_valuePosition = xPositionForValue(l_slider.getValueAt(i));
					// The thumb is centred on its value's pixel position.
					m_thumbRects[i].x = l_valuePosition - (m_thumbRects[i].width / 2);
					m_thumbRects[i].y = trackRect.y;
				} else {
					int l_valuePosition = yPositionForValue(l_slider.getValueAt(i));
					m_thumbRects[i].x = trackRect.x;
					m_thumbRects[i].y = l_valuePosition - (m_thumbRects[i].height / 2);
				}
			}
		}
		/**
		 * Paint the thumbs
		 * @see javax.swing.plaf.basic.BasicSliderUI#paint(java.awt.Graphics, javax.swing.JComponent)
		 */
		public void paint(Graphics g, JComponent c)
		{
			// Geometry is recomputed on every paint because each thumb's position depends on its
			// own model.
			recalculateIfInsetsChanged();
			recalculateIfOrientationChanged();
			calculateGeometry();	
			Rectangle l_clip = g.getClipBounds();
			if (slider.getPaintTrack() && l_clip.intersects(trackRect))
			{
				paintTrack (g);
			}
			if (slider.getPaintTicks() && l_clip.intersects(tickRect))
			{
				paintTicks (g);
			}
			if (slider.getPaintLabels() && l_clip.intersects(labelRect)) {
				paintLabels(g);
			}
			if (slider.hasFocus() && l_clip.intersects(focusRect))
			{
				paintFocus (g);
			}
			// Paint non-selected thumbs first so they
			// are in background and the current selection is in front
			for (int i = 0; i < m_thumbCount; i++) {
				// Only use clipped thumbs
				if (i != m_currentIndex && l_clip.intersects(m_thumbRects[i])) {
					// paintThumb draws at thumbRect, so thumbRect is pointed at each thumb in
					// turn.
					thumbRect = m_thumbRects[i]; 
					paintThumb(g);
				}
			}
			// Paint current thumb in front of the others
			if (l_clip.intersects(m_thumbRects[m_currentIndex])) {
				// The current thumb is drawn last so it sits on top of any thumb it overlaps.
				thumbRect = m_thumbRects[m_currentIndex]; 
				paintThumb(g);
			}
		}
		/**
		 * Paint a single thumb
		 * @see javax.swing.plaf.basic.BasicSliderUI#paintThumb(java.awt.Graphics)
		 */
		public void paintThumb(Graphics g)
		{
			super.paintThumb(g);
		}
		/**
		 * {@inheritDoc}
		 */
		public void update(Graphics g, JComponent c)
		{
			super.update(g, c);
		}
		/** 
		 * Paint the track appearance. The track display mode depends on the
		 * value of the slider's <code>m_type</code> field:
		 * <p>
		 * Modes are:
		 * 	RESULT_SLIDER,
		 * 	GRADIENT_SLIDER,
		 * 	EDGE_SLIDER,
		 * 	NORMAL_SLIDER,
		 * 	RANGE_RESULT_SLIDER
		 */
		public void paintTrack(Graphics g)
		{
			//Specifying normal sliders gives the original implementation
			if(m_type == NORMAL_SLIDER) {
				super.paintTrack(g);
				return;
			}
			Rectangle l_track = trackRect;
			
			if(m_type == RESULT_SLIDER) {
				// draw the part of the track which is not filled with the result 
				g.setColor(Color.DARK_GRAY);
				// The track is drawn at fixed pixel offsets; only the width of trackRect is used.
				g.fillRoundRect(5, 10, (int)l_track.getWidth(), 4, 5, 5);
				// fill part of the track which represents result
				if(m_pass)
					g.setColor(OK_COLOR);
				else
					g.setColor(NOK_COLOR);
				// This is the fraction of the track covered by the result. For min 0, max 200 and
				// result 50, it is 0.25 of the track width.
				float l_fill = (m_result - m_slider.getMinimum())/(float)(m_slider.getMaximum() - m_slider.getMinimum());
				g.fillRoundRect(5, 10, (int)Math.round(l_fill*l_track.getWidth()), 4, 5, 5);
			} 
			else if(m_type == RANGE_RESULT_SLIDER) {
				// draw the part of the track which is not filled with the result 
				g.setColor(Color.DARK_GRAY);
				g.fillRoundRect(5, 10, (int)l_track.getWidth(), 4, 5, 5);
				// fill part of the track which represents result
				if(m_pass)
					g.setColor(OK_COLOR);
				else
					g.setColor(NOK_COLOR);
				float l_start = (m_resultStart - m_slider.getMinimum())/(float)(m_slider.getMaximum() - m_slider.getMinimum());
				float l_fill = (m_result - m_slider.getMinimum())/(float)(m_slider.getMaximum() - m_slider.getMinimum()) - l_start;
				// A result span under 1% of the track is widened to 1% so it stays visible. Its
				// start moves back by half of that, but not below 0.
				if(l_fill<0.01f) { // min fill visibly
					l_start = Math.max(0, l_start-0.005f);
					l_fill = 0.01f;
					if((l_start+l_fill) > 1){ // adjust end to fit
						// If the widened span would run past the end, it is pinned to the last 1%.
						l_start = 1-l_fill;
					}
				}
				// Example: 200 px track with start 0.4 and an empty span gives start 0.395 and
				// fill 0.01, so a bar about 2 px wide near x 84.
				g.fillRoundRect(5 + (int)Math.round(l_start*l_track.getWidth()), 10, (int)Math.round(l_fill*l_track.getWidth()), 4, 5, 5);
			}
			else if(m_type == GRADIENT_SLIDER)
			{
				Graphics2D g2 = (Graphics2D) g;
				GradientPaint l_titleGradient = new GradientPaint(0, 0, Color.BLACK,
						(float)l_track.getWidth(), 0, Color.WHITE);
				g2.setPaint(l_titleGradient);
				// GRADIENT_SLIDER shades from black at the left to white at the right.
				g2.fillRoundRect(5, 8, (int)l_track.getWidth(), 9, 3, 3);
			}
			else {	
				// Any remaining type, EDGE_SLIDER, draws a grey-to-white upper half over a
				// grey-to-black lower half.
				Graphics2D g2 = (Graphics2D) g;
				GradientPaint l_upperGradient = new GradientPaint(0, 0, GREY_COLOR,
						(float)l_track.getWidth(), 0, Color.WHITE);
				g2.setPaint(l_upperGradient);
				g2.fillRect(5, 4, (int)l_track.getWidth(), 9);	
				GradientPaint l_lowerGradient = new GradientPaint(0, 0, GREY_COLOR,
						(float)l_track.getWidth(), 0, Color.BLACK);
				g2.setPaint(l_lowerGradient);
				g2.fillRect(5, 13, (int)l_track.getWidth(), 9);	
			}
		}
		/**
		 * Scrolls the value of the current object model by a block increment.
		 *
		 * @param direction an integer indicating the direction of the
		 *   scroll; positive numbers indicate to scroll in the
		 *   <em>positive</em> direction, negative numbers indicate to scroll in
		 *   the <em>negative</em> direction.  For slider thumbs which increase
		 *   to the right and bottom, positive numbers will increase
		 *   the slider value, negative numbers will decrease the value.
		 */
		public void scrollByBlock(int direction)
		{
			// Locking on the slider keeps each read, neighbour check and write from interleaving
			// with another scroll on the same slider.
			synchronized(slider) {
				int l_oldValue = ((RangeSlider)slider).getValueAt(m_currentIndex);
				// The block is a tenth of the maximum, not of the range. A maximum of 100 gives
				// steps of 10.
				int l_blockIncrement = (slider.getMaximum()/10);
				// In bounded mode a step that would pass a neighbour is dropped entirely rather
				// than shortened. Landing exactly on a neighbour's value is allowed.
				int l_delta = l_blockIncrement * ((direction > 0) ? +1 : -1);
				// This section does the bounded calculations
				if(isBounded()) {
					// We test to see if the value is greater than the next one up
					if(((RangeSlider)slider).getNumberOfThumbs() > m_currentIndex+1 && 
							l_oldValue + l_delta > ((RangeSlider)slider).getValueAt(m_currentIndex+1))
						return; // Can't set the value if it's too high
					else if(m_currentIndex != 0)
						if(l_oldValue + l_delta < ((RangeSlider)slider).getValueAt(m_currentIndex-1))
							return; // Can't set the value if it's too low
				}
				((RangeSlider)slider).setValueAt(m_currentIndex, l_oldValue + l_delta);
			}
		}
		/**
		 * {@inheritDoc}
		 */
		public void scrollByUnit(int direction)
		{
			synchronized(slider) {
				int l_oldValue = ((RangeSlider)slider).getValueAt(m_currentIndex);
				// Unit steps move by exactly 1 and follow the same neighbour rule as block steps.
				int l_delta = 1 * ((direction > 0) ? +1 : -1);
				if(isBounded()) {
					if(((RangeSlider)slider).getNumberOfThumbs() > m_currentIndex+1 && 
							l_oldValue + l_delta > ((RangeSlider)slider).getValueAt(m_currentIndex+1))
						return; // Can't set the value if it's too high
					else if(m_currentIndex != 0)
						if(l_oldValue + l_delta < ((RangeSlider)slider).getValueAt(m_currentIndex-1))
							return; // Can't set the value if it's too low
				}
				((RangeSlider)slider).setValueAt(m_currentIndex, l_oldValue + l_delta);
			}
		}
		/**
		 * {@inheritDoc}
		 */
		protected javax.swing.plaf.basic.BasicSliderUI.TrackListener createTrackListener(JSlider sld)
		{		
			// The superclass stores this as trackListener, which installListeners above registers
			// for mouse and motion events.
			return new MultiTrackListener();
		}
		/**
		 * Listener to handle mouse movements in the slider track.
		 */
		class MultiTrackListener extends TrackListener
		{
			// Track limits for the dragged thumb
			int m_trackTop, m_trackBottom, m_trackLeft, m_trackRight;
			// Represents where button was pressed
			private transient int [] m_firstXY = new int[2];
			MultiTrackListener()
			{
				super();
			}	
			/**
			 * {@inheritDoc}
			 * A press on a thumb starts dragging it; in bounded mode the range of thumbs
			 * under the press point is remembered. A press on the track scrolls the
			 * closest thumb towards the click.
			 */
			public void mousePressed(MouseEvent e)
			{
				// Only the neighbours of the last thumb hit reach setThumbBounds. When nothing is
				// hit, findClosest overwrites this array.
				int[] l_neighbours = new int[2];
				boolean l_bounded = ((RangeSlider) slider).isBounded();
				if (!slider.isEnabled())
				{
					return;
				}
				currentMouseX = e.getX();
				currentMouseY = e.getY();
				// Remember where the mouse was pressed as a reference
				m_firstXY[0] = currentMouseX;
				m_firstXY[1] = currentMouseY;
				slider.requestFocus();
				// Reset selected bounds
				m_minmaxIndices[0] = -1;
				m_minmaxIndices[1] = -1;
				/** First allow for Thumb selection */
				for (int i = 0; i < m_thumbCount; i++) {
					// Check mouse is inside a thumb
					if (m_thumbRects[i].contains(currentMouseX, currentMouseY))
					{
						// The first thumb hit becomes the current one
						if (m_minmaxIndices[0] == -1) {
							// In bounded mode the first hit stays current here. In unbounded mode
							// the else branch below makes the last hit current.
							m_minmaxIndices[0] = i;
							m_currentIndex = i;
						}
						// Otherwise, the highest is set.
						if (m_minmaxIndices[1] < i) {
							// With stacked thumbs under the press, [0] and [1] hold the lowest and
							// highest hit index. In bounded mode mouseDragged picks one of them by
							// drag direction, so thumbs sharing a value can be pulled apart
							// without crossing.
							m_minmaxIndices[1] = i;
						}
						// Calculate offset from the thumb's origin
						switch (slider.getOrientation()) {
						case JSlider.HORIZONTAL:
							offset = currentMouseX - m_thumbRects[i].x;
							break;
						case JSlider.VERTICAL:
							offset = currentMouseY - m_thumbRects[i].y;
							break;
						}
						m_isDragging = true;
						// The offset and thumbRect end up belonging to the last thumb hit.
						thumbRect = m_thumbRects[i];
						// This bit sets the legal neighbour boundaries
						if(l_bounded) {
							l_neighbours[0] = ((i-1) < 0) ? -1 : i-1;
							l_neighbours[1] = ((i+1) >= m_thumbCount) ? -1 : i+1;
						} else {
							// Don't do bounce, just move on current focus
							if (m_currentIndex != i) {
								((RangeSlider)slider).setValueIsAdjustingAt(m_currentIndex, false);
							}
							m_currentIndex = i;
							((RangeSlider)slider).setValueIsAdjustingAt(i, true);
							l_neighbours[0] = -1;
							l_neighbours[1] = -1;
						}
						setThumbBounds(l_neighbours);
					}
				}
				if(m_minmaxIndices[0] > -1) return; // Thumb selected, leave
				// No thumb hit: use the thumb closest to the press
				m_currentIndex = findClosest(currentMouseX, currentMouseY, l_neighbours, -1);
				// The track press moves the closest thumb, so it becomes current and its rectangle
				// becomes the one the direction is measured against.
				thumbRect = m_thumbRects[m_currentIndex];
				m_isDragging = false;
				((RangeSlider)slider).setValueIsAdjustingAt(m_currentIndex, true);
				// Outside thumb, calculate the scroll direction
				Dimension l_sbSize = slider.getSize();
				int l_direction = +1;
				switch (slider.getOrientation()) {
				case JSlider.HORIZONTAL:
					// A thumb rectangle is empty before layout; the component centre then decides
					// the direction.
					if (thumbRect.isEmpty()) {
						int l_scrollbarCenter = l_sbSize.width / 2;
						if (!drawInverted())
							l_direction = currentMouseX < l_scrollbarCenter ? -1 : +1;
						else
							l_direction = currentMouseX < l_scrollbarCenter ? +1 : -1;
						
					} else {
						int l_thumbX = thumbRect.x;
						if (!drawInverted())
							l_direction = currentMouseX < l_thumbX ? -1 : +1;
						else
							l_direction = currentMouseX < l_thumbX ? +1 : -1;
					}
					break;
				case JSlider.VERTICAL:
					if (thumbRect.isEmpty()) {
						int l_scrollbarCenter = l_sbSize.height / 2;
						// Y grows downward while values grow upward, so a press above the thumb
						// increases the value unless the slider is drawn inverted.
						if (!drawInverted())
							l_direction = currentMouseY < l_scrollbarCenter ? +1 : -1;
						else
							l_direction = currentMouseY < l_scrollbarCenter ? -1 : +1;
					}
					else {
						int l_thumbY = thumbRect.y;
						if (!drawInverted())
							l_direction = currentMouseY < l_thumbY ? +1 : -1;
						else
							l_direction = currentMouseY < l_thumbY ? -1 : +1;
					}
					break;
				}
				// This makes one immediate block step. The timer started below repeats block steps
				// while the button stays down.
				scrollDueToClickInTrack(l_direction);
				Rectangle r = thumbRect;
			    if (!r.contains(currentMouseX, currentMouseY) && shouldScroll(l_direction))
				{
					scrollTimer.stop();
					scrollListener.setDirection(l_direction);
					scrollTimer.start();
				}
			}
			/**
			 * Revised so that when a thumb is selected, neighbours are calculated
			 * and only the space between them allowed.
			 * @param neighbours
			 */
			private void setThumbBounds(int[] neighbours) {
				// All thumbs share one size, so the dragged thumb's half size also gives each
				// neighbour's centre.
				int l_halfThumbWidth = thumbRect.width / 2;
				int l_halfThumbHeight = thumbRect.height / 2;
				// Set top/bottom and left/right of a thumb
				switch (slider.getOrientation()) {
				case JSlider.HORIZONTAL:
					// The limits are the neighbour centres, so a thumb can reach a neighbour's
					// value but not pass it. For example, a left neighbour at x 100 and 10 wide
					// gives a limit of 105.
					m_trackLeft = (neighbours[0] == -1) ? trackRect.x : m_thumbRects[neighbours[0]].x + l_halfThumbWidth;
					m_trackRight = (neighbours[1] == -1) ? trackRect.x + trackRect.width - 1 : m_thumbRects[neighbours[1]].x + l_halfThumbWidth;
					break;
				case JSlider.VERTICAL:
					// Vertically, the higher index neighbour sits above, so neighbours[1] sets the
					// top limit and neighbours[0] the bottom.
					m_trackTop = (neighbours[1] == -1) ? trackRect.y : m_thumbRects[neighbours[1]].y + l_halfThumbHeight;
					m_trackBottom = (neighbours[0] == -1) ? trackRect.y + trackRect.height - 1 : m_thumbRects[neighbours[0]].y + l_halfThumbHeight;
					break;
				}
			}
			/**
			 * Finds the two thumbs neighbouring the given point and returns the index of the closest one.
			 * Where a neighbour does not exist, -1 is stored in <code>neighbours</code>;
			 * if neither exists, 0 is returned.
			 * @param x mouse point
			 * @param y mouse point
			 * @param neighbours
			 * @param excluded index of a thumb to ignore
			 */
			private int findClosest(int x, int y, int[] neighbours, int excluded) {
				// Horizontally, neighbours[0] is the nearest thumb whose right edge is at or left
				// of x, and neighbours[1] is the nearest whose left edge is at or right of x. A
				// thumb containing the point qualifies for neither. The excluded index -1 excludes
				// nothing.
				int l_or = slider.getOrientation();
				int l_rightmin = Integer.MAX_VALUE;
				// -Integer.MAX_VALUE is used rather than MIN_VALUE so that Math.abs below stays
				// positive. A missing side then keeps the largest distance, and the other side
				// wins the comparison.
				int l_leftmin = -Integer.MAX_VALUE;
				int l_dx = 0;
				int l_dxw = 0;
				int l_dy = 0;
				int l_dyh = 0;
				neighbours[0] = -1;
				neighbours[1] = -1;
				for (int i = 0; i < m_thumbCount; i++) {
					if (i != excluded) {
						switch (l_or) {
						case JSlider.HORIZONTAL:
							l_dx = m_thumbRects[i].x - x;
							l_dxw = (m_thumbRects[i].x + m_thumbRects[i].width) - x;
							
							// Get the closest negative number, close to 0
							if(l_dxw <= 0 && l_dxw >= l_leftmin) {
								l_leftmin = l_dxw;
								neighbours[0] = i;
							}
							// Get the closest positive number, close to 0
							if(l_dx >= 0 && l_dx < l_rightmin) {
								l_rightmin = l_dx;
								neighbours[1] = i;
							}
							break;
						case JSlider.VERTICAL:
							l_dy = m_thumbRects[i].y - y;
							l_dyh = (m_thumbRects[i].y + m_thumbRects[i].height) - y;
							
							// Get the closest negative number, close to 0
							if(l_dyh <= 0 && l_dyh > l_leftmin) {
								l_leftmin = l_dyh;
								neighbours[0] = i;
							}
							// Get the closest positive number, close to 0
							if(l_dy >= 0 && l_dy <= l_rightmin) {
								l_rightmin = l_dy;
								neighbours[1] = i;
							}
							break;
						}
					}
				}
				// Figure out whether neighbours[0] or neighbours[1] is the closest - either below or above
				int l_closest = (Math.abs(l_leftmin) <= Math.abs(l_rightmin)) ? neighbours[0] : neighbours[1];
				// On equal distances the lower slot, neighbours[0], wins. If neither side exists,
				// both distances are MAX_VALUE, neighbours[0] is -1, and thumb 0 is used.
				return (l_closest == -1) ? 0 : l_closest;
			}
			/**
			 * {@inheritDoc}
			 * Once the mouse has been pressed over a thumb, the 'range' it has is limited,
			 * so that it cannot surpass those of its neighbours (see {@link #setThumbBounds}).
			 * Calls <code>setValueBeforeStateChange</code> to store the thumb value before
			 * it is changed.
			 */
			public void mouseDragged(java.awt.event.MouseEvent e)
			{
				((RangeSlider)slider).setValueBeforeStateChange(((RangeSlider)slider).getValueAt(m_currentIndex));
				// The value recorded above is taken on every drag event, so it holds the value
				// before this step, not before the whole drag. It is also taken when the slider is
				// disabled.
				int l_thumbMiddle = 0;
				boolean l_bounded = ((RangeSlider)slider).isBounded();
				if (!slider.isEnabled())
				{
					return;
				}
				currentMouseX = e.getX();
				currentMouseY = e.getY();
				if (!m_isDragging)
				{
					return;
				}
				switch (slider.getOrientation())
				{
				case JSlider.HORIZONTAL:
					int l_halfThumbWidth = thumbRect.width / 2;
					int l_thumbLeft = e.getX() - offset;
					// Pick the lowest or highest selected thumb depending on the drag direction
					if(l_bounded) {
						int[] l_neighbours = new int[2];
						int l_idx = -1;
						// Dragging left, or not at all, moves the lowest pressed index; dragging
						// right moves the highest. Collapsing both entries fixes that choice for
						// the rest of the drag.
						if((e.getX() - m_firstXY[0]) <= 0)
							l_idx = m_minmaxIndices[0];
						else
							l_idx = m_minmaxIndices[1];
						m_minmaxIndices[0] = m_minmaxIndices[1] = l_idx;
						// -1 means the press hit no thumb, and the drag then changes nothing.
						if(l_idx == -1) break; // Leave immediately if -1
						l_neighbours[0] = ((l_idx-1) < 0) ? -1 : l_idx-1;
						l_neighbours[1] = ((l_idx+1) >= m_thumbCount) ? -1 : l_idx+1;
						// Setup bounds
						thumbRect = m_thumbRects[l_idx];
						m_currentIndex = l_idx;
						((RangeSlider)slider).setValueIsAdjustingAt(l_idx, true);
						setThumbBounds(l_neighbours);
					}
					// The thumb's centre is held between m_trackLeft and m_trackRight, and the
					// value is read from that centre.
					l_thumbLeft = Math.max(l_thumbLeft, m_trackLeft - l_halfThumbWidth);
					l_thumbLeft = Math.min(l_thumbLeft, m_trackRight - l_halfThumbWidth);
					// thumbRect is the element of m_thumbRects, so this moves the stored thumb
					// itself.
					setThumbLocation(l_thumbLeft, thumbRect.y);
					l_thumbMiddle = l_thumbLeft + l_halfThumbWidth;
					((RangeSlider)slider).setValueAt(m_currentIndex, valueForXPosition(l_thumbMiddle));
					break;
				case JSlider.VERTICAL:
					int l_halfThumbHeight = thumbRect.height / 2;
					int l_thumbTop = e.getY() - offset;
					// Pick the lowest or highest selected thumb depending on the drag direction
					if(l_bounded) {
						int[] l_neighbours = new int[2];
						int l_idx = -1;
						// Moving down lowers the value, so it selects the lowest pressed index.
						if((e.getY() - m_firstXY[1]) > 0)
							l_idx = m_minmaxIndices[0];
						else
							l_idx = m_minmaxIndices[1];
						m_minmaxIndices[0] = m_minmaxIndices[1] = l_idx;
						if(l_idx == -1) break; // Leave immediately if -1
						l_neighbours[0] = ((l_idx-1) < 0) ? -1 : l_idx-1;
						l_neighbours[1] = ((l_idx+1) >= m_thumbCount) ? -1 : l_idx+1;
						// Reset bounds
						thumbRect = m_thumbRects[l_idx];
						m_currentIndex = l_idx;
						((RangeSlider)slider).setValueIsAdjustingAt(l_idx, true);
						setThumbBounds(l_neighbours);
					}
					l_thumbTop = Math.max(l_thumbTop, m_trackTop - l_halfThumbHeight);
					l_thumbTop = Math.min(l_thumbTop, m_trackBottom - l_halfThumbHeight);
					setThumbLocation(thumbRect.x, l_thumbTop);
					l_thumbMiddle = l_thumbTop + l_halfThumbHeight;
					((RangeSlider)slider).setValueAt(m_currentIndex, valueForYPosition(l_thumbMiddle));
					break;
				default:
					return;
				}
			}
			/**
			 * {@inheritDoc}
			 */
			public void mouseReleased(MouseEvent e)
			{
				if (!slider.isEnabled())
				{
					return;
				}
				// The drag offset belongs to one press and is cleared so the next track click
				// starts from zero.
				offset = 0;
				scrollTimer.stop();
				if (slider.getSnapToTicks())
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
	/**
	 * Whether a thumb is limited by its neighbours
	 */
	private boolean m_bounded = false;
	/**
	 * Holds the color of the current thumb
	 */
	private Color m_currentThumbColor = Color.red;
	/**
	 * Indicates the value of the model before a change (to avoid
	 * accessing it using the ChangeListener.stateChanged(ChangeEvent) method
	 */
	private transient int m_valueBeforeStateChange;
	private static final Color OK_COLOR = new Color(0,200,0),
							   NOK_COLOR = new Color(200,0,0),
							   GREY_COLOR = new Color(127,127,127);
	/** Track display types */
	public static final int RESULT_SLIDER = 0,
							GRADIENT_SLIDER = 1,
							EDGE_SLIDER = 2,
							NORMAL_SLIDER = 3,
							RANGE_RESULT_SLIDER = 4;
	/** Result end and start values shown on the track */
	private float m_result,
				  m_resultStart;
	public int m_orientation;
	/** Track display type */
	public int m_type;
	/** Pass/fail state of the result */
	private boolean m_pass;
	/**
	 * Creates a slider with the specified orientation and the specified minimum, maximum, and initial values on all thumbs ALTOGETHER
	 * @param orientation
	 * @param min
	 * @param max
	 * @param values
	 */
	public RangeSlider(int orientation, int min, int max, int[] values)
	{
		checkOrientation(orientation);
		// The protected JSlider field is assigned directly.
		this.orientation = orientation;
		setNumberOfThumbs(min, max, values);
		m_result = 0;
		m_resultStart = 0;
		m_type = RESULT_SLIDER;
	}
	/**
	 * Creates a slider with the specified orientation and the specified minimum, 
	 * maximum, and number of values on the slider
	 *
	 * @param orientation  the orientation of the slider to create
	 * @param min          an int giving the slider minimum
	 * @param max          an int giving the slider maximum
	 * @param numOfValues  an int giving the number of thumbs/values in the range slider
	 */
	public RangeSlider(int orientation, int min, int max, int numOfValues)
	{
		checkOrientation(orientation);
		this.orientation = orientation;
		setNumberOfThumbs(min, max, numOfValues);
		m_result = 0;
		m_resultStart = 0;
		m_type = RESULT_SLIDER;
	}
	/**
	 * Creates a slider with the default minimum of 0, maximum of 100
	 * and initial value of 50.
	 * The orientation defaults to horizontal.
	 */
	public RangeSlider()
	{
		this(JSlider.HORIZONTAL, 0, 100, null);
	}
	/**
	 * Creates a slider using the specified orientation with the
	 * default minimum of 0, maximum of 100 and initial value of 50.
	 *
	 * @param orientation the orientation for this slider
	 */
	public RangeSlider(int orientation)
	{
		this(orientation, 0, 100, null);
	}
	/**
	 * Creates a slider using the specified min and max with the
	 * default initial value of 50.
	 * The orientation defaults to horizontal.
	 *
	 * @param min  the minimum value of the slider
	 * @param max  the maximum value of the slider
	 */
	public RangeSlider(int min, int max)
	{
		this(JSlider.HORIZONTAL, min, max, null);
	}
	/**
	 * Sets the color of the current thumb.
	 * @param c
	 */
	public void setCurrentThumbColor(Color c)
	{
		m_currentThumbColor = c;
	}
	/**
	 * 
	 * @return the color of the current thumb
	 */
	public Color getCurrentThumbColor()
	{
		return m_currentThumbColor;
	}
	/**
	 * 
	 * @return the track buffer of the UI
	 */
	public int getTrackBuffer()
	{
		// Exposes the inset between the component edge and the track's value range, taken from the
		// installed UI.
		return ((RangeSliderUI)ui).getTrackBuffer();
	}
	/**
	 * Checks that the orientation is horizontal or vertical.
	 * @param or
	 */
	private void checkOrientation(int or)
	{
		switch (or)
		{
		case JSlider.VERTICAL:
		case JSlider.HORIZONTAL:
			break;
		default:
			throw new IllegalArgumentException("Orientation must be one of: VERTICAL, HORIZONTAL");
		}
	}
	/**
	 * Must create a new UI to manage multiple thumbs
	 * @see javax.swing.JComponent#updateUI()
	 */
	public void updateUI()
	{
		updateLabelUIs();
		RangeSliderUI l_ui = new RangeSliderUI(this);
		// m_sliderModels is still null when the JSlider constructor calls updateUI, because this
		// class's fields are set only after that constructor returns. The UI then manages no
		// thumbs until setNumberOfThumbs builds the models and calls updateUI again.
		if (m_sliderModels != null) {
			l_ui.setThumbCount(m_sliderModels.length);
		}
		// setUI installs the new delegate, so the thumb count must be set before this call;
		// installUI sizes its rectangle array from it.
		setUI(l_ui);
	}
	/**
	 * Returns the number of thumbs/values
	 * @return
	 */
	public int getNumberOfThumbs()
	{
		return m_sliderModels.length;
	}
	/**
	 * Sets up default values for the model
	 * @param min
	 * @param max
	 */
	private void setNumberOfThumbs(int min, int max, int num, boolean useEndPoints)
	{
		int[] l_values = createDefaultValues(min, max, num, useEndPoints);
		setNumberOfThumbs(min, max, l_values);
	}
	/**
	 * Sets up default values for the model
	 * @param min
	 * @param max
	 */
	private void setNumberOfThumbs(int min, int max, int num)
	{
		setNumberOfThumbs(min, max, num, false);
	}
	/**
	 * Sets up the model with the specified minimum, maximum and values
	 * @param min
	 * @param max
	 * @param values
	 */
	private void setNumberOfThumbs(int min, int max, int[] values)
	{
		// A null or empty array gives a single thumb at 50, kept within [min, max], because
		// DefaultBoundedRangeModel rejects a value outside its range.
		if (values == null || values.length < 1) {
			values = new int[]{ Math.max(min, Math.min(max, 50)) };
		}
		int l_num = values.length;
		m_sliderModels = new BoundedRangeModel[l_num];
		for (int i = 0; i < l_num; i++) {
			m_sliderModels[i] = new DefaultBoundedRangeModel(values[i], 0, min, max);
			m_sliderModels[i].addChangeListener(changeListener);
		}
		// The UI is rebuilt so its thumb count and rectangles match the new models.
		updateUI();
	}
	/**
	 * Generic method for changing the number of values on this slider
	 * Used to set up the {@link RangeSlider#m_sliderModels}
	 * @param num the number of thumbs
	 */
	public void setNumberOfThumbs(int num)
	{
		setNumberOfThumbs(num, false);
	}
	/**
	 * Generic method for changing the number of values on this slider
	 * Used to set up the {@link RangeSlider#m_sliderModels}
	 * @param num the number of thumbs
	 * @param useEndPoints whether the first and last thumbs are placed at minimum and maximum
	 */
	public void setNumberOfThumbs(int num, boolean useEndPoints)
	{
		// The models are rebuilt only when the count changes, so an equal count keeps the current
		// values even if useEndPoints differs.
		if(getNumberOfThumbs() != num)
			setNumberOfThumbs(getMinimum(), getMaximum(), num, useEndPoints);
	}
	/**
	 * Sets the number of values, using the given values as defaults.
	 * @param values int array. Each int contains an associated value.
	 * The number of values in the array denote the number of thumbs on the range slider
	 */
	public void setNumberOfThumbs(int[] values)
	{
		setNumberOfThumbs(getMinimum(), getMaximum(), values);
	}
	/**
	 * Sets the track display type; unknown types are ignored.
	 * @param type
	 */
	public void setType(int type)
	{
		// Unknown types are ignored, and no repaint is triggered here.
		if((type == RESULT_SLIDER) || 
		   (type == GRADIENT_SLIDER) || 
		   (type == EDGE_SLIDER) ||
		   (type == NORMAL_SLIDER) ||
		   (type == RANGE_RESULT_SLIDER))
		    m_type = type;
	}
	/**
	 * Set pass/fail state and repaints
	 * @param pass
	 */
	public void setPassState(boolean pass)
	{
		m_pass = pass;
		repaint();
	}
	/**
	 * Sets the initial default values. Values are equally distributed.
	 * @param min
	 * @param max
	 * @param numOfValues
	 * @return
	 */
	private int[] createDefaultValues(int min, int max, int numOfValues, boolean useEndPoints)
	{
		// Without end points the values are spread strictly inside the range: step = range / (n +
		// 1). 0..100 with 3 gives 25, 50, 75. Integer division leaves the remainder at the top:
		// 0..100 with 6 gives step 14 and values 14 to 84.
		int[] l_values = new int[numOfValues];
		int l_range = max - min;
		if(!useEndPoints) {
			int l_step = l_range/(numOfValues+1);
			for (int i = 0; i < numOfValues; i++)
			{
				l_values[i] = min + ((i+1) * l_step);
			}
			return l_values;
		}
		// Zero thumbs gives an empty array, which setNumberOfThumbs then replaces with one thumb
		// at 50.
		if(numOfValues < 1) return new int[0];
		// The ends come from the current models, not from the min and max arguments. They match
		// when called through setNumberOfThumbs(int, boolean).
		l_values[0] = getMinimum();
		l_values[numOfValues-1] = getMaximum();
		// Example: 0..100 with 4 thumbs places 2 inner values with step 33, giving 0, 33, 66, 100.
		int[] l_def = createDefaultValues(getMinimum(), getMaximum(), Math.max(0, numOfValues-2), false);
		for(int i = 0; i < l_def.length; i++)
			l_values[i+1] = l_def[i];
		return l_values;
	}
	/**
	 * Get the index of the currently selected model (model 1 being index 0).
	 * @return the index of the current model representing the slider's value property
	 */
	public int getCurrentThumbIndex()
	{
		// Before any UI is installed, one is created so the current index, 0 on a new UI, can be
		// read.
		if(ui == null)
			updateUI();
		return ((RangeSliderUI)ui).getCurrentIndex();
	}
	/**
	 * Get the current model (the currently selected thumb's model)
	 * @return the <code>BoundedRangeModel</code> that handles the slider's progress
	 */
	public BoundedRangeModel getModel()
	{
		return getModelAt(getCurrentThumbIndex());
	}
	/**
	 * Get the model at a specific index
	 * @param index
	 * @return
	 */
	public BoundedRangeModel getModelAt(int index)
	{
		if(m_sliderModels != null && index < m_sliderModels.length)
			return m_sliderModels[index];
		return null;
	}
	/**
	 * Set the new model for the current slider (the current focus)
	 */
	public void setModel(BoundedRangeModel newModel)
	{
		setModelAt(getCurrentThumbIndex(), newModel);
	}
	/**
	 * Set the new model for a specific slider (index 0 being the first model: set the first model!)
	 */
	public void setModelAt(int index, BoundedRangeModel newModel)
	{
		BoundedRangeModel l_oldModel = getModelAt(index);
		if (l_oldModel != null) {
			l_oldModel.removeChangeListener(changeListener);
		}
		// While the models are not yet built, there is nothing to replace.
		if(m_sliderModels == null) return;
		m_sliderModels[index] = newModel;
		if (newModel != null) {
			newModel.addChangeListener(changeListener);
			if (accessibleContext != null) {
				accessibleContext.firePropertyChange(
						AccessibleContext.ACCESSIBLE_VALUE_PROPERTY,
						((l_oldModel == null) ? null
								: Integer.valueOf(l_oldModel.getValue())),
								newModel.getValue());
			}
		}
		firePropertyChange("model", l_oldModel, m_sliderModels[index]);
	}
	/**
	 * {@inheritDoc}
	 */
	public void setMinimum(int minimum)
	{
		int l_count = getNumberOfThumbs();
		// The old minimum is taken from the current thumb's model; every model is then given the
		// same new minimum.
		int l_oldMin = getModel().getMinimum();
		for (int i = 0; i < l_count; i++) {
			getModelAt(i).setMinimum(minimum);
		}
		firePropertyChange("minimum", Integer.valueOf(l_oldMin), Integer.valueOf(minimum));
	}
	/**
	 * {@inheritDoc}
	 */
	public void setMaximum(int maximum)
	{
		int l_count = getNumberOfThumbs();
		int l_oldMax = getModel().getMaximum();
		for (int i = 0; i < l_count; i++) {
			getModelAt(i).setMaximum(maximum);
		}
		firePropertyChange("maximum", Integer.valueOf(l_oldMax), Integer.valueOf(maximum));
	}
	/**
	 * {@inheritDoc}
	 */
	public int getValue()
	{
		return getValueAt(getCurrentThumbIndex()); 
	}
	/**
	 * Return the slider value at the specified index
	 */
	public int getValueAt(int index)
	{
		// An index past the last thumb reads as 0, as does any index while the models are not yet
		// built.
		return getModelAt(index) != null ? getModelAt(index).getValue() : 0; 
	}
	/**
	 * {@inheritDoc}
	 */
	public void setValue(int n)
	{	
		setValueAt(getCurrentThumbIndex(), n);
	}
	/**
	 * Sets the value of the thumb at the specified index.
	 */
	public void setValueAt(int index, int n)
	{
		BoundedRangeModel m = getModelAt(index);
		// The accessible event reports the value read back from the model, since the model may
		// clamp n to its range.
		int l_oldValue = m.getValue();
		m.setValue(n);
		if (accessibleContext != null)
		{
			accessibleContext.firePropertyChange(
					AccessibleContext.ACCESSIBLE_VALUE_PROPERTY,
					l_oldValue,
					m.getValue());
		}
	}
	/**
	 * Sets the values of the first thumbs, one per array element.
	 */
	public void setValues(int[] values)
	{
		BoundedRangeModel m = getModelAt(0);
		int l_oldValue = 0;
		// values must not be longer than the number of thumbs. Thumbs beyond its length keep their
		// values.
		for(int i = 0; i < values.length; i++) {
			m = getModelAt(i);
			l_oldValue = m.getValue();
			m.setValue(values[i]);
		}
		// Only one accessible event is fired, and it describes the last thumb written.
		if (accessibleContext != null)
		{
			accessibleContext.firePropertyChange(
					AccessibleContext.ACCESSIBLE_VALUE_PROPERTY,
					l_oldValue,
					m.getValue());
		}
	}
	/**
	 * Note that a range slider's value is adjusting if <i>any</i> of its thumbs are adjusting.
	 * {@inheritDoc}
	 */
	public boolean getValueIsAdjusting()
	{
		boolean l_result = false;
		int l_count = getNumberOfThumbs();
		for (int i = 0; i < l_count; i++) {
			// The slider counts as adjusting while any single thumb is.
			l_result = l_result || getValueIsAdjustingAt(i);
		}
		return l_result;
	}
	/**
	 * Returns whether the model at a given index is adjusting
	 * @param index
	 * @return
	 */
	public boolean getValueIsAdjustingAt(int index)
	{
		return getModelAt(index).getValueIsAdjusting();
	}
	/**
	 * Sets the <code>valueIsAdjusting</code> property for the current model
	 * {@inheritDoc}
	 */
	public void setValueIsAdjusting(boolean b)
	{
		setValueIsAdjustingAt(getCurrentThumbIndex(), b);
	}
	/**
	 * Set the value adjusting for a particular model
	 */
	public void setValueIsAdjustingAt(int index, boolean b)
	{
		BoundedRangeModel m = getModelAt(index);
		boolean l_oldValue = m.getValueIsAdjusting();
		m.setValueIsAdjusting(b);
		// BUSY is announced only when the adjusting flag actually changes.
		if ((l_oldValue != b) && (accessibleContext != null))
		{
			accessibleContext.firePropertyChange(
					AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
					((l_oldValue) ? AccessibleState.BUSY : null),
							((b) ? AccessibleState.BUSY : null));
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public void setExtent(int extent)
	{
		int l_count = getNumberOfThumbs();
		for (int i = 0; i < l_count; i++) {
			getModelAt(i).setExtent(extent);
		}
	}
	/**
	 * Sets whether each thumb is limited by its neighbours
	 * @param b
	 */
	public void setBounded(boolean b)
	{
		m_bounded = b;
	}
	/**
	 * 
	 * @return whether each thumb is limited by its neighbours
	 */
	public boolean isBounded()
	{
		return m_bounded;
	}
	/**
	 * 
	 * @return the value of the current thumb before the last drag
	 */
	public int getValueBeforeStateChange()
	{
		return m_valueBeforeStateChange;
	}
	/**
	 * 
	 * @param v
	 */
	void setValueBeforeStateChange(int v)
	{
		m_valueBeforeStateChange = v;
	}
	/**
	 * Sets the result of the measurement as marker on the slider track
	 * Result should be between min and max of the slider
	 * @param result
	 * @see #RESULT_SLIDER
	 */
	public void setResultValue(float result)
	{
		// Out-of-range results are ignored, but the track is still repainted. An accepted result
		// resets the range start to 0.
		if((result >= getMinimum()) && (result <= getMaximum())) {
			m_result = result;
			m_resultStart = 0;
		}
		repaint();
	}
	/**
	 * Sets the result start and end values
	 * @param start
	 * @param end
	 * @see #RANGE_RESULT_SLIDER
	 */
	public void setResultValues(float start, float end)
	{
		// Range results are accepted only once the type is RANGE_RESULT_SLIDER, so setType must
		// come first.
		if(m_type == RANGE_RESULT_SLIDER &&
			(start >= getMinimum()) && (start <= getMaximum()) && 
			(end >= getMinimum()) && (end <= getMaximum())) {
			m_resultStart = start;
			m_result = end;
		}
		repaint();
	}
}
