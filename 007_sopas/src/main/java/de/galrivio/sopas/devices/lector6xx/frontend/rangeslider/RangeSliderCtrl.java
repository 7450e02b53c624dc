package de.galrivio.sopas.devices.lector6xx.frontend.rangeslider;


import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleState;
import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class RangeSliderCtrl extends JSlider 
{
	/** 
	 * UI delegate that paints and handles several thumbs on one track.
	 */
	private class RangeSliderUI extends BasicSliderUI 
	{
		/**
		 * Array of thumb rectangles.
		 */
		private Rectangle[] m_thumbRects = null;

		/**
		 * Number of thumbs.
		 */
		private int m_thumbCount;

		/**
		 * Current selected thumb - index.
		 */
		private transient int m_currentIndex = 0;

		/**
		 * Index of the disabled thumb, which is marked by a triangle and can't
		 * be grabbed with the mouse.
		 */
		private transient int m_disabledIndex = -1;

		/**
		 * If a movement is occurring on the slider.
		 */
		private transient boolean m_isDragging;

		/**
		 * Hold the first and end indices that thumbs are currently traveling
		 * between.
		 */
		private transient int[] m_minmaxIndices = new int[2];

		public RangeSliderUI(RangeSliderCtrl js) 
		{
			super(js);
		}

		int getTrackBuffer() 
		{    
			return trackBuffer;    
		}

		/**
		 * Sets the number of thumbs handled by this UI.
		 * 
		 * @param count number of thumbs to display
		 */
		public void setThumbCount(int count) 
		{
			m_thumbCount = count;
		}

		/**
		 * Sets the disabled thumb for this range slider.
		 *  
		 * @param index of the disabled thumb
		 */
		public void setDisabledThumb(int index) 
		{
			m_disabledIndex = index;
		}

		/**
		 * Gets the current index of the thumb that most recently received a mouse
		 * click.
		 * 
		 * @return index of the thumb
		 */
		protected int getCurrentIndex() 
		{
			return m_currentIndex;
		}

		/**
		 * Creates one rectangle per thumb and then installs the superclass UI.
		 */
		public void installUI(JComponent c) 
		{
			// The rectangles must exist before super.installUI, because the base setup computes
			// geometry through calculateThumbSize and calculateThumbLocation.
			m_thumbRects = new Rectangle[m_thumbCount];
			for (int i=0; i<m_thumbCount; i++) 
			{
				m_thumbRects[i] = new Rectangle();
			}
			m_currentIndex = 0;
			
			if (m_thumbCount > 0)
			{
				thumbRect = m_thumbRects[m_currentIndex];
			}
			
			super.installUI(c);
		}

		/**
		 * Use the superclass method and free references.
		 */
		public void uninstallUI(JComponent c) 
		{
			super.uninstallUI(c);
			for (int i=0; i<m_thumbCount; i++) 
			{
				m_thumbRects[i] = null;
			}
			m_thumbRects = null;
		}

		/**
		 * Installs the slider listeners and adds the change listener to each
		 * thumb's model.
		 */
		protected void installListeners(JSlider sld) 
		{
			sld.addMouseListener(trackListener);
			sld.addMouseMotionListener(trackListener);
			sld.addFocusListener(focusListener);
			sld.addComponentListener(componentListener);
			sld.addPropertyChangeListener(propertyChangeListener);
			for (int i=0; i<m_thumbCount; i++) 
			{
				((RangeSliderCtrl) sld).getModelAt(i).addChangeListener(changeListener);
			}
		}

		/**
		 * Removes the slider listeners and the change listener from each thumb's
		 * model.
		 */
		protected void uninstallListeners(JSlider sld) 
		{
			sld.removeMouseListener(trackListener);
			sld.removeMouseMotionListener(trackListener);
			sld.removeFocusListener(focusListener);
			sld.removeComponentListener(componentListener);
			sld.removePropertyChangeListener(propertyChangeListener);
			for (int i=0; i<m_thumbCount; i++) 
			{
				BoundedRangeModel l_model = ((RangeSliderCtrl) sld).getModelAt(i);
				if (l_model != null) 
				{
					l_model.removeChangeListener(changeListener);
				}
			}
		}

		/** 
		 * Sets the size of every thumb rectangle.
		 */
		protected void calculateThumbSize() 
		{    
			Dimension l_size = getThumbSize();    
			for (int i=0; i<m_thumbCount; i++) 
			{
				m_thumbRects[i].setSize( l_size.width, l_size.height );
			}
			// Base-class geometry reads thumbRect, so it gets the same size as the per-thumb
			// rectangles.
			thumbRect.setSize(l_size.width, l_size.height);
		}    

		/**
		 * Positions every thumb according to its value.
		 */
		protected void calculateThumbLocation()
		{
			RangeSliderCtrl l_slider = (RangeSliderCtrl)slider;
			int l_majorTickSpacing = l_slider.getMajorTickSpacing();
			int l_minorTickSpacing = l_slider.getMinorTickSpacing();
			int l_tickSpacing = 0;

			// Minor spacing takes precedence over major spacing for snapping.
			if (l_minorTickSpacing > 0) 
			{
				l_tickSpacing = l_minorTickSpacing;
			}
			
			else if (l_majorTickSpacing > 0) 
			{
				l_tickSpacing = l_majorTickSpacing;
			}

			for (int i=0; i<m_thumbCount; i++) 
			{
				//
				// If slider.getSnapToTicks() is true, then the thumb location isn't
				// just the pixel location of the current value, rather, we need to
				// find the closest value based on the tickspacing. So, we 
				// set the slider's value to the closest tick in case it's different.
				if( l_slider.getSnapToTicks() ) 
				{
					int l_sliderValue  = l_slider.getValueAt(i);
					int l_snappedValue = l_sliderValue;    
					//
					// If tickSpacing == 0, then don't try to 'snap'. 
					if (l_tickSpacing != 0) 
					{
						// This rounds to the nearest tick from the minimum. For example, with min
						// 0, spacing 10 and value 37: 3.7 rounds to 4, which snaps to 40.
						if ((l_sliderValue-l_slider.getMinimum()) % l_tickSpacing != 0) {
							float l_temp = (l_sliderValue-l_slider.getMinimum()) / (float)l_tickSpacing;
							int l_whichTick = Math.round( l_temp );
							l_snappedValue = l_slider.getMinimum() + (l_whichTick * l_tickSpacing);
						}
						if (l_snappedValue != l_sliderValue) 
						{
							l_slider.setValueAt(i,l_snappedValue);
						}
					}
				} // if (l_slider.getSnapToTicks())

				if (l_slider.getOrientation() == JSlider.HORIZONTAL) 
				{
					int l_valuePosition = xPositionForValue(l_slider.getValueAt(i));
					// The thumb is centred on its value. For example, position 100 with width 11
					// gives x = 95.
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

        public void paint(Graphics g, JComponent c) 
        {
            recalculateIfInsetsChanged();
            recalculateIfOrientationChanged();
            Rectangle l_clip = g.getClipBounds();

            if ( slider.getPaintTrack() && l_clip.intersects( trackRect ) ) 
            {
            	paintTrack( g );
            }
            if ( slider.getPaintTicks() && l_clip.intersects( tickRect ) ) 
            {
            	paintTicks( g );
            }
            if ( slider.getPaintLabels() && l_clip.intersects( labelRect ) ) 
            {
            	paintLabels( g );
            }
            if ( slider.hasFocus() && l_clip.intersects( focusRect ) ) 
            {
            	paintFocus( g );
            }

            for (int i=0; i<m_thumbCount; i++) 
            {
            	// The disabled thumb is never drawn by paintThumb; only its triangle marker below
            	// shows it.
            	if ( i != m_currentIndex && i != m_disabledIndex && l_clip.intersects( m_thumbRects[i] ) )
            	{
              		// paintThumb draws at the shared thumbRect, so it is pointed at each thumb in
              		// turn. After painting it is left on the current thumb.
              		thumbRect = m_thumbRects[i];
            		paintThumb( g );
            	}
            }
           
            // Paint the current thumb last so that it is drawn on top.
            if ( l_clip.intersects( m_thumbRects[m_currentIndex] ) ) 
            {
            	thumbRect = m_thumbRects[m_currentIndex];
            	paintThumb( g );

            }

            // We paint a little triangle to indicate which slider is the disabled one.
            if (m_disabledIndex >= 0 && m_disabledIndex < m_thumbCount) 
            {
            	int i = m_disabledIndex;
            	Rectangle r = m_thumbRects[i];
            	if ( l_clip.intersects(r) ) 
            	{
            		// The marker is a small filled triangle with its tip at the thumb centre and
            		// its base 7 px above, plus a line from the centre down to the thumb's bottom
            		// edge.
            		g.setColor(((RangeSliderCtrl)slider).getBackground().darker().darker());
            		int x = (int) r.getCenterX();
            		int y = (int) r.getCenterY();
            		Polygon p = new Polygon();
                	p.addPoint(x, y);
                	p.addPoint(x-4, y- 7);
                	p.addPoint(x+5, y-7);
                	g.fillPolygon(p);
                	g.drawLine(x, y, (int) r.getCenterX(), (int)r.getMaxY());
            	}
            }
        }

        public void paintThumb(Graphics g) 
        {
            super.paintThumb(g);
        }


        public void update(Graphics g, JComponent c) 
        {
            super.update(g,c);
        }
        
        public void paintTrack(Graphics g) 
        {
            super.paintTrack(g);            
            // The shaded interval runs between the centres of thumbs 0 and 2, so this needs at
            // least three thumbs. min/max make it independent of their order.
            if (m_thumbCount < 3)
            {
            	return;
            }
            int firstCenterX = (int) m_thumbRects[0].getCenterX();
            int lastCenterX = (int) m_thumbRects[2].getCenterX();
            int intervalStart = Math.min(firstCenterX, lastCenterX);
            int intervalEnd = Math.max(firstCenterX, lastCenterX);
            int y = trackRect.y + trackRect.height;
            g.setColor(((RangeSliderCtrl)slider).getBackground().darker());
            g.drawLine(intervalStart, y, intervalEnd, y);
        }

		/**
		 * This method is called if scrolling in the slider occurs.
		 * @param direction positive number implies slider is moving right, negative
		 *            means it is moving left.
		 */
		public void scrollByBlock(int direction) 
		{   
			// This locks on the slider so the read of the old value and the write of the new one
			// happen together with other code that locks the slider.
			synchronized(slider)
			{
				int l_oldValue = ((RangeSliderCtrl)slider).getValueAt(m_currentIndex);
	
				// The block step is a tenth of the maximum, independent of the minimum. For
				// example, max 100 gives 10, and min 50 with max 150 gives 15.
				int l_blockIncrement = slider.getMaximum() / 10;
				int l_delta = l_blockIncrement * (direction>0 ? 1 : -1);
				
				// In bounded mode a step that would cross a neighbour's value is refused whole,
				// not shortened. For example, value 40 with the next thumb at 45 and a block of 10
				// does not move. An equal value is allowed.
				if(isBounded())
				{
					if(((RangeSliderCtrl) slider).getNumberOfThumbs() > this.m_currentIndex + 1)
					{
						if((l_oldValue + l_delta) > ((RangeSliderCtrl) slider).getValueAt(this.m_currentIndex + 1))
						{
							return;
						}
					}
					if(this.m_currentIndex != 0)
					{
						if((l_oldValue + l_delta) < ((RangeSliderCtrl) slider).getValueAt(this.m_currentIndex - 1))
						{
							return;
						}
					}
				}
				
				((RangeSliderCtrl)slider).setValueAt(m_currentIndex, (l_oldValue + l_delta));
			}
		}

		public void scrollByUnit(int direction) 
		{
			synchronized(slider)
			{
				int l_oldValue = ((RangeSliderCtrl)slider).getValueAt(m_currentIndex);
				int l_delta = 1 * (direction>0 ? 1 : -1);
				
				if(isBounded())
				{
					if(((RangeSliderCtrl) slider).getNumberOfThumbs() > this.m_currentIndex + 1)
					{
						if((l_oldValue + l_delta) > ((RangeSliderCtrl) slider).getValueAt(this.m_currentIndex + 1))
						{
							return;
						}
					}
					if(this.m_currentIndex != 0)
					{
						if((l_oldValue + l_delta) < ((RangeSliderCtrl) slider).getValueAt(this.m_currentIndex - 1))
						{
							return;
						}
					}
				}
				
				((RangeSliderCtrl)slider).setValueAt(m_currentIndex, (l_oldValue + l_delta));
			}
		}

		/** 
		 * Returns a track listener that handles several thumbs.
		 */
		protected BasicSliderUI.TrackListener createTrackListener(JSlider sld) 
		{
			return new MultiTrackListener();
		}

		/**
		 * The track listener is overriden so that we can hold a hard reference to
		 * the adjacent thumbs and therefore prevent them from intersecting.
		 */
		class MultiTrackListener extends BasicSliderUI.TrackListener 
		{
			/*
			 * Track bounds within which the grabbed thumb may be moved.
			 */
			int m_trackTop;        
			int m_trackBottom;     
			int m_trackLeft;
			int m_trackRight;
			private transient int[] m_firstXY = new int[2];

			MultiTrackListener() 
			{
				super();
			}

			/**
			 * We treat a mouse press as a request to move whichever thumb in the
			 * group of thumbs is nearest to the point of the mouse press. This
			 * includes the case where a thumb is directly under the mouse press.
			 */
			public void mousePressed(MouseEvent e) 
			{
				int[] l_neighbours = new int[2];
				boolean l_bounded = ((RangeSliderCtrl)slider).isBounded();

				if (!slider.isEnabled()) 
				{
					return;
				}

				currentMouseX = e.getX();
				currentMouseY = e.getY();
				m_firstXY[0] = currentMouseX;
				m_firstXY[1] = currentMouseY;

				slider.requestFocus();

				// Initialise the first and end indices
				m_minmaxIndices[0] = -1;
				m_minmaxIndices[1] = -1;

				/**
				 * Since there may be more than one thumb at the same location, we
				 * find all of them and store them in the minmaxIndices array. If
				 * there is only one thumb at that location then both indices point to
				 * the same thumb. Also note that 'disabled' thumbs are skipped in this
				 * test.
				 */
				for (int i=0; i<m_thumbCount; i++) 
				{
					// When several thumbs overlap under the press, m_minmaxIndices holds the
					// lowest and highest of them. thumbRect, offset and the bounds end up from the
					// highest one. In bounded mode m_currentIndex stays at the lowest, and
					// mouseDragged picks between the two by drag direction.
					if (i != m_disabledIndex && m_thumbRects[i].contains(currentMouseX, currentMouseY)) 
					{    
						if (m_minmaxIndices[0] == -1) 
						{
							//  the minimum value index is not yet set
							m_minmaxIndices[0] = i;
							m_currentIndex = i;
						}
						if (m_minmaxIndices[1] < i) 
						{
							m_minmaxIndices[1] = i;
						}
						switch (slider.getOrientation()) 
						{
							case JSlider.HORIZONTAL:
								offset = currentMouseX - m_thumbRects[i].x;
								break;
							case JSlider.VERTICAL:
								offset = currentMouseY - m_thumbRects[i].y;
								break;
							default:
								break;
						}
						m_isDragging = true;

						// The slider base class has only one thumb rect. This behavior
						// doesn't work with a slider consisting of multiple
						// thumbs, so we are modifying the setting
						// of the base class instance variable.
						thumbRect = m_thumbRects[i];
						// Bounded mode limits the thumb to its index neighbours, which assumes the
						// values ascend with the index.
						if (l_bounded) 
						{
							l_neighbours[0] = 
								(i - 1 < 0 ? -1 : i - 1);
							l_neighbours[1] = 
								(i + 1 >= m_thumbCount ? -1 : i + 1);
						} 
						else 
						{
							// Unbounded thumbs get the whole track, and the last hit thumb becomes
							// current.
							if (m_currentIndex != i)
							{
								((RangeSliderCtrl)slider).setValueIsAdjustingAt(m_currentIndex, false);
							}
							m_currentIndex = i;
							((RangeSliderCtrl)slider).setValueIsAdjustingAt(i, true);
							l_neighbours[0] = -1;
							l_neighbours[1] = -1;
						}

						setThumbBounds(l_neighbours);
					}
				}
				// A thumb was hit, so there is no track scrolling.
				if (m_minmaxIndices[0] > -1) 
				{
					return;
				}


				// A press on the track moves the thumb nearest to the press, not a fixed one.
				m_currentIndex = findClosest(currentMouseX, currentMouseY, l_neighbours, -1);

				// The slider base class has only one thumb rect. This behavior
				// doesn't work with a slider consisting of multiple
				// thumbs, so we are modifying the setting
				// of the base class instance variable.
				thumbRect = m_thumbRects[m_currentIndex];
				m_isDragging = false;
				((RangeSliderCtrl)slider).setValueIsAdjustingAt(m_currentIndex, true);

				Dimension l_sbSize = slider.getSize();
				int l_direction = POSITIVE_SCROLL;

				switch (slider.getOrientation()) 
				{
					case JSlider.VERTICAL:
						// A zero-size thumb has no position to compare against, so the component
						// centre is used instead.
						if (thumbRect.isEmpty()) 
						{
							int l_scrollbarCenter = l_sbSize.height / 2;
							if (!drawInverted()) 
							{
								l_direction = (currentMouseY < l_scrollbarCenter)
										? POSITIVE_SCROLL
												: NEGATIVE_SCROLL;
							} 
							else 
							{
								l_direction = (currentMouseY < l_scrollbarCenter)
										? NEGATIVE_SCROLL
												: POSITIVE_SCROLL;
							}
						} 
						else 
						{
							int l_thumbY = thumbRect.y;
							if (!drawInverted()) 
							{
								// y grows downward, so a press above the thumb means higher values
								// unless the slider is inverted.
								l_direction = (currentMouseY < l_thumbY) ? POSITIVE_SCROLL
										: NEGATIVE_SCROLL;
							} 
							else 
							{
								l_direction = (currentMouseY < l_thumbY) ? NEGATIVE_SCROLL
										: POSITIVE_SCROLL;
							}
						}
						break;
					case JSlider.HORIZONTAL:
						if (thumbRect.isEmpty()) 
						{
							int l_scrollbarCenter = l_sbSize.width / 2;
							if (!drawInverted()) 
							{
								l_direction = (currentMouseX < l_scrollbarCenter)
										? NEGATIVE_SCROLL
												: POSITIVE_SCROLL;
							} 
							else 
							{
								l_direction = (currentMouseX < l_scrollbarCenter)
										? POSITIVE_SCROLL
												: NEGATIVE_SCROLL;
							}
						} 
						else 
						{
							int l_thumbX = thumbRect.x;
							if (!drawInverted()) 
							{
								// A press left of the thumb means lower values unless the slider
								// is inverted.
								l_direction = (currentMouseX < l_thumbX)
										? NEGATIVE_SCROLL
												: POSITIVE_SCROLL;
							} 
							else 
							{
								l_direction = (currentMouseX < l_thumbX)
										? POSITIVE_SCROLL
												: NEGATIVE_SCROLL;
							}
						}
						break;
					default:
						break;
				}
				
				scrollDueToClickInTrack(l_direction);

				Rectangle r = thumbRect;
				if (!r.contains(currentMouseX, currentMouseY)
						&&
						shouldScroll(l_direction)) 
				{
					// The timer is stopped before the direction is set so a running repeat picks
					// up the new direction.
					scrollTimer.stop();
					scrollListener.setDirection(l_direction);
					scrollTimer.start();
				}
			}

			// This method works out the thumb bounds in the track for a given range of values, as defined in 
			// the neigbours array; -1 stands for the end of the track.

			private void setThumbBounds(int[] neighbours) {
				int l_halfThumbWidth = thumbRect.width / 2;
				int l_halfThumbHeight = thumbRect.height / 2;

				switch (slider.getOrientation()) {
				case JSlider.HORIZONTAL:
					// The bounds are the centres of the adjacent thumbs, so a thumb can reach but
					// never pass its neighbour's value. -1 means the track end, and the right end
					// is the last pixel, x + width - 1.
					m_trackLeft = (neighbours[0] == -1) ? 
							trackRect.x
							: m_thumbRects[neighbours[0]].x + l_halfThumbWidth;
					m_trackRight = (neighbours[1] == -1) ? 
							trackRect.x + (trackRect.width - 1) 
							: m_thumbRects[neighbours[1]].x + l_halfThumbWidth;
					break;
				case JSlider.VERTICAL:
					// The top bound comes from the higher-index neighbour and the bottom bound
					// from the lower one, because higher values sit higher on a non-inverted
					// vertical track.
					m_trackTop = (neighbours[1] == -1) ? 
							trackRect.y
							: m_thumbRects[neighbours[1]].y + l_halfThumbHeight;
					m_trackBottom =  (neighbours[0] == -1) ?    
							trackRect.y + (trackRect.height - 1)  
							: m_thumbRects[neighbours[0]].y + l_halfThumbHeight;
					break;
				default :
					break;
				}
			}

			/**
			 * Finds the thumbs on each side of (x, y), skipping the excluded and the disabled
			 * thumb, and stores them in neighbours. Horizontally, neighbours[0] is the thumb whose
			 * right edge is at or left of x and nearest to it, and neighbours[1] is the thumb
			 * whose left edge is at or right of x and nearest to it. Vertically, neighbours[0] is
			 * the nearest thumb above the point and neighbours[1] the nearest below. A thumb
			 * containing the point matches neither side.
			 */
			private int findClosest(int x, int y, int[] neighbours, int excluded) 
			{
				int l_or = slider.getOrientation();
				int l_rightMin = Integer.MAX_VALUE;
				// Integer.MIN_VALUE is not used here because Math.abs of it stays negative and
				// would always win the comparison below; with -MAX_VALUE, a side with no candidate
				// keeps a distance of MAX_VALUE.
				int l_leftMin = - Integer.MAX_VALUE;
				int l_closest;
				int l_dx = 0;
				int l_dxw = 0;
				int l_dy = 0;
				int l_dyh = 0;

				neighbours[0] = -1;
				neighbours[1] = -1;

				for (int i=0; i<m_thumbCount; i++) 
				{
					if (i != excluded && i != m_disabledIndex) 
					{
						switch (l_or) 
						{
							case JSlider.VERTICAL:
								l_dy = (m_thumbRects[i].y- y);
								l_dyh = (m_thumbRects[i].y + m_thumbRects[i].height - y);
								if (l_dyh <= 0 && l_dyh > l_leftMin) 
								{
									l_leftMin = l_dyh;
									neighbours[0] = i;
								}
								if (l_dy >= 0 && l_dy <= l_rightMin) 
								{
									l_rightMin = l_dy;
									neighbours[1] = i;
								}
								break;
							case JSlider.HORIZONTAL:
								l_dx = (m_thumbRects[i].x - x);
								l_dxw = (m_thumbRects[i].x + m_thumbRects[i].width - x);
								if (l_dxw <= 0 && l_dxw >= l_leftMin) 
								{
									l_leftMin = l_dxw;
									neighbours[0] = i;
								}
								if (l_dx >= 0 && l_dx < l_rightMin) 
								{
									l_rightMin = l_dx;
									neighbours[1] = i;
								}
								break;
							default:
								break;
						}
					}
				}

				// The nearer side wins and a tie goes to neighbours[0]. If no thumb was found on
				// either side, both distances are MAX_VALUE, neighbours[0] is -1, and the method
				// falls back to thumb 0.
				l_closest = (Math.abs(l_leftMin) <= Math.abs(l_rightMin)) 
				? neighbours[0] : neighbours[1];

				return (l_closest == -1) ? 0 : l_closest;

			}


			/**
			 * Moves the grabbed thumb; in bounded mode it is constrained by its
			 * neighbours.
			 */
			public void mouseDragged(MouseEvent e) 
			{      
				((RangeSliderCtrl)slider).setValueBeforeStateChange(((RangeSliderCtrl)slider).getValueAt(m_currentIndex));
				int l_thumbMiddle = 0;
				boolean l_bounded = ((RangeSliderCtrl)slider).isBounded();
				if (!slider.isEnabled()) 
				{
					return;
				}
				currentMouseX = e.getX();
				currentMouseY = e.getY();

				// A press on the track rather than a thumb leaves m_isDragging false, so only a
				// thumb grabbed on press can be dragged.
				if (!m_isDragging) 
				{
					return;
				}


				switch (slider.getOrientation()) 
				{
					case JSlider.VERTICAL:
						int l_halfThumbHeight = thumbRect.height / 2;
						int l_thumbTop = e.getY() - offset;

						// Adjust for bounded thumbs 
						if (l_bounded) 
						{
							final int[] l_neighbours = new int[2];
							int l_idx = -1;
							// Overlapping thumbs are resolved by drag direction from the press
							// point. Dragging down (towards lower values) takes the lowest index
							// and dragging up takes the highest, so the thumbs keep their index
							// order.
							l_idx = (e.getY() - m_firstXY[1]) > 0 
									? m_minmaxIndices[0] : m_minmaxIndices[1];
							// The range is collapsed to the chosen thumb, so later drag events in
							// the same gesture keep moving that thumb.
							l_idx = m_minmaxIndices[1] = m_minmaxIndices[0] = l_idx;

							// No thumb was hit on press, so nothing is moved.
							if (l_idx == -1) 
							{
								break;
							}
							l_neighbours[0] = 
								(l_idx - 1 < 0 ? -1 : l_idx - 1);
							l_neighbours[1] = 
								(l_idx + 1 >= m_thumbCount ? -1 : l_idx + 1);
							thumbRect = m_thumbRects[l_idx];
							m_currentIndex =  l_idx;
							((RangeSliderCtrl)slider).setValueIsAdjustingAt(l_idx, true);
							setThumbBounds(l_neighbours);
						}
						
						// This keeps the thumb centre inside [m_trackTop, m_trackBottom], the same
						// rule as the horizontal case.
						l_thumbTop = Math.max(l_thumbTop, m_trackTop - l_halfThumbHeight);
						l_thumbTop = Math.min(l_thumbTop, m_trackBottom - l_halfThumbHeight);
						setThumbLocation(thumbRect.x, l_thumbTop);
						l_thumbMiddle = l_thumbTop + l_halfThumbHeight;
						((RangeSliderCtrl)slider).setValueAt(m_currentIndex, valueForYPosition(l_thumbMiddle)); 
						break;

					case JSlider.HORIZONTAL:
						int l_halfThumbWidth = thumbRect.width / 2;
						int l_thumbLeft = e.getX() - offset;
						
						final int[] l_neighbours = new int[2];
						if (l_bounded) {
							int l_idx = -1;
							// Dragging left, or not moving at all, takes the lowest overlapping
							// index and dragging right takes the highest.
							l_idx = (e.getX() - m_firstXY[0]) <= 0 
									? m_minmaxIndices[0] : m_minmaxIndices[1];
									l_idx = m_minmaxIndices[1] = m_minmaxIndices[0] = l_idx;
									if (l_idx == -1) 
									{
										break;
									}
									l_neighbours[0] = 
										(l_idx - 1 < 0 ? -1 : l_idx - 1);
									l_neighbours[1] = 
										(l_idx + 1 >= m_thumbCount ? -1 : l_idx + 1);
									thumbRect = m_thumbRects[l_idx];
									m_currentIndex =  l_idx;
									((RangeSliderCtrl)slider).setValueIsAdjustingAt(l_idx, true);
									setThumbBounds(l_neighbours);
						}
						
						// This keeps the thumb centre inside [m_trackLeft, m_trackRight]. For
						// example, with m_trackLeft 45 and half width 5, thumbLeft is at least 40,
						// which puts the centre at 45.
						l_thumbLeft = Math.max(l_thumbLeft, m_trackLeft - l_halfThumbWidth);
						l_thumbLeft = Math.min(l_thumbLeft, m_trackRight - l_halfThumbWidth);
						setThumbLocation(l_thumbLeft, thumbRect.y);
						l_thumbMiddle = l_thumbLeft + l_halfThumbWidth;
			((RangeSliderCtrl)slider).setValueAt(m_currentIndex, valueForXPosition(l_thumbMiddle));
			break;
		default:
			return;
		} // switch                                                             
	}

	/**
	 * Ends the adjustment of the current thumb.
	 */
	public void mouseReleased(MouseEvent e) 
	{
		if (!slider.isEnabled()) 
		{
			return;
		}
		// The grab offset is cleared so the next press starts fresh.
		offset = 0;
		scrollTimer.stop();
		if (slider.getSnapToTicks()) 
		{
			m_isDragging = false;
			((RangeSliderCtrl)slider).setValueIsAdjustingAt(m_currentIndex, false);

		} 

		else 
		{
			((RangeSliderCtrl)slider).setValueIsAdjustingAt(m_currentIndex, false);
			m_isDragging = false;
		}
		// This repaints so the current thumb is drawn on top again.
		slider.repaint();
	}
}
}

	private boolean m_bounded;

	private Color m_currentThumbColor;

	/**
	 * This holds the current thumb's value just before the latest drag step. mouseDragged records
	 * it before it moves the thumb.
	 */
	private transient int  m_valueBeforeStateChange;	
	
	public static final int RESULT_SLIDER = 0;
	public static final int GRADIENT_SLIDER = 1;
	public static final int EDGE_SLIDER = 2;
	
	static int ms_paint = 0;
	
	public int m_orientation;
	public int m_type;
	
	/**
	 * Array of BoundedRangeModel.
	 */
	private BoundedRangeModel[] m_sliderModels;

	/**
	 * Constructs a slider with the given values.
	 * 
	 * @param orientation Orientation for the slider.
	 * @param min Minimum value.
	 * @param max Maximum value.
	 * @param values Initial thumb values.
	 */
	public RangeSliderCtrl(int orientation, int min, int max, int[] values) 
	{
		m_bounded = false;
		m_currentThumbColor = Color.red;
		
		checkOrientation(orientation);
		this.orientation = orientation;
		setNumberOfThumbs(min, max, values);
		m_type = RESULT_SLIDER;
	}

	/**
	 * Constructs a slider with the specified number of values.
	 * 
	 * @param orientation Orientation of the slider.
	 * @param min Minimum value.
	 * @param max Maximum value.
	 * @param numOfValues Number of values for this slider.
	 */
	public RangeSliderCtrl(int orientation, int min, int max, int numOfValues) 
	{
		m_bounded = false;
		m_currentThumbColor = Color.red;
		
		checkOrientation(orientation);
		this.orientation = orientation;
		setNumberOfThumbs(min, max, numOfValues);
		m_type = RESULT_SLIDER;
	}

	/**
	 * Constructs a horizontal slider from 0 to 100 with one thumb at 50.
	 */
	public RangeSliderCtrl() 
	{
		this(HORIZONTAL, 0, 100, (int[]) null);
	}

	/**
	 * Constructs a slider from 0 to 100 with one thumb at 50.
	 * 
	 * @param orientation Orientation for the slider.
	 */
	public RangeSliderCtrl(int orientation) 
	{
		this(orientation, 0, 100, (int[]) null);
	}

	/**
	 * Constructs a horizontal slider with one thumb at 50.
	 * 
	 * @param min Minimum value for the slider.
	 * @param max Maximum value for the slider.
	 */
	public RangeSliderCtrl(int min, int max) 
	{
		this(HORIZONTAL, min, max, (int[]) null);
	}
	
	public void setCurrentThumbColor(final Color c)
	{
		this.m_currentThumbColor = c;
	}
	
	public Color getCurrentThumbColor()
	{
		return this.m_currentThumbColor;
	}

	/**
	 * Returns the trackBuffer.
	 * 
	 * @return Returns the trackBuffer.
	 */
	public int getTrackBuffer() 
	{
		// This requires the installed UI to be a RangeSliderUI, which updateUI guarantees once
		// models exist.
		return ((RangeSliderUI) ui).getTrackBuffer();
	}

	/**
	 * Checking for the legality of the orientation argument.
	 * 
	 * @param or
	 */
	private void checkOrientation(final int or) 
	{
		switch (or) {
		case HORIZONTAL:
		case VERTICAL:
			return;
		default:
			throw new IllegalArgumentException("Orientation must be one of: VERTICAL, HORIZONTAL");
		}
	}

	/** 
	 * Installs a RangeSliderUI for the current thumbs.
	 */
	public void updateUI() 
	{      
		// JSlider's constructor calls updateUI before any models exist. That call is skipped, and
		// the real UI is installed once setNumberOfThumbs has created the models.
		if (m_sliderModels == null) 
		{
			return;
		}
		updateLabelUIs();
		// The thumb count must be set before setUI, because installUI sizes the rectangle array
		// from it. Thumb 1 is always the disabled thumb.
		RangeSliderUI l_ui = new RangeSliderUI(this);
		l_ui.setThumbCount(m_sliderModels.length);
		l_ui.setDisabledThumb(1);
		setUI(l_ui);
	}

	public int getNumberOfThumbs() 
	{
		return m_sliderModels.length;
	}

	/**
	 * Creates the specified number of thumbs and displaces the thumbs in some
	 * even distribution. The displacement is given by the range divided by the
	 * number of thumbs. This method deletes any previous thumbs, if present.
	 */
	private void setNumberOfThumbs(int min, int max, int num, final boolean useEndPoints) 
	{
		int[] l_values = createDefaultValues(min, max, num, useEndPoints);
		setNumberOfThumbs(min, max, l_values);
	}

	private void setNumberOfThumbs(int min, int max, int num) 
	{
		setNumberOfThumbs(min, max, num, false);
	}

	/**
	 * Creates one model per value; without values a single thumb at 50 is used.
	 * 
	 * @param min Minimum value in the range.
	 * @param max Maximum value in the range.
	 * @param values The values to set for the models.
	 */
	private void setNumberOfThumbs(int min, int max, int[] values) 
	{
		if (values == null || values.length < 1) 
		{
			// A null or empty array gives a single thumb at 50, kept within [min, max], because
			// DefaultBoundedRangeModel throws IllegalArgumentException for a value outside it.
			values = new int[] { Math.max(min, Math.min(max, 50)) };
		}
		final int l_num = values.length;
		m_sliderModels = new BoundedRangeModel[l_num];
		for (int i=0; i<l_num; i++) 
		{
			m_sliderModels[i] = new DefaultBoundedRangeModel(values[i], 0, min, max);
			m_sliderModels[i].addChangeListener(changeListener);
		}
		updateUI();
	}

	/**
	 * @param num
	 */
	public void setNumberOfThumbs(final int num) 
	{
		setNumberOfThumbs(num, false);
	}

	/**
	 * @param num
	 * @param useEndPoints
	 */
	public void setNumberOfThumbs(final int num, final boolean useEndPoints) 
	{
		// Nothing changes when the count is the same, even if useEndPoints differs. Otherwise all
		// values are replaced by defaults.
		if (this.getNumberOfThumbs() != num) 
		{
			setNumberOfThumbs(getMinimum(), getMaximum(), num, useEndPoints);
		}
	}

	/**
	 * @param values
	 */
	public void setNumberOfThumbs(final int[] values) 
	{
		setNumberOfThumbs(getMinimum(), getMaximum(), values);
	}


	/**
	 * @param type
	 */
	public void setType(final int type) 
	{
		// Unknown types are ignored and the previous type is kept.
		if (type == RESULT_SLIDER || type == GRADIENT_SLIDER || type == EDGE_SLIDER)
		{
			m_type = type;
		}
		
	}
	
	/**
	 * @param min
	 * @param max
	 * @param numOfValues
	 * @param useEndPoints
	 * @return
	 */
	private int[] createDefaultValues(final int min, final int max, final int numOfValues, final boolean useEndPoints) 
	{
		int[] l_values = new int[numOfValues];
		final int l_range = max - min;

		if (!useEndPoints) 
		{
			// Thumbs are spaced evenly inside the range, away from the ends. For example, 0..100
			// with 3 thumbs gives a step of 25 and values 25, 50, 75.
			final int l_step = l_range / (numOfValues + 1);
			for (int i=0; i<numOfValues; i++) 
			{
				l_values[i] = min + ((i + 1) * l_step);
			}
			return l_values;
		}

		if (numOfValues < 1) 
		{
			return new int[] {};
		}

		// With end points, the first and last thumbs sit at the minimum and maximum, and the inner
		// ones are spaced as above. For example, 0..100 with 4 thumbs gives 0, 33, 66, 100.
		l_values[0] = this.getMinimum();
		if (numOfValues < 2)
		{
			return l_values;
		}
		l_values[numOfValues - 1] = this.getMaximum();

		final int[] l_def = createDefaultValues(this.getMinimum(), this.getMaximum(), numOfValues - 2, false);
		for (int i=0; i<l_def.length; i++) 
		{
			l_values[i + 1] = l_def[i];
		}

		return l_values;
	}

	public int getCurrentThumbIndex() 
	{
		return ((RangeSliderUI) ui).getCurrentIndex();
	}

	/**
	 * Returns the current models.
	 * 
	 * @return BoundedRangeModel.
	 */
	public BoundedRangeModel getModel() 
	{
		// Base-class code that reads the model sees the thumb that was pressed most recently.
		return getModelAt(getCurrentThumbIndex());
	}

	/**
	 * Returns the specified models.
	 * 
	 * @return BoundedRangeModel.
	 */
	public BoundedRangeModel getModelAt(final int index) 
	{
		// An index past the end gives null, and callers such as getValueAt dereference the result
		// directly.
		if (m_sliderModels == null || index >= m_sliderModels.length) 
		{
			return null;
		}

		return m_sliderModels[index];
	}

	/**
	 * Ignored; models are set per thumb with setModelAt.
	 * 
	 * @param newModel New BoundedRangeModel
	 */
	public void setModel(final BoundedRangeModel newModel)
	{
	}

	/**
	 * Sets the model at the specified index
	 * 
	 * @param index of the model to change.
	 * @param newModel New BoundedRangeModel
	 */
	public void setModelAt(final int index, final BoundedRangeModel newModel) 
	{
		final BoundedRangeModel l_oldModel = getModelAt(index);
		if (l_oldModel != null) 
		{
			l_oldModel.removeChangeListener(changeListener);
		}
		m_sliderModels[index] = newModel;
		if (newModel != null) 
		{
			newModel.addChangeListener(changeListener);
			if (accessibleContext != null) 
			{
				accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_VALUE_PROPERTY, 
						(l_oldModel == null ? null : Integer.valueOf(l_oldModel.getValue())), newModel.getValue());
			}
		}

		firePropertyChange("model", l_oldModel, m_sliderModels[index]);
	}

	/**
	 * The minimum value for the slider. All minimums are set with this method.
	 * 
	 * @param minimum New minimum value.
	 */
	public void setMinimum(final int minimum) 
	{
		final int l_count = getNumberOfThumbs();
		// The old value reported comes from the current thumb's model only.
		final int l_oldMin = getModel().getMinimum();
		for (int i=0; i<l_count; i++) 
		{
			getModelAt(i).setMinimum(minimum);
		}
		firePropertyChange("minimum", Integer.valueOf(l_oldMin), Integer.valueOf(minimum));
	}

	/**
	 * The maximum value for the slider. All maximums are set with this method.
	 * 
	 * @param maximum New maximum value.
	 */
	public void setMaximum(final int maximum) 
	{
		final int l_count = getNumberOfThumbs();
		final int l_oldMax = getModel().getMaximum();
		for (int i=0; i<l_count; i++) 
		{
			getModelAt(i).setMaximum(maximum);
		}
		firePropertyChange("maximum", Integer.valueOf(l_oldMax), Integer.valueOf(maximum));
	}

	public int getValue() 
	{
		return getValueAt(getCurrentThumbIndex());
	}

	public int getValueAt(final int index) 
	{
		return getModelAt(index).getValue();
	}

	public void setValue(final int n) 
	{
		setValueAt(getCurrentThumbIndex(), n);
	}

	public void setValueAt(final int index, final int n) 
	{
		final BoundedRangeModel m = getModelAt(index);
		final int l_oldValue = m.getValue();
		m.setValue(n);
		if (accessibleContext != null) 
		{
			// The new value is read back because the model may clamp it. For example, setting 120
			// with max 100 and extent 0 reports 100.
			accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_VALUE_PROPERTY, l_oldValue, m.getValue());
		}
	}

	/**
	 * Sets all the values appropriate to the thumbs.
	 * 
	 * @param values The values to set.
	 */
	public void setValues(final int[] values) 
	{
		BoundedRangeModel m = getModelAt(0);
		int l_oldValue = 0;
		for (int i=0; i<values.length; i++) 
		{
			m = getModelAt(i);
			l_oldValue = m.getValue();
			m.setValue(values[i]);
		}
		// Only one accessibility event is fired, carrying the old and new value of the last model
		// set.
		if (accessibleContext != null) 
		{
			accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_VALUE_PROPERTY, l_oldValue, m.getValue());
		}
	}

	public boolean getValueIsAdjusting() 
	{
		boolean l_result = false;
		final int l_count = getNumberOfThumbs();
		for (int i=0; i<l_count; i++) 
		{
			// The slider counts as adjusting while any thumb is.
			l_result = l_result || getValueIsAdjustingAt(i);
		}
		return l_result;
	}

	public boolean getValueIsAdjustingAt(final int index) 
	{
		return getModelAt(index).getValueIsAdjusting();
	}

	public void setValueIsAdjusting(final boolean b) 
	{
		setValueIsAdjustingAt(getCurrentThumbIndex(), b);
	}

	public void setValueIsAdjustingAt(final int index, final boolean b) 
	{
		final BoundedRangeModel m = getModelAt(index);
		final boolean l_oldValue = m.getValueIsAdjusting();
		m.setValueIsAdjusting(b);      
		// BUSY is reported only when the adjusting flag actually changes.
		if (((l_oldValue != b) && (accessibleContext != null))) 
		{
			accessibleContext.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
					l_oldValue ? AccessibleState.BUSY : null,
							b ? AccessibleState.BUSY : null);
		}
	}

	public void setExtent(final int extent) 
	{
		final int l_count = getNumberOfThumbs();
		for (int i=0; i<l_count; i++) 
		{
			getModelAt(i).setExtent(extent);
		}
	}

	public void setBounded(final boolean b)
	{
		m_bounded = b;						
	}

	public boolean isBounded()	
	{
		return m_bounded;	
	}

	public int getValueBeforeStateChange()
	{
		return m_valueBeforeStateChange;
	}

	void setValueBeforeStateChange(final int v)
	{
		m_valueBeforeStateChange = v;
	}

} //end of class
