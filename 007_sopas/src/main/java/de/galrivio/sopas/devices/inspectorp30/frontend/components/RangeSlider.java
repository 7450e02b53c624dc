package de.galrivio.sopas.devices.inspectorp30.frontend.components;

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

/**
 * This class extends JSlider and contains one or more JSliders that
 * are all constrained neighbours to each other.
 * Such a constrain is that one sliders value must be smaller than all its 
 * neighbours values which are greater that it.
 * 
 */
public class RangeSlider extends JSlider {

	private static final long serialVersionUID = 1L;

	/** The BoundedRangeModels that store the different thumbs' information */
	private BoundedRangeModel[] m_sliderModels;
	
	
	/**
	 * Private class to represent the RangeSlider UI.
	 * It extends BasicSliderUI and overrides most of its methods to support
	 * the multiple slider thumbs. 
	 */
	private class RangeSliderUI extends BasicSliderUI{
		/** An array of all thumbs' rectangles */
		private Rectangle[] m_thumbRects = null;
		
		/** The number of slider thumbs */
		private int m_thumbCount;
		
		/** The currently selected thumb instance */
		private transient int m_currentIndex = 0;
		
		/** fields for movement */
		private transient boolean m_isDragging;	
		private transient int[] m_minmaxIndices = new int[2];
		
		/** reference to the sliders outer class */
		RangeSlider m_slider;
		
		/**
		 * The RangeSliderUI constructor
		 * @param js 
		 */
		public RangeSliderUI(RangeSlider js) {
			super(js);
			m_slider = js;
		}
		
		/**
		 * Exposes the base class's protected trackBuffer to the outer slider.
		 */
		int getTrackBuffer() {
            return trackBuffer;
        }
		
		/**
		 * Sets the number of thumbs in this RangeSlider
		 * 
		 * @param count the number of thumbs
		 */
		public void setThumbCount(int count) {
			this.m_thumbCount = count;
		}
		  
		/**
		 * Returns the index of the currently selected thumb
		 */
		protected int getCurrentIndex() {
			return m_currentIndex;
		}
		
		/**
		 * Installs the UI for a component.  This method is called when the
		 * UI delegate is set as the UI for the specified component.  This method is
		 * called by <code>setUI</code> and is defined to allow UI delegates
		 * to do any <code>UI</code> specific initialization.
		 * In RangeSliderUI this method creates the thumbRects array.
		 * 
		 * @param c the component where this UI delegate is being installed
		 * @see #uninstallUI
		 * @see JComponent#setUI
		 * @see JComponent#updateUI
		 * @see JComponent#getComponentGraphics
		 */
		public void installUI(JComponent c) {
			// The rectangles must exist before super.installUI, because the base install computes
			// geometry, which reaches calculateThumbSize and calculateThumbLocation, and both
			// index m_thumbRects.
			m_thumbRects = new Rectangle[m_thumbCount];
			for (int i=0; i < m_thumbCount; i++) {
				m_thumbRects[i] = new Rectangle();
			}
			m_currentIndex = 0;
			// With zero thumbs, as during JSlider's own construction before m_sliderModels exists,
			// thumbRect is left to the base class.
			if (m_thumbCount > 0) {
				thumbRect = m_thumbRects[m_currentIndex];
			}
			super.installUI(c);
		}	

		/**
		 * Uninstalls the UI for a component.  This method is called when the UI
		 * delegate is set as the UI for the specified component.  This method
		 * should undo the configuration performed in <code>installUI</code>, being
		 * careful to leave the <code>JComponent</code> instance in a clean state
		 * (no extraneous listeners, look-and-feel-specific property objects, etc.).
		 * This should include resetting the <code>LayoutManager</code> if one was
		 * installed for this UI delegate and uninstalling all UI defaults that were
		 * not installed by the user.
		 * In RangeSliderUI this method additionally releases the thumbRects array.
		 * 
		 * @param c the component from which this UI delegate is being removed;
		 *		this argument is often ignored, but might be used if the UI delegate
		 *		needs to extract the old client property objects stored in c
		 * @see #installUI
		 * @see JComponent#setUI
		 * @see JComponent#updateUI
		 */
		public void uninstallUI(JComponent c) {
			// The base uninstall runs first, while the listeners' models and the rectangles are
			// still in place.
			super.uninstallUI(c);
			for (int i=0; i < m_thumbCount; i++) {
				m_thumbRects[i] = null;
			}
			m_thumbRects = null;
		}

		/**
		 * Registers all the slider's listeners. This method is called at
		 * installUI() time.
		 * In RangeSliderUI this method registers the ChangeListener at the models
		 * of all thumbs.
		 * It also registers the TrackListener, the FocusListener, the ComponentListener
		 * and the PropertyChangeListener.
		 * 
		 * @see #uninstallListeners
		 * @see #createChangeListener
		 * @see #installUI
		 */
		protected void installListeners(JSlider sld) {
			sld.addMouseListener(trackListener);
			sld.addMouseMotionListener(trackListener);
			sld.addFocusListener(focusListener);
			sld.addComponentListener(componentListener);
			sld.addPropertyChangeListener(propertyChangeListener);
			// Every thumb model notifies the UI, so a change to any thumb, not just the current
			// one, reaches the UI's change listener.
			for (int i=0;i < m_thumbCount; i++) {
				(((RangeSlider) sld).getModelAt(i)).addChangeListener(changeListener);
			}
		}

		/**
		 * Removes all slider's listeners. This method is called at
		 * uninstallUI() time.
		 * In RangeSliderUI this method removes the ChangeListener from all models.
		 * It also removes the TrackListener, the FocusListener, the ComponentListener
		 * and the PropertyChangeListener.
		 * 
		 * @see #installListeners(JSlider)
		 * @see #uninstallUI(JComponent)
		 */
		protected void uninstallListeners(JSlider sld) {
			sld.removeMouseListener(trackListener);
			sld.removeMouseMotionListener(trackListener);
			sld.removeFocusListener(focusListener);
			sld.removeComponentListener(componentListener);
			sld.removePropertyChangeListener(propertyChangeListener);
			for (int i=0;i < m_thumbCount; i++) {
				BoundedRangeModel l_model = (((RangeSlider) sld).getModelAt(i));
				// getModelAt returns null for an index past the model array.
				if (l_model != null) {
					l_model.removeChangeListener(changeListener);
				}
			}
		}
		
		/**
		 * Calculates the size of the thumbs.
		 * Information like the thumbs orientation is derived from the context.
		 */
		protected void calculateThumbSize() {
			Dimension l_size = getThumbSize();
			for (int i=0;i < m_thumbCount; i++) {
				m_thumbRects[i].setSize(l_size.width,l_size.height);
			}
			// thumbRect may not be one of the array's rectangles, for instance when there are no
			// thumbs, so it is sized as well.
			thumbRect.setSize(l_size.width,l_size.height);		   
		}
		
		/**
		 * Calculates the thumbs location.
		 * This method takes the arbitrary number of sliders in this RangeSlider into account 
		 * and adjusts all thumb positions accordingly.
		 */
		@Override
		protected void calculateThumbLocation() {
			RangeSlider l_slider = ((RangeSlider) slider);
			int l_majorTickSpacing = l_slider.getMajorTickSpacing();
			int l_minorTickSpacing = l_slider.getMinorTickSpacing();

			// Minor spacing wins over major spacing; with neither set, snapping is skipped.
			int l_tickSpacing = 0;
			
			if (l_minorTickSpacing > 0) {
				l_tickSpacing = l_minorTickSpacing;
			}  else if (l_majorTickSpacing > 0) {
				l_tickSpacing = l_majorTickSpacing;
			}
			for (int i = 0; i < m_thumbCount; i++) {
				if (l_slider.getSnapToTicks()) {
					int l_sliderValue = l_slider.getValueAt(i);
					int l_snappedValue = l_sliderValue;
					if (l_tickSpacing != 0) {	
						// Snaps to the nearest tick counted from the minimum. Example: minimum 0
						// and spacing 10 turn value 27 into 2.7, rounded to tick 3, value 30.
						// Value 25 gives 2.5, which Math.round takes up to 30.
						if ((l_sliderValue - l_slider.getMinimum()) % l_tickSpacing != 0) {						
							float l_temp = (float)(l_sliderValue - l_slider.getMinimum()) 
									/ (float)l_tickSpacing;
							int l_whichTick = Math.round( l_temp );
							l_snappedValue = l_slider.getMinimum() + (l_whichTick * l_tickSpacing);						
						}
						if (l_snappedValue != l_sliderValue) {
							// Writes the snapped value back into the model during layout, which
							// fires that model's change listeners.
							l_slider.setValueAt(i, l_snappedValue);
						}
					}
				}
				if (l_slider.getOrientation() == JSlider.HORIZONTAL) {
					int l_valuePosition = xPositionForValue(l_slider.getValueAt(i));
					// Centres the thumb on the value position. Example: position 100 and width 11
					// give x 95.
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
		 * Paints the slider.  The selected thumb is always painted on top of the others. 
		 * 
		 * @param g the graphics context in which to paint
		 * @param c the component being painted; this argument is ignored
		 * @see #paint
		 * @see #paintMinorTickForVertSlider
		 * @see #paintMajorTickForVertSlider
		 * @see #paintMinorTickForHorizSlider
		 * @see #paintMajorTickForHorizSlider
		 * @see ComponentUI
		 */
		@Override
		public void paint(Graphics g, JComponent c) {
			recalculateIfInsetsChanged();
			recalculateIfOrientationChanged();
			calculateGeometry();
		
			Rectangle l_clip = g.getClipBounds();
			
			if ( slider.getPaintTrack() && l_clip.intersects( trackRect ) ) {		
				paintTrack (g);
			}
			
			if ( slider.getPaintTicks() && l_clip.intersects( tickRect ) ) {
				paintTicks (g);
			}
			
			if ( slider.getPaintLabels()&& l_clip.intersects( labelRect ) ) {
				paintLabels (g);
			}
			
			if ( slider.hasFocus()&& l_clip.intersects( focusRect ) ) {
				paintFocus (g);
			}
			
			// Paint all thumbs except the current one if they intersect with the clip
			for (int i = 0; i< m_thumbCount; i++ ) {
				if (i != m_currentIndex) {
					if (l_clip.intersects(m_thumbRects[i])) {
						thumbRect = m_thumbRects[i];
						paintThumb(g);
					}					
				}
			}			
			// Paint the current thumb last, only if it intersects with the clip
			if (l_clip.intersects(m_thumbRects[m_currentIndex])) {					
				thumbRect = m_thumbRects[m_currentIndex];
				paintThumb(g);
			}						
		}
		
		/**
		 * Paints the thumb.
		 * 
		 * @param g the graphics context in which to paint the thumb.
		 */
		@Override
		public void paintThumb(Graphics g) {
			super.paintThumb(g);			
		}
		

		/**
		 * This method is called instead of <code>paint</code> when 
		 * this ComponentUI
		 * is responsible for all of the graphics for the <code>component</code>.
		 * <p>
		 * <em>NOTE:</em> The caller is responsible for ensuring that the
		 * background of the <code>c</code> has not been painted prior to
		 * invoking this method. The caller can do this by invoking 
		 * <code>paintComponent</code> with a Graphics whose clip has been
		 * set to the rectangle to paint, then invoking this method, and then
		 * restoring the original Graphics. That is,
		 * the RepaintManager does the following:
		 * <pre>
		 * Graphics g = jComponent.getGraphics();
		 * ComponentUI delegate = ((JComponent)object).getUI();
		 * if (delegate.getSkipClear()) {
		 *   Rectangle damagedRegion = new Rectangle(0, 0, width, height);
		 *   jComponent.paintComponent(g.create(0, 0, width, height));
		 *   delegate.update(g.create(0, 0, width, height));
		 *   // restore g
		 * } else
		 *   delegate.update(g);
		 * </pre>
		 * Make sure to invoke the four argument create on Graphics, otherwise
		 * the clip will be unbounded.
		 *
		 * @param g the <code>Graphics</code> context in which to paint
		 * @param c the component being painted;  this argument is
		 *          often ignored, but might be used if the UI object is stateless 
		 *          and shared by multiple components
		 *
		 * @see #paint
		 * @see ComponentUI
		 */
		@Override
		public void update(Graphics g, JComponent c) {
			super.update(g, c);
		}
		

		/**
		 * Paints the track.
		 */
		@Override
		public void paintTrack(Graphics g) {
			
			// m_type is the outer slider's field; NORMAL_SLIDER keeps the platform track.
			if (m_type == NORMAL_SLIDER)
			{
				super.paintTrack(g);
				return;
			}
			
			Rectangle l_track = trackRect;
			
			if (m_type == RESULT_SLIDER)
			{	
				// draw a filled rectangle relative to the result-value
				g.setColor(Color.DARK_GRAY); 
				// Uses fixed offsets (x 5, y 10, height 4) rather than trackRect's position; the
				// background bar spans the full track width.
				g.fillRoundRect(5, 10,(int) l_track.getWidth(), 4, 5, 5);
				// m_pass starts false, so the bar is drawn in NOK_COLOR until setPassState(true).
				if (m_pass)
				{
					g.setColor(OK_COLOR);
				}
				else
				{
					g.setColor(NOK_COLOR);
				}
				// m_result is a float, so this is float division. Example: minimum 0, maximum 200
				// and result 50 give 0.25, and a 180-pixel track fills 45 pixels.
				float l_fill = ((m_result - m_slider.getMinimum()) / (m_slider.getMaximum() - m_slider.getMinimum()));
				g.fillRoundRect(5, 10, (int) Math.round(l_fill * l_track.getWidth()), 4, 5, 5);
			}
			else if (m_type == RANGE_RESULT_SLIDER)
			{	
				// draw a filled rectangle relative to the result-values start and end
				g.setColor(Color.DARK_GRAY); 
				g.fillRoundRect(5, 10,(int) l_track.getWidth(), 4, 5, 5);
				if (m_pass)
				{
					g.setColor(OK_COLOR);
				}
				else
				{
					g.setColor(NOK_COLOR);
				}
				// calculate values on [0, 1] interval
				float l_start = ((m_resultStart - m_slider.getMinimum()) / (m_slider.getMaximum() - m_slider.getMinimum()));
				// l_fill is the width fraction between start and end. An end below the start makes
				// it negative, which the widening below also catches.
				float l_fill  = ((m_result - m_slider.getMinimum()) / (m_slider.getMaximum() - m_slider.getMinimum())) - l_start;
				
				// if the range is less then 1 percent of the total scale, paint it larger
				if (l_fill < 0.01f)
				{
					// Ranges under 1% are drawn 1% wide, centred on the start where there is room.
					// Example: start 0.5 and end 0.502 give start 0.495 and width 0.01. Start
					// 0.998 first gives 0.993, then the upper check pulls it back to 0.99.
					l_start = Math.max(0.0f, l_start - 0.005f);
					l_fill  = 0.01f;
					// check upper boundary too
					if ((l_start + l_fill) > 1.0f)
					{
						l_start = 1.0f - l_fill;
					}
				}

				// draw result
				g.fillRoundRect(5 + (int) Math.round(l_start * l_track.getWidth()), 10, (int) Math.round(l_fill * l_track.getWidth()), 4, 5, 5);
			}
			else if (m_type == GRADIENT_SLIDER)
			{
				Graphics2D g2 = (Graphics2D) g;

				// The gradient runs from x 0 across the track width, while the bar starts at x 5.
				GradientPaint l_titleGradient = new GradientPaint(0, 0, Color.BLACK, 
						(float) l_track.getWidth(), 0, Color.WHITE);
				g2.setPaint(l_titleGradient);
				g2.fillRoundRect(5, 8, (int) l_track.getWidth(), 9, 3, 3);
			}
			else // EDGE_SLIDER
			{
				// Any m_type other than the four handled above lands here, including values
				// assigned directly to the public field.
				Graphics2D g2 = (Graphics2D) g;
				
				// Upper Gradient
				GradientPaint l_upperGradient = new GradientPaint(0, 0, GREY_COLOR, 
						(float) l_track.getWidth(), 0, Color.WHITE);
				g2.setPaint(l_upperGradient);
				// The two 9-pixel bands at y 4 and y 13 meet: grey-to-white above, grey-to-black
				// below.
				g2.fillRect(5, 4, (int) l_track.getWidth(), 9);
				
				// Lower Gradient
				GradientPaint l_lowerGradient = new GradientPaint(0, 0, GREY_COLOR, 
						(float) l_track.getWidth(), 0, Color.BLACK);
				g2.setPaint(l_lowerGradient);
				g2.fillRect(5, 13, (int) l_track.getWidth(), 9);
			}
		}				
		
		/**
		 * Scrolls the slider due to a click in the track.
		 * 
		 * @param direction the direction to scroll in. 1 is down & right, -1 is up & 
		 * 					left.
		 */
		public void scrollByBlock(int direction) {
			// The neighbour check and the update run under the slider's monitor, so they form one
			// step for any code that also locks the slider.
			synchronized (slider) {
				int l_oldValue = ((RangeSlider) slider).getValueAt(m_currentIndex);
				// The block step is a tenth of the maximum, not of the range. Example: maximum 100
				// gives 10, and minimum 50 with maximum 100 still gives 10.
				int l_blockIncrement = slider.getMaximum() / 10;
				
				int l_delta = l_blockIncrement * ((direction > 0) ? POSITIVE_SCROLL : NEGATIVE_SCROLL);
				
				// Bounded thumbs may not pass their neighbours
				if (RangeSlider.this.isBounded()){
					if ((((RangeSlider) slider).getNumberOfThumbs()>(m_currentIndex+1)) &&
							(l_oldValue + l_delta)>(((RangeSlider)slider).getValueAt(m_currentIndex+1))){
						return;
					}else if ((m_currentIndex != 0) && (l_oldValue + l_delta) < 
							  (((RangeSlider) slider).getValueAt(m_currentIndex-1))){
						return;
					}
				}
				((RangeSlider) slider).setValueAt(m_currentIndex, ((RangeSlider) slider).getValueAt(m_currentIndex) + l_delta);
			}
		}
		
		/**
		 * Scrolls the thumb by an unit if it isn't already a maximum. direction should be +/-1.
		 * 
		 * @param direction the direction to scroll in. 1 is down & right, -1 is up & 
		 * 					left.
		 */
		public void scrollByUnit(int direction) {
			synchronized(slider) {
				int l_oldValue = ((RangeSlider) slider).getValueAt(m_currentIndex);
				// A unit step is always one value, whatever the tick spacing or extent, and the
				// same neighbour rule applies.
				int l_delta = ((direction > 0) ? POSITIVE_SCROLL : NEGATIVE_SCROLL);
				
				// Bounded thumbs may not pass their neighbours
				if (RangeSlider.this.isBounded()){
					if ((((RangeSlider) slider).getNumberOfThumbs()>(m_currentIndex+1)) && 
							(l_oldValue + l_delta)>(((RangeSlider)slider).getValueAt(m_currentIndex+1))) {
						return;
					}else if ((m_currentIndex != 0) && 
							  (l_oldValue + l_delta) < (((RangeSlider) slider).getValueAt(m_currentIndex-1))){
						return;
						
					}
				}
				((RangeSlider) slider).setValueAt(m_currentIndex, ((RangeSlider) slider).getValueAt(m_currentIndex) + l_delta);
			}
		}
		
		/**
		 * Creates a TrackListener for the RangeSlider.
		 * 
		 * @param sld a JSlider
		 * @return  the new Tracklistener.
		 */
		@Override
		protected TrackListener createTrackListener(JSlider sld) {
			return new MultiTrackListener();
		}
		
		/**
		 * Modified TrackListener of BasicSliderUI. The upper and lower bound of the possible movement
		 * from the selected slider thumb is calculated here.
		 */
		class MultiTrackListener extends TrackListener {
			int m_trackTop;
			int m_trackBottom;
			int m_trackLeft;
			int m_trackRight;
			private transient int[] m_firstXY = new int[2];

			
			/**
			 * Called when the mouse is pressed over the slider component. 
			 * It determines the first clicked slider thumb and sets its bounds. Also the closest slider
			 * thumb to the first click is calculated. If shouldScroll(int) returns true the scrollTimer is started.
			 * 
			 * @param e a click of the mouse.
			 */
			@Override
			public void mousePressed(MouseEvent e) {
				int[] l_neighbours = new int[2];
				boolean l_bounded = ((RangeSlider) slider).isBounded();
				
				if (!slider.isEnabled()) {
					return;
				}
				
				currentMouseX = e.getX();
				currentMouseY = e.getY();
				
				m_firstXY[0] = currentMouseX;
				m_firstXY[1] = currentMouseY;

				slider.requestFocus();
				
				m_minmaxIndices[0] = -1;
				m_minmaxIndices[1] = -1;
				// Several thumbs can overlap at the press point. m_minmaxIndices keeps the lowest
				// and highest index among them, so the first drag direction can pick one.
				// thumbRect and the track bounds end up set for the last thumb hit.
				for (int i = 0; i < m_thumbCount; i++) {
					if (m_thumbRects[i].contains(currentMouseX, currentMouseY)) {
						if(m_minmaxIndices[0] == -1){
							m_minmaxIndices[0] = i;
							m_currentIndex = i;
						}
								
						if(m_minmaxIndices[1] < i){							
							m_minmaxIndices[1] = i;							
							
						}
						
						switch ( slider.getOrientation() ) {
						case JSlider.VERTICAL:
							offset = currentMouseY - m_thumbRects[i].y;
							break;
						case JSlider.HORIZONTAL:
							offset = currentMouseX - m_thumbRects[i].x;
							break;
						}
						m_isDragging = true;
						thumbRect = m_thumbRects[i];
						// Bounded mode assumes values ascend with index, so the neighbours are
						// simply i-1 and i+1.
						if (l_bounded) {
							l_neighbours[0] = ((i-1)<0) ? -1 : (i-1); //index of the JSlider in slider-array with the greatest value smaller than i's (-1 if no such exists)
							l_neighbours[1] = ((i+1)>=m_thumbCount) ? -1 : (i+1); //index of the JSlider in slider-array with the smallest value greater than i's (-1 if no such exists)
						} else {
							// Unbounded thumbs may pass each other, so the whole track is their
							// range and the last thumb under the cursor becomes current; bounded
							// mode keeps the first one found. valueIsAdjusting is set here only
							// for unbounded thumbs; bounded thumbs get it on the first drag event.
							if (m_currentIndex != i) {
								((RangeSlider) slider).setValueIsAdjustingAt(m_currentIndex, false);
							}
							m_currentIndex = i;
							((RangeSlider) slider).setValueIsAdjustingAt(i, true);
							l_neighbours[0] = -1; //index of the JSlider in slider-array with the greatest value smaller than i's (-1 if no such exists)
							l_neighbours[1] = -1;
						}
						setThumbBounds(l_neighbours);
					}
				}	
				// A thumb was hit, so dragging starts and track scrolling is skipped.
				if(m_minmaxIndices[0] > -1) {
					return; //slider thumb where pressed is found.
				}
                // A press on the track selects the nearest thumb and scrolls it toward the cursor
                // instead of dragging it.
                m_currentIndex =  findClosest(currentMouseX, currentMouseY, l_neighbours, -1);
				thumbRect = m_thumbRects[m_currentIndex];

				m_isDragging = false;

				((RangeSlider) slider).setValueIsAdjustingAt(m_currentIndex, true);

				Dimension l_sbSize = slider.getSize();
				int l_direction = POSITIVE_SCROLL;
				
				switch ( slider.getOrientation() ) {
			    case JSlider.VERTICAL:
			    	// Determine the scroll direction from the clicked position
				    if ( thumbRect.isEmpty()) {
					    int l_scrollbarCenter = l_sbSize.height / 2;
					    if (!drawInverted()) {
						    l_direction = ( currentMouseY < l_scrollbarCenter ) ? POSITIVE_SCROLL : NEGATIVE_SCROLL;
					    } else {
						    l_direction = ( currentMouseY < l_scrollbarCenter ) ? NEGATIVE_SCROLL : POSITIVE_SCROLL;
					    }
				    } else {
					int l_thumbY = thumbRect.y;
					if (!drawInverted()) {
						l_direction = ( currentMouseY < l_thumbY ) ? POSITIVE_SCROLL : NEGATIVE_SCROLL;
					} else {
						l_direction = ( currentMouseY < l_thumbY ) ? NEGATIVE_SCROLL : POSITIVE_SCROLL;
					}
				}
				    break;
				case JSlider.HORIZONTAL:
					// With an empty thumb rectangle the direction is taken from the slider's
					// midpoint instead.
					if ( thumbRect.isEmpty() ) {
				        	int l_scrollbarCenter = l_sbSize.width / 2;
						if (!drawInverted()) {
							l_direction = ( currentMouseX < l_scrollbarCenter ) ? NEGATIVE_SCROLL : POSITIVE_SCROLL;
						} else {
							l_direction = ( currentMouseX < l_scrollbarCenter ) ? POSITIVE_SCROLL : NEGATIVE_SCROLL;
						}
					} else {
					    int l_thumbX = thumbRect.x;
					    if ( !drawInverted() ) {	
						l_direction = ( currentMouseX < l_thumbX ) ? NEGATIVE_SCROLL : POSITIVE_SCROLL;
					    } else {
						l_direction = ( currentMouseX < l_thumbX ) ? POSITIVE_SCROLL : NEGATIVE_SCROLL;
					    }
					}
					break;
				}
				
				scrollDueToClickInTrack(l_direction );
				Rectangle r = thumbRect;

				// Repeated scrolling starts only if the first block step has not already brought
				// the thumb under the cursor.
				if (!r.contains(currentMouseX, currentMouseY) && shouldScroll(l_direction)) {
					scrollTimer.stop();
					scrollListener.setDirection(l_direction);
					scrollTimer.start();
				}		
			}
			
			
			/**
			 * Calculates this slider's track's bounds.
			 */
			private void setThumbBounds(int[] neighbours){			    
				// All thumbs share one size (see calculateThumbSize), so the dragged thumb's half
				// size also locates each neighbour's centre. Example: a neighbour at x 100 with
				// width 11 gives a limit of 105.
				int l_halfThumbWidth = thumbRect.width / 2;
				int l_halfThumbHeight = thumbRect.height / 2;
			    
				switch ( slider.getOrientation() ) {
			    case JSlider.VERTICAL:
			        // Vertical values grow upward, so the upper limit comes from the next-higher
			        // index (neighbours[1]) and the lower limit from the next-lower one.
			        m_trackTop = (neighbours[1] == -1) ? trackRect.y : m_thumbRects[neighbours[1]].y + l_halfThumbHeight ;
					// A -1 entry falls back to the track end; trackRect.height-1 is the last pixel
					// row inside the track.
					m_trackBottom = (neighbours[0] == -1) ? trackRect.y +(trackRect.height-1) : m_thumbRects[neighbours[0]].y + l_halfThumbHeight;
					break;
			    case JSlider.HORIZONTAL:
			    	m_trackLeft = (neighbours[0] == -1) ? trackRect.x : m_thumbRects[neighbours[0]].x + l_halfThumbWidth ;			            	 
			    	m_trackRight = (neighbours[1] == -1) ? trackRect.x + (trackRect.width-1) : m_thumbRects[neighbours[1]].x + l_halfThumbWidth;			                		
			    	break;
				}				
				
			}
			
			/**
			 * Find the closest slider to the given point.
			 * 
			 * @param x the horizontal coordinate of the point (in slider cordinates).
			 * @param y the vertical coordinate of the point (in slider cordinates).
			 * @param neighbours an int[] array. The first cell will contain the index of the nighbour to the left of the chosen
			 * closest, and the second cell the the index of the nighbour to the right of the chosen cloasest.
			 * @param excluded the index of a slider to be passed by.
			 * @return index of the slider which is closest to the point (x, y).
			 */
			private int findClosest(int x, int y, int[] neighbours, int excluded) {
				int l_or = slider.getOrientation();
				int l_rightmin = Integer.MAX_VALUE;
				// Starts at -Integer.MAX_VALUE rather than Integer.MIN_VALUE, so Math.abs below
				// stays positive when no left-hand thumb is found.
				int l_leftmin = -l_rightmin;
				int l_dx = 0, l_dxw = 0, l_dy = 0, l_dyh = 0;

				neighbours[0] = -1; //index of the JSlider in slider-array with the greatest value smaller than i's (-1 if no such exists)
				neighbours[1] = -1; //index of the JSlider in slider-array with the smallest value greater than i's (-1 if no such exists)			

				for(int i=0; i<m_thumbCount; i++){
					if(i != excluded){
						switch (l_or) {
						case JSlider.HORIZONTAL:
							l_dx = m_thumbRects[i].x - x;
							l_dxw = m_thumbRects[i].x + m_thumbRects[i].width - x;
							// neighbours[0] tracks the thumb whose right edge is at or before x,
							// with the smallest gap. neighbours[1] tracks the thumb whose left
							// edge is at or after x. A thumb that contains x qualifies for
							// neither.
							if((l_dxw <= 0) && (l_dxw>=l_leftmin)){
								l_leftmin = l_dxw;
								neighbours[0] = i;								
							}
							if((l_dx >= 0) && (l_dx<l_rightmin)){
								l_rightmin = l_dx;
								neighbours[1] = i;							    	
							}
							break;
						case JSlider.VERTICAL:
			    		    l_dy = m_thumbRects[i].y - y ;

			    		    l_dyh = m_thumbRects[i].y + m_thumbRects[i].height - y;
			                if ((l_dyh <= 0) && (l_dyh > l_leftmin)){
			                	l_leftmin = l_dyh;
			                	neighbours[0] = i;
			                }
			                if ((l_dy >= 0 ) && (l_dy <= l_rightmin)){
			                	l_rightmin = l_dy;
			                	neighbours[1] = i;
			                }
							break;
						}		

					}		
				}
			   // Ties go to the left-hand thumb. Example: thumbs at x 20 and x 60, both 10 wide,
			   // and a click at x 45 give a left gap of 30-45 = -15 and a right gap of 60-45 = 15.
			   // The magnitudes are equal, so the left thumb wins. If neither side found a thumb,
			   // thumb 0 is returned.
			   int l_closest = (Math.abs(l_leftmin) <= Math.abs(l_rightmin)) ? neighbours[0] : neighbours[1];
			   if (l_closest == -1) l_closest = 0;			   			   
			   return l_closest;
			}
			
			/**
			 * Called when the mouse is dragged over the slider component. If there are multiple slider thumbs
			 * it determines one that can be moved by the new mouse position.
			 * 
			 * @param e a click of the mouse.
			 */
			@Override
			public void mouseDragged(MouseEvent e) {
				// remember the current thumb's value before it is moved
				((RangeSlider) slider).setValueBeforeStateChange(((RangeSlider) slider).getValueAt(m_currentIndex));
				// getValueBeforeStateChange now holds the current thumb's value from before this
				// drag step. It is recorded even when the checks below end the step.
				int l_thumbMiddle = 0;
				boolean l_bounded = ((RangeSlider) slider).isBounded();
			
				if ( !slider.isEnabled() ) {
				    return;
				}
				currentMouseX = e.getX();
				currentMouseY = e.getY();
			
				// Presses on the track leave m_isDragging false, so a drag that starts off a thumb
				// moves nothing; the scroll timer handles that case.
				if ( !m_isDragging ) {
				    return;
				}
			        
				switch ( slider.getOrientation() ) {
				case JSlider.VERTICAL:
					int l_halfThumbHeight = thumbRect.height / 2;
					int l_thumbTop = e.getY() - offset;
					
			    		if (l_bounded){

			    			int[] l_neighbours = new int[2];
			    			int l_idx = -1;
							// For stacked thumbs, dragging down picks the lowest index and
							// dragging up picks the highest. With values ascending by index on a
							// non-inverted vertical slider, the chosen thumb moves away from the
							// others it overlaps rather than into them.
							if(e.getY() - m_firstXY[1] > 0){
								l_idx = m_minmaxIndices[0];								
							}else{
								l_idx = m_minmaxIndices[1];								
							}							
							// Both entries collapse to the chosen index. Overlapping thumbs are
							// therefore resolved on the first drag event, and later events keep
							// moving the same thumb.
							m_minmaxIndices[1] = m_minmaxIndices[0] =  l_idx;
							if(l_idx == -1){ //if no JSlider was chosen
								break;
							}	

							l_neighbours[0] = ((l_idx-1)<0) ? -1 : (l_idx-1); //index of the JSlider in slider-array with the greatest value smaller than i's (-1 if no such exists)
							l_neighbours[1] = ((l_idx+1)>=m_thumbCount) ? -1 : (l_idx+1); //index of the JSlider in slider-array with the smallest value greater than i's (-1 if no such exists)
							thumbRect = m_thumbRects[l_idx];
							m_currentIndex = l_idx; 
							((RangeSlider) slider).setValueIsAdjustingAt(l_idx, true);
							this.setThumbBounds(l_neighbours);
			                }
			                // Clamps so the thumb centre stays between m_trackTop and
			                // m_trackBottom. Example: m_trackTop 10 and a half height of 5 give a
			                // top edge of at least 5.
			                l_thumbTop = Math.max( l_thumbTop, m_trackTop - l_halfThumbHeight );
			                l_thumbTop = Math.min( l_thumbTop, m_trackBottom - l_halfThumbHeight );

			                setThumbLocation( thumbRect.x, l_thumbTop );

			                l_thumbMiddle = l_thumbTop + l_halfThumbHeight;
					((RangeSlider) slider).setValueAt(
							m_currentIndex, valueForYPosition( l_thumbMiddle ) );
					// update slider's value
					break;

				case JSlider.HORIZONTAL:    

					int l_halfThumbWidth = thumbRect.width / 2;
					int l_thumbLeft = e.getX() - offset;

			        	if (l_bounded){

			        		int[] l_neighbours = new int[2];
			        		int l_idx = -1;

			        		// Same choice horizontally: dragging left, or not at all, picks the
			        		// lowest index, and dragging right picks the highest.
			        		if(e.getX() - m_firstXY[0] <= 0){
			        			l_idx = m_minmaxIndices[0];				    					
			        		}else{
			        			l_idx = m_minmaxIndices[1];				    					
			        		}
			        		m_minmaxIndices[1] = m_minmaxIndices[0] =  l_idx;

			        		if(l_idx == -1){ //if no JSlider was chosen
			        			break;
			        		}

			        		l_neighbours[0] = ((l_idx-1)<0) ? -1 : (l_idx-1); //index of the JSlider in slider-array with the greatest value smaller than i's (-1 if no such exists)
			        		l_neighbours[1] = ((l_idx+1)>=m_thumbCount) ? -1 : (l_idx+1); //index of the JSlider in slider-array with the smallest value greater than i's (-1 if no such exists)

			        		thumbRect = m_thumbRects[l_idx];
			        		m_currentIndex = l_idx; 
			        		((RangeSlider) slider).setValueIsAdjustingAt(l_idx, true);
			        		this.setThumbBounds(l_neighbours);

			                }

			                // Clamps the centre to [m_trackLeft, m_trackRight]. With bounded
			                // thumbs these are the neighbours' centres, so a thumb can reach a
			                // neighbour but not pass it.
			                l_thumbLeft = Math.max( l_thumbLeft, m_trackLeft - l_halfThumbWidth );
			                l_thumbLeft = Math.min( l_thumbLeft, m_trackRight - l_halfThumbWidth );

			                // thumbRect is the element of m_thumbRects being dragged, so moving it
			                // also moves the stored rectangle.
			                setThumbLocation( l_thumbLeft, thumbRect.y );

			                // The value comes from the thumb centre, not the cursor, so the press
			                // offset does not shift the value.
			                l_thumbMiddle = l_thumbLeft + l_halfThumbWidth;

			                ((RangeSlider) slider).setValueAt(m_currentIndex, valueForXPosition( l_thumbMiddle ));
			                // update slider's value	       

			                break;
			                default:
			        }
			            }
			                
			    /**
			     * Called when the mouse was released over the slider component.
			     * 
			     * @param e a click of the mouse.
			     */
					public void mouseReleased(MouseEvent e) {
						if ( !slider.isEnabled() ) {
					    return;
					}
					// Clears valueIsAdjusting on the current thumb, which fires that model's
					// change event with the adjusting flag off.
					offset = 0;
					scrollTimer.stop();
						
					if ( slider.getSnapToTicks() ) 
					{
						m_isDragging = false;		
						((RangeSlider) slider).setValueIsAdjustingAt(m_currentIndex, false);
					} else
					{
						((RangeSlider) slider).setValueIsAdjustingAt(m_currentIndex, false);
						m_isDragging = false;
					}
			        slider.repaint();
			    }
		}	
			    
	}
	
	
	/*********************************************************************/
	/**                     RANGESLIDER Implementation                  **/
	/*********************************************************************/
	
	
	/** The flag if the thumbs are bounded and can't cross*/
	private boolean m_bounded = false;
	/** The colour which highlights the current selected thumb */
	private Color m_currentThumbColor = Color.red;
	
	/** The value before a mouseDrag motion */ 
	private transient int m_valueBeforeStateChange;	
	
	private static final Color OK_COLOR = new Color(0, 200, 0);
	private static final Color NOK_COLOR = new Color(200, 0, 0);
	private static final Color GREY_COLOR = new Color(127, 127, 127);
	
	/** Possible types for the slider **/
	public static final int RESULT_SLIDER = 0;
	public static final int GRADIENT_SLIDER = 1;
	public static final int EDGE_SLIDER = 2;
	public static final int NORMAL_SLIDER = 3;
	public static final int RANGE_RESULT_SLIDER = 4;
	
	/** Result value for RESULT_SLIDER */
	private float m_result;
	
	/** Result value for the start of the range for RANGE_RESULT_SLIDER */
	private float m_resultStart;
	
	/** visual orientation of the slider **/
	public int m_orientation;
	
	/** type of the slider **/
	public int m_type;
	
	/** value if the actual value passed the control **/
	private boolean m_pass;
	
	
	/*********************************************************************/
	/**                         Public Functions                        **/
	/*********************************************************************/

	/**
	 * Creates a slider with the specified values, using the specified
	 * orientation.  If the array of values is null or empty, there is one
	 * thumb created with the value 50.
	 * 
	 * @param orientation  the orientation of the slider (JSlider.HORIZONTAL or JSlider.VERTICAL)
	 * @param min  the beginning of the sliders range
	 * @param max  the end of the sliders range
	 * @param values the initial values of the sliders. 
	 *  
	 */
	public RangeSlider (int orientation, int min, int max, int[] values) {
		super();
		// An invalid orientation throws IllegalArgumentException before any thumb state is built.
		checkOrientation(orientation);
		this.orientation = orientation;
		this.setNumberOfThumbs(min, max, values);
		
		m_result = 0;
		m_resultStart = 0;
		// The default type draws the track as a result bar; setType(NORMAL_SLIDER) restores the
		// platform track.
		m_type = RESULT_SLIDER;	// default type
	}
	
	/**
	 * Creates a slider with the specified number of thumbs, using the specified
	 * orientation.  The thumbs' values are distributed uniformly over the range.
	 * 
	 * @param orientation  the orientation of the slider (JSlider.HORIZONTAL or JSlider.VERTICAL)
	 * @param min  the beginning of the sliders range
	 * @param max  the end of the sliders range
	 * @param numOfValues the number of thumbs. 
	 *  
	 */
	public RangeSlider (int orientation, int min, int max, int numOfValues) {
		super();
		checkOrientation(orientation);
		this.orientation = orientation;
		this.setNumberOfThumbs(min, max, numOfValues);
		
		m_result = 0;
		m_resultStart = 0;
		m_type = RESULT_SLIDER;	// default type
	}
	
	/**
	 * Creates a horizontal RangeSlider with a single thumb with the value 50.
	 * It is recommended to use a different constructor.
	 * 
	 * @see #RangeSlider(int, int, int, int[])
	 */
	public RangeSlider () {
		// A null value array yields one thumb at 50.
		this(JSlider.HORIZONTAL,0,100,(int[]) null);
	}	
	
	/**
	 * Creates a RangeSlider with a single thumb. Its value is 50.
	 * 
	 * @param orientation  the orientation of the slider (JSlider.HORIZONTAL or JSlider.VERTICAL)
	 */
	public RangeSlider (int orientation) {
		this(orientation,0,100,(int[]) null);
	}
	
	/**
	 * Creates a horizontal RangeSlider with a single thumb. Its value is 50.
	 * 
	 * @param min  the beginning of the sliders range
	 * @param max  the end of the sliders range
	 */
	public RangeSlider (int min, int max) {
		this(JSlider.HORIZONTAL,min,max,(int[]) null);
	}	
	
	/**
	 * Sets the Color for the selected thumb.
	 */
	public void setCurrentThumbColor(Color c){
		m_currentThumbColor = c;
	}
	
	/**
	 * Returns the Color for the current selected thumb.
	 */
	public Color getCurrentThumbColor() {
		return m_currentThumbColor;
	}
	
	/**
	 * Returns the track buffer value.
	 */
	public int getTrackBuffer() {
		return ((RangeSliderUI) ui).getTrackBuffer();		
	}
	
	
	/*********************************************************************/
	/**                         Internal Functions                      **/
	/*********************************************************************/
	
	/**
	 * Checks if o is a valid Orientation for this Slider.
	 * @param o orientation
	 */
	private void checkOrientation(int o) {
		switch (o) {
		case JSlider.VERTICAL:
		case JSlider.HORIZONTAL:
			break;
		default:
			throw new IllegalArgumentException( "Orientation must be one " +
							    "of: VERTICAL, HORIZONTAL");
		}
	}
	
	/**
	 * This sets the new UIController to RangeSliderUI.
	 * The number of thumbs will be set to the RangeSliderUI's value.
	 */
	@Override
	public void updateUI() {
		updateLabelUIs();
		RangeSliderUI l_ui = new RangeSliderUI(this);
		// JSlider's constructor calls updateUI before m_sliderModels exists, so the UI then starts
		// with zero thumbs. The count must be set before setUI, whose installUI sizes the
		// rectangle array from it.
		if(m_sliderModels != null) l_ui.setThumbCount(m_sliderModels.length);
		setUI(l_ui);
	}


	/**
	 * This Method returns the number of slider thumbs.
	 * 
	 * @return The number of the sliders thumbs.
	 */
	public int getNumberOfThumbs() {
		return m_sliderModels.length;
	}
	
	/**
	 * Resets the number of thumbs for this RangeSlider.
	 * The new thumbs vaues will be set to uniform values from the newly 
	 * given sliders slategy qruting from the first thumb toward the end (
	 * or the first thumbs value if useEndPoints is true).
	 * 
	 * @param min Minimum value of this slider
	 * @param max Maximum value of this slider
	 * @param num Number of thumbs
	 * @param useEndPoints Set true if thumb model at 0 and at max should be created
	 */
	private void setNumberOfThumbs(int min, int max, int num, boolean useEndPoints) {
		int[] l_values = createDefaultValues(min, max, num, useEndPoints);
		setNumberOfThumbs(min, max, l_values);		
	}
	
	/**
	 * Resets the number of thumbs for this RangeSlider.
	 * The new thumbs vaues will be set to uniform values from the given sliders slategy.
	 * 
	 * @param min Minimum value of this slider
	 * @param max Maximum value of this slider
	 * @param num Number of thumbs
	 */
	private void setNumberOfThumbs(int min, int max, int num) {
		setNumberOfThumbs(min, max, num, false);
	}
	
	
	/**
	 * Resets the BoundedRangeModels for this RangeSlider. A new UI is obtained using
	 * updateUI().
	 * 
	 * @param values new slider thumb values, have to be in ascendening order.
	 */
	private void setNumberOfThumbs(int min, int max, int[] values) {
		//If no parameter-array was passed, take default values
		if(values == null || values.length < 1){
			// The fallback is 50, kept within [min, max]. DefaultBoundedRangeModel throws
			// IllegalArgumentException for a value outside [min, max], for example 50 with a range
			// of 0..10.
			values = new int[] {Math.max(min, Math.min(max, 50))};
		}
		int l_num = values.length;
		m_sliderModels = new BoundedRangeModel[l_num];
		for (int i = 0; i < l_num; i++) {
			m_sliderModels[i] = new DefaultBoundedRangeModel(values[i], 0, min, max); 
			// changeListener is JSlider's own listener, so each thumb's changes are relayed as
			// change events of the slider.
			m_sliderModels[i].addChangeListener(changeListener);
		}
		// A new UI is needed because the thumb count and the rectangle array are fixed when a UI
		// is installed.
		updateUI();
	}
	
	/**
	 * Sets the number of Thumbs for this RangeSlider.
	 * The new thumbs vaues will be set to uniform values from the current sliders slategy
	 * qruting from the first thumb toward the end.
	 * 
	 * @param num number of thumbs
	 */
	public void setNumberOfThumbs(int num) {
		setNumberOfThumbs(num, false);
	}
	
	/**
	 * Sets the number of Thumbs for this RangeSlider.
	 * The new thumbs values will be set to uniform values from the current sliders slategy.
	 * 
	 * @param num number of thumbs
	 * @param useEndPoints Set true if thumb model at 0 and at max should be created
	 */
	public void setNumberOfThumbs(int num, boolean useEndPoints) {
		// An unchanged count is a no-op, even if useEndPoints differs from how the current values
		// were made.
		if(this.getNumberOfThumbs() != num) 
			setNumberOfThumbs(getMinimum(), getMaximum(), num, useEndPoints);
	}
	
	/**
	 * This method sets this sliders number of thumbs to the size of the given parameter.
	 * The values of the thumbs are set accoding to the given values from the parameter in
	 * the order they appear in the parameter-array values. The values of the parameter-array
	 * have to be from the range of this sliders scale. For example if the sliders scale is set from
	 * 0..100 a value parameter array with values from 5..4000
	 * won't be accepted.
	 * @param values Array containing default values for each thumb
	 */
	public void setNumberOfThumbs(int[] values) {
		setNumberOfThumbs(this.getMinimum(), this.getMaximum(), values);
	}
	
	/**
	 * sets the type of the slider
	 * @param type
	 */
	public void setType(int type)
	{
		// Unknown types are ignored silently, and no repaint follows, unlike setPassState.
		if ((type == RESULT_SLIDER) ||
			(type == GRADIENT_SLIDER) ||
			(type == EDGE_SLIDER) ||
			(type == NORMAL_SLIDER) ||
			(type == RANGE_RESULT_SLIDER))
		{
			m_type = type;
		}
	}
	
	/**
	 * Sets the pass state for painting the result-slider
	 * @param pass
	 */
	public void setPassState(boolean pass)
	{
		m_pass = pass;
		repaint();
	}
		
	/**
	 * Create default values for this RangeSlider. The values will always lie in the
	 * model range and always be distributed uniformly. Moreover, if useEndPoints is set to true,
	 * then the thumb models at model's min and max will be created. In this case the minimum of 3
	 * thumbs should be created in order to meaningfully use this parameter.
	 * 
	 * @param min
	 * @param max
	 * @param numOfValues
	 * @param useEndPoints
	 * @return the created values
	 */
	private int[] createDefaultValues(int min, int max, int numOfValues, boolean useEndPoints) {
		int[] l_values = new int[numOfValues];
		int l_range = max - min;
		if(!useEndPoints){
			// Splits the range into num+1 gaps using integer division. Example: 0..100 with 3
			// thumbs gives step 25 and values 25, 50, 75; with 6 thumbs, step 14 gives 14 to 84.
			// Zero thumbs give an empty array, which setNumberOfThumbs then replaces with a single
			// thumb at 50.
			int l_step = l_range / (numOfValues+1);
			for(int i = 0; i < numOfValues; i++){
				l_values[i] = min +((i+1)* l_step);
			}
			return l_values;
		}else{
			if(numOfValues<1) return new int[]{};
			// The end points come from the slider's current minimum and maximum, not from the min
			// and max arguments. Inner values fill indices 1 to num-2, so two thumbs give just the
			// two end points.
			l_values[0] = this.getMinimum();
			l_values[numOfValues-1] = this.getMaximum();
			
			
			//the others are created as usual:
			int[] l_def = createDefaultValues(this.getMinimum(), this.getMaximum(), Math.max(0, numOfValues-2), false);
			for(int i=0; i < l_def.length; i++){
				l_values[i+1] = l_def[i];
			}
			return l_values;
		}
	}
	
	/**
	 * Returns the index of the currently selected thumb.
	 * @return the index of the currently selected thumb
	 */
	public int getCurrentThumbIndex() {
		// Creates the UI on first use, so a current index always exists.
		if (ui == null) updateUI();
		return ((RangeSliderUI) ui).getCurrentIndex();
	}
	
	/**
	 * @see JSlider#getModel()
	 */
	public BoundedRangeModel getModel() {
		// JSlider's own getters, such as getMinimum, go through getModel, so they report the
		// current thumb's model.
		return getModelAt(getCurrentThumbIndex());
	}
	
	/**
	 * Returns the BoundedRangeModel for the specified thumb.
	 * @param index slider index
	 * @return the BoundedRangeModel for the specified thumb.
	 */
	public BoundedRangeModel getModelAt(int index) {
		if(m_sliderModels != null && index < m_sliderModels.length){
			return m_sliderModels[index];
		} else {
			return null;
		}
	}
	
	/**
	 * @see JSlider#setModel(javax.swing.BoundedRangeModel)
	 */
	public void setModel(BoundedRangeModel newModel) {
		setModelAt(getCurrentThumbIndex(), newModel);
	}
	
	/**
	 * Sets the BoundedRangeModel at the specified thumb.
	 *
	 * @param index slider index
	 * @param newModel the BoundedRangeModel to use
	 *
	 */
	public void setModelAt(int index, BoundedRangeModel newModel)
	{
		BoundedRangeModel oldModel = getModelAt(index);

		if (oldModel != null) {
		    oldModel.removeChangeListener(changeListener);
		}

		// During JSlider's construction the array is still null, so nothing is stored and no event
		// fires.
		if(m_sliderModels == null) return; // super-constructor needs this.

		m_sliderModels[index] = newModel;

		if (newModel != null) {
			newModel.addChangeListener(changeListener);
			if (accessibleContext != null) {
			    accessibleContext.firePropertyChange(
						AccessibleContext.ACCESSIBLE_VALUE_PROPERTY,
						(oldModel == null
						 ? null
						 : oldModel.getValue()),
						newModel.getValue());
			}
		}

		firePropertyChange("model", oldModel, m_sliderModels[index]);
	} 
	
	/**
	 * @see JSlider#setMinimum(int)
	 */
	public void setMinimum(int minimum) {
		int l_count = this.getNumberOfThumbs();
		// The old value is read from the current thumb's model; after the loop all models share
		// the same minimum.
		int l_oldMin = this.getModel().getMinimum();
		for(int i = 0; i < l_count; i++)
			this.getModelAt(i).setMinimum(minimum);
		firePropertyChange("minimum", Integer.valueOf(l_oldMin), Integer.valueOf(minimum));
	}
	
	/**
	 * @see JSlider#setMaximum(int)
	 */
	public void setMaximum(int maximum) {
		int l_count = this.getNumberOfThumbs();		
		// As in setMinimum, the old maximum comes from the current thumb's model.
		int l_oldMax = this.getModel().getMaximum();
		for(int i = 0; i < l_count; i++)
			this.getModelAt(i).setMaximum(maximum);
		
		firePropertyChange("maximum", Integer.valueOf(l_oldMax), Integer.valueOf(maximum));		
	}
	
	/**
	 * @see JSlider#getValue()
	 */
	public int getValue() {
		return getValueAt(getCurrentThumbIndex());
	}
	
	/**
	 * Returns the Value of the specified thumb.
	 * 
	 * @param index slider index
	 * @return An int with the value of the specified slider thumb.
	 */
	public int getValueAt(int index) {
		if(getModelAt(index) != null)
			return getModelAt(index).getValue();
		else
			return 0;
	}
	
	/**
	 * @see JSlider#setValue(int)
	 */
	public void setValue(int n) {
		setValueAt(getCurrentThumbIndex(), n); 		
	}
	
	/**
	 * Sets the value of the specified slider thumb. Also the 
	 * slider's change event-handler will be called if n is within 
	 * the sliders constraints.
	 * @param index slider index
	 * @param n the new sliders value.
	 */
	public void setValueAt(int index, int n) {
		BoundedRangeModel m = getModelAt(index);
		// The model clamps n to its range, so the accessibility event reports the stored value
		// rather than n.
		int l_oldValue = m.getValue();
		m.setValue(n);
		if (accessibleContext != null) {
		    accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_VALUE_PROPERTY,l_oldValue,m.getValue());
		}
	}
	
	/**
	 * Sets the Values of the sliders to the values set of this array
	 * @param values 
	 */
	public void setValues(int[] values) {
		BoundedRangeModel m = getModelAt(0);
		int l_oldValue = 0;
		for (int i = 0; i < values.length; i++) {
			m = getModelAt(i);
			l_oldValue = m.getValue();
			m.setValue(values[i]);
		}
		// One accessibility event covers the whole batch and carries the last thumb's old and new
		// value.
		if (accessibleContext != null) {
		    accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_VALUE_PROPERTY,l_oldValue,m.getValue());
		}
	}
	
	/**
	 * Returns if any of the slider thumbs is being dragged right now.
	 * 
	 * @return true if one or more thumbs are being dragged, false otherwise
	 */
	public boolean getValueIsAdjusting() {
		boolean l_result = false;
		int l_count = this.getNumberOfThumbs();
		for(int i = 0; i < l_count; i++){
			// True as soon as any single thumb is adjusting.
			l_result = l_result || getValueIsAdjustingAt(i);
		}
		return l_result;
	}
	
	/**
	 * Returns the value of ValueIsAdjusting at the specified thumb-index
	 * 
	 * @return true if this slider-thumb is being dragged, false otherwise.
	 */
	public boolean getValueIsAdjustingAt(int index) {
		return getModelAt(index).getValueIsAdjusting();
	}
	
	/**
	 * Sets the value of the currently selected thumb's valueIsAdjusting parameter.
	 * 
	 * @param b This value will be assigned to the currently 
	 * 	selected thumb's valueIsAdjusting parameter.
	 */
	public void setValueIsAdjusting(boolean b) {
		setValueIsAdjustingAt(getCurrentThumbIndex(), b);
	}
	
	/**
	 * Sets the value of the valueIsAdjusting parameter of the specified slider thumb.
	 * 
	 * @param index slider index.
	 * @param b This value will be assigned to the specified thumb's valueIsAdjusting parameter.
	 */
	public void setValueIsAdjustingAt(int index, boolean b) {
		BoundedRangeModel m = getModelAt(index);
		boolean l_oldValue = m.getValueIsAdjusting();
		m.setValueIsAdjusting(b);
		// The BUSY state is announced only when the flag actually changes.
		if (l_oldValue != b && accessibleContext != null) {	    
		    accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY,(l_oldValue ? AccessibleState.BUSY : null),(b ? AccessibleState.BUSY : null));
		}
	}
	/**
	 * Sets the extent of all sliders set it in this RangeSlider.
	 * @param extent the new extent of all sliders thumbs
	 */
    public void setExtent(int extent) {
    	int l_count = this.getNumberOfThumbs();
    	for(int i = 0; i < l_count; i++)
    		this.getModelAt(i).setExtent(extent);    	
    }
	
    /**
	 * Sets if the slider thumbs are bounded by their neighbours and can't cross.
	 */
	public void setBounded(boolean b) {
		this.m_bounded = b;
	}
		
	/**
	 * Returns if this slider's thumbs are bounded by their neighbours and can't cross.
	 */
	public boolean isBounded() {
		return this.m_bounded;
	}
	
	/** internal get and set methodes. **/
	public int getValueBeforeStateChange() {
		return m_valueBeforeStateChange;
	}
	
	/**
	 * Sets the value before a mouse drag motion.
	 * @param v the value of the current thumb
	 */
	void setValueBeforeStateChange(int v) {
		m_valueBeforeStateChange = v;
	}
	
	
	/**
	 * Sets the result value for the result slider if it lies in the slider's range.
	 * @param result the result value
	 */
	public void setResultValue(float result)
	{
		if ((result >= getMinimum()) && (result <= getMaximum()))
		{
			m_result = result;
			// A plain result resets the range start to 0. An out-of-range result is dropped, but
			// the slider still repaints.
			m_resultStart = 0;
		}
		repaint();
	}
	
	/**
	 * Sets the result values for the range result slider
	 * @param start range boundary A
	 * @param end range boundary B
	 */
	public void setResultValues(float start, float end)
	{
		// Only RANGE_RESULT_SLIDER accepts a range. A start above the end is accepted and later
		// drawn as a 1% mark.
		if ((m_type == RANGE_RESULT_SLIDER) &&
			(start >= getMinimum()) && (start <= getMaximum()) &&
			(end >= getMinimum()) && (end <= getMaximum()) )
		{
			m_resultStart = start;
			m_result = end;
		}
		repaint();
	}
}
