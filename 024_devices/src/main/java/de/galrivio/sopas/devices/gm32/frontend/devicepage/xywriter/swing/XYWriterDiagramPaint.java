package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing;

import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IXYWriterDiagramController;
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IXYWriterDiagramPaint;
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IXYWriterDiagramView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Paints the spectrum diagram either into the view's offscreen image or straight onto a given
 * Graphics for export. All geometry fields are shared by screen and export paints, so they hold
 * whichever size was painted last.
 */
public class XYWriterDiagramPaint implements IXYWriterDiagramPaint {

		// gui interface of the diagram package
	private IXYWriterDiagramView guiInterfaceDiagram;
	
		// interface to controller interface of the diagram package 
		// to get lambda or absorbance values, or to delete cross.
	private IXYWriterDiagramController cdi;
	
		// contains the methods to paint a status bar
	private DiagramStatusBar statusBar;
	
		// values of width and height of the diagram
	private int width = 0;
	private int height = 0;
	
		// dynamic values of the dimensions of the diagram rect
	private int rectTop = 0;
	private int rectBottom = 0;
	private int rectLeft = 0;
	private int rectRight = 0;
	
		// constant variable of the borderwidth of the diagram
	private final int borderWidth = 1;
	
		// the font to paint
	private Font font = new Font("SansSerif", Font.PLAIN, 9);
	
		// variable to set if fontmetrics must be initialized
	private boolean fontMetricsIsInit = false;
	
		// values of the cross position (on the first mouse click in or on the diagram)
	private int posXFirstCross = -1;
	private int posYFirstCross = -1;
	
		// values of the position of the 1:1 button
	private int posXOneToOneButton = 0;
	private int posYOneToOneButton = 0;

		// values of the dimension of the 1:1 button
	private int heightOneToOneButton = 0;
	private int weightOneToOneButton = 0;
	
		// array's of the polygon of the 1:1 button 
	private int polyX[] = new int[5]; 
	private int polyY[] = new int[5];
	
		// variable to set if the status bar must be shown
	private boolean statusBarIsShow = false;
	
		// variable to set of the filename must be shown
	private boolean writeFileName = false;
	
		// variable to set if only dots are to paint
	private boolean dotsOnly = false;
		
		// variable to set if the zoom mode is activate or not
	private boolean isInZoomMode = false;
	
		// all point in x,y-coordinates of the spectrum
	private LinkedList xPoints = new LinkedList();
	private Iterator iterXPoints;
	private LinkedList yPoints = new LinkedList();
	private Iterator iterYPoints;

		// offscreen for the spectrum
	private Image offScreen;
	private Graphics offScreenGraphics;
	
		// decimalformat for the axis inscription
	private DecimalFormat dfX = new DecimalFormat("#0.0");
	private DecimalFormat dfY = new DecimalFormat("#0.0000");


// ######################### constructor

	public XYWriterDiagramPaint(IXYWriterDiagramView _guiInterfaceDiagram, IXYWriterDiagramController _cdi) {
		guiInterfaceDiagram = _guiInterfaceDiagram;
		cdi = _cdi;

			// set the accuracy of calculating decimal values
		dfY.setMaximumFractionDigits(4);
		dfY.setMinimumFractionDigits(4);
		dfX.setMaximumFractionDigits(1);
		dfX.setMinimumFractionDigits(1);
	}


// ######################### methods


	@Override
	public void createTempSpecImage(File _tempFile) {
		// A null file returns without painting or writing anything.
		if(_tempFile == null) {
			return;
		}
				// create a bufferedimage in correct dimensions
		BufferedImage image = new BufferedImage(600, 380, BufferedImage.TYPE_INT_RGB);

				// from this a graphic is created on which all graphics elements are
				// drawn in the end of this method the encodedImage can be created, which contains
				// all this graphics
		Graphics g = image.getGraphics();
		// The export is always 600x380 and is painted directly onto this image, bypassing the
		// view's offscreen buffer.
		paint(g, 600, 380, true);
		g.dispose();

				// the encoder is used to create a jpg image
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(_tempFile);

			ImageWriter encoder = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam param = encoder.getDefaultWriteParam();
			// 0.99 keeps compression artefacts minimal for the fine grid lines.
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(0.99f);					// the new image must have a very good quality 
														// => argument .99f
			ImageOutputStream ios = ImageIO.createImageOutputStream(fos);
			encoder.setOutput(ios);
				// create a jpeg image and export it as a temporary file
			encoder.write(null, new IIOImage(image, null, null), param);
			ios.close();
			encoder.dispose();
		}
		catch (IOException e) {
			// An IOException is printed and not rethrown, so the caller cannot tell whether the
			// file was written.
			e.printStackTrace();
		}
		finally {
			if(fos != null) {
				try {
					fos.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * While the status bar is shown, the diagram itself is not redrawn. A screen paint copies the
	 * last offscreen image and lays the bar over it, and an export paint produces only the white
	 * background.
	 */
	public void paint(Graphics _g, int _width, int _height, boolean _pdfPrint) {

			// initialize the fontmetrics
		if(!fontMetricsIsInit) {
			guiInterfaceDiagram.createFontMetrics(font, _g);
			// Export paints never set the flag, so until a screen paint has run, every paint
			// creates the metrics again for its own Graphics.
			if(!_pdfPrint) {
				fontMetricsIsInit = true;
			}
		}

			// set the font object
		_g.setFont(font);

			// initialize background color white
		_g.setColor(Color.white);
		_g.fillRect(0,0,_width,_height);
		
			// compute values of the 1:1 button and the diagram dimension only if 
			// the width or height of the component has been changed
		if((width != _width) || (height != _height)) {
			width = _width;
			height = _height;
			computeRect();
		}

			// the following code is only executed if the status bar 
			// isn't shown
		if(!statusBarIsShow) {

				// if a jpg (or a pdf) must be created the param is true 
				// and the diagram is painted directly on the given graphics,
				// otherwise the offscreen image of the view is used
			if(!_pdfPrint) {
				offScreen = (Image) guiInterfaceDiagram.getImage();
				offScreenGraphics = offScreen.getGraphics();
			}
			else {
				offScreenGraphics = _g;
			}
			
				// set the font
			offScreenGraphics.setFont(font);
			
				// initialize background color white
			offScreenGraphics.setColor(Color.white);
			offScreenGraphics.fillRect(0,0,_width,_height);
	
				// draw the spectrum grid
			drawGrid(offScreenGraphics);
	
				// draw the spectrum
			drawSpectrum(offScreenGraphics);
	
				// draw the rect around the spectrum diagram with width 1	
			offScreenGraphics.drawRect(rectLeft, rectTop,
					rectRight-rectLeft, rectBottom-rectTop);
	
				// draw inscription in the spectrum diagram
			drawInscription(offScreenGraphics);
	
				// draw cross in the spectrum diagram
			drawCross(offScreenGraphics);
	
				// draw 1:1 withe the areas blank
			if(isInZoomMode) {
				drawOneToOneButton(offScreenGraphics);
			}
			
				// draw the filename above the diagram if parameter is set
			if(writeFileName) {
				drawFileName(offScreenGraphics);
			}
		}

			// only if the image isn't created to save as a JPG or PDF
			// then copy from the offscreen to the graphics and attach if necessary the status bar
		if(!_pdfPrint) {
			if (statusBarIsShow) {
				if (offScreen != null) {
					_g.drawImage(offScreen, 0, 0, null);
				}
				// The status bar is only ever created by
				// setSpecIsLoadMessageAndCreateDiagramStatusBar, so that must run before
				// setStatusBar(true) leads to a screen paint.
				statusBar.drawStatusBar(_g, width, height, cdi.getPercentLoadStatus());
			}
			else {
				if (offScreen != null) {
					_g.drawImage(offScreen, 0, 0, null);
				}
			}
		}
	}


	/**
	 * The diagram leaves one font height above it for the file name, two below for the x labels,
	 * and the width of "000000" plus 5 on the left for the y labels. With a 600x380 area, font
	 * height 12 and string width 36, this gives left 41, right 585, top 12 and bottom 356.
	 */
	private void computeRect() {
	
			// compute the dimension of the diagram
		rectTop = Math.round(guiInterfaceDiagram.getFontHeight(font) * 1L);
		rectLeft = guiInterfaceDiagram.getStringWidth(font, "000000") + 5;  	// + 5 screendesign
		rectRight = width-15; 													// -15 == -5 screendesign for diagram 
																							//   -5 screendesign for 1:1 button 
																							//   -5 one to one button, left ceiling starts at zero
		rectBottom = height - Math.round(guiInterfaceDiagram.getFontHeight(font) * 2L);
	
				// compute the dimension of the 1:1 button
		weightOneToOneButton = 35;
		heightOneToOneButton = 25;
	
				// compute the position of the 1:1 button
		posXOneToOneButton = rectRight - 5 - weightOneToOneButton;
		posYOneToOneButton = rectTop + 5;
	
				// the lens polygon is shifted 16 pixels to the right
				// and 2 pixels to the bottom inside the button
		polyX[0] = posXOneToOneButton + 9 + 16;
		polyX[1] = posXOneToOneButton + 15 + 16;
		polyX[2] = posXOneToOneButton + 15 + 16;
		polyX[3] = posXOneToOneButton + 13 + 16;
		polyX[4] = posXOneToOneButton + 7 + 16;
		polyY[0] = posYOneToOneButton + 9 + 2;
		polyY[1] = posYOneToOneButton + 15 + 2;
		polyY[2] = posYOneToOneButton + 17 + 2;
		polyY[3] = posYOneToOneButton + 17 + 2;
		polyY[4] = posYOneToOneButton + 11 + 2;
	}


	private void drawGrid(Graphics g) {
	
			//instance-variable to the dimension of the spectrum graphpic
		int graphWd = rectRight - rectLeft;
		int graphHt = rectBottom - rectTop;
	
			//instance-variable to get the division of gridlines on the x and y axis determined	
			//on the number of grid lines and text displayed on the x and y axis
		int intXInterval = getDivisionWidth(rectRight ,rectLeft);
		int intYInterval = getDivisionHeight(rectBottom, rectTop);
	
			// set a light grey color to paint in the spectrumdiagram        
		g.setColor(Color.lightGray);
			// draw the gridlines on the basis of division, number of grid lines and 
			// text displayed on the x and y axis
			// if interval 0, 1, 2 then draw for 0, 1/2 and max a line
			// if interval 3 then draw for 0, 1/4, 1/2, 1/12 and max a line
			// if interval 4 then draw a line for every even s
			// for any other interval draw 10 lines
		switch(intXInterval) {
			case 0:
			case 1:
			case 2:
					// x-axis division at the zero value, the middle value (Width/2)
					// and the maximum value (Width) of the x-axis
				doRightXDivision( g ,graphWd); // draw line for the max value
				doRightXDivision( g ,(int)Math.ceil(graphWd/2.0f)); // draw line for the middle value
				doRightXDivision( g , 0); //draw line for the zero value
				break;
			case 3:
					// x-axis division at 0, Width/4, Width/2, Width/12 and Width
				doRightXDivision( g , 0);
				doRightXDivision( g , graphWd/4);
				doRightXDivision( g , graphWd/2);
				doRightXDivision( g , graphWd/12);
				doRightXDivision( g , graphWd);
				break;
			case 4:
				// Only even s is drawn, giving 0, 20, 40, 60 and 80 percent from the right. No
				// grid line is drawn at 100 percent, where the left border lies.
				for(int s = 0; s != 10; s++) {
						// "s" gains values from 0 to 9, for every even s a line is drawn
					if(s % 2 == 0) {
						doRightXDivision( g ,Math.round( (float)graphWd * s / 10.0f ) );
					}
				}
				break;
			default:
					// "s" gains values from 0 to 9, for every s a grid line is drawn
					// at the respective value of the x-axis
				for(int s = 0; s != 10; s++) {
					doRightXDivision( g,Math.round((float)graphWd * s / 10.0f) );
				}
				break;
		}

		switch(intYInterval) {
			case 0:
			case 1:
			case 2:
					// y-axis division at the zero value, the middle value (Height/2)
					// and the maximum value (Height) of the y-axis
				doRightYDivision( g , graphHt); // draw line for the max value
				doRightYDivision( g , graphHt/2); // draw line for the middle value
				doRightYDivision( g , 0); //draw line for the zero value
				break;
			case 3:
					// y-axis division at 0, Height/4, Height/2, Height/12 and Height
				doRightYDivision( g , 0);
				doRightYDivision( g ,graphHt/4);
				doRightYDivision( g ,graphHt/2);
				doRightYDivision( g ,graphHt/12);
				doRightYDivision( g ,graphHt);
				break;
			case 4:
				for(int s = 0; s != 10; s++) {
						// "s" gains values from 0 to 9, for every even s a line is drawn
					if(s % 2 == 0) {
						doRightYDivision( g ,Math.round( (float)graphHt * s / 10.0f ) );
					}
				}
				break;
			default:
					// "s" gains values from 0 to 9, for every s a grid line is drawn
					// at the respective value of the y-axis
				for(int s = 0; s != 10; s++) {
					doRightYDivision( g ,Math.round((float)graphHt * s / 10.0f) );
				}
				break;
		}
			// set the color back to black     
		g.setColor(Color.black);
	}


	/**
	 * The amount is measured from the right edge: 0 puts the line on rectRight, graphWd puts it on
	 * rectLeft. The 1 px inset keeps the line inside the border.
	 */
	private void doRightXDivision(Graphics g, int amount) {
			// a line is drawn vertical 
		g.drawLine(rectRight - amount, rectTop + 1, rectRight - amount, rectBottom - 1);
	}


	/**
	 * The amount is measured down from rectTop, so 0 is the top edge, which matches the axis
	 * labels where FMaxY sits at amount 0.
	 */
	private void doRightYDivision(Graphics g, int amount) {
			// a line is drawn horizontal 
		g.drawLine(rectLeft + 1, rectTop + amount, rectRight - 1, rectTop + amount);
	}


	private void drawSpectrum(Graphics g) {
	
			// set a red color for paint in spectrumdiagram
		g.setColor(Color.red);
	
		try {
				// if no spectrum is loading and a spectrum is given (no 0-spectrum)
			if(!statusBarIsShow && (cdi.getXArrayLength() != 0)) {

					// clear all points in x,y-coordinates
				xPoints.clear();
				yPoints.clear();

					// helpvariable for spectral values from the controller
				float helpY = 0.0f;

					// run through all given Point_y values
				for(int i = 0; i < cdi.getXArrayLength(); i++) {
					helpY = cdi.getSpectrumValueOfIndex(i);

					if(Float.isNaN(helpY)) {
						// The pair (-1, -1) marks a NaN sample. It is skipped in cross mode, and
						// no line is drawn to or from it, which leaves a gap in the curve.
						yPoints.add(new Integer(-1));
						xPoints.add(new Integer(-1));
					}
					else if(Float.isInfinite(helpY)) {
						helpY = cdi.getSpectrumValueOfIndex(i);
						yPoints.add(new Integer((int) normalizedPtY(helpY)));
						xPoints.add(new Integer((int) normalizedPtX(cdi.getWaveValueOfIndex(i))));
						helpY = cdi.getSpectrumValueOfIndex(i);
						yPoints.add(new Integer((int) normalizedPtY(helpY)));
						xPoints.add(new Integer((int) normalizedPtX(cdi.getWaveValueOfIndex(i))));
					}
					else { 
							// add the normalized values in the coordinates lists
						yPoints.add(new Integer((int) normalizedPtY(helpY)));
						xPoints.add(new Integer((int) normalizedPtX(cdi.getWaveValueOfIndex(i))));
					}
				}
			}

				// if there are points in the lists
				// then paint the coordinates of the lists
			if(xPoints.size() != 0) {

					// get a list interator
				iterXPoints = xPoints.iterator();
				iterYPoints = yPoints.iterator();
	
					// set two temporary values of the first elements in the iterator lists
				int x = ((Integer)iterXPoints.next()).intValue();
				int y = ((Integer)iterYPoints.next()).intValue();
	
					// if dotsOnly isn't set, every point is drawn as a small cross
				if(!dotsOnly) {
						// go through all point keys
					do {						
							// draw normal poins
						if(!((x == -1) && (y == -1))) {
							g.drawLine(rectLeft + x, rectBottom-y-1, rectLeft + x, rectBottom-y+1);
							g.drawLine(rectLeft + x-1, rectBottom-y, rectLeft + x+1, rectBottom-y);
						}
						// The do/while reads one element ahead. A next() past the end throws
						// NoSuchElementException, which the catch below ends quietly, leaving the
						// colour red.
						x = ((Integer)iterXPoints.next()).intValue();
						y = ((Integer)iterYPoints.next()).intValue();
					}
						// run through all given Point_y values
					while(iterXPoints.hasNext());
						// draw last point
					if(!((x == -1) && (y == -1))) {
						g.drawLine(rectLeft + x, rectBottom-y-1, rectLeft + x, rectBottom-y+1);
						g.drawLine(rectLeft + x-1, rectBottom-y, rectLeft + x+1, rectBottom-y);
					}
				}
					// otherwise the points are connected with lines
				else {
						// set second element 
					int nextX = ((Integer)iterXPoints.next()).intValue();
					int nextY = ((Integer)iterYPoints.next()).intValue();

						// go through all point keys
					do {
							// draw a line between two valid points
						if(!((x == -1) && (y == -1)) && !((nextX == -1) && (nextY == -1))) {
							g.drawLine(rectLeft + x, rectBottom-y, rectLeft + nextX, rectBottom-nextY);
						}
						x = nextX;
						y = nextY;
	
						nextX = ((Integer)iterXPoints.next()).intValue();
						nextY = ((Integer)iterYPoints.next()).intValue();
					}
						// run through all given Point_y values
					while(iterXPoints.hasNext());
						// draw last line
					if(!((x == -1) && (y == -1)) && !((nextX == -1) && (nextY == -1))) {
						g.drawLine(rectLeft + x, rectBottom-y, rectLeft + nextX, rectBottom-nextY);
					}
				}
			}
			
				// set the color back to black	
			g.setColor(Color.black);
		}
		catch(NoSuchElementException e) {
			// the iterator list has no further elements
		}
	}


	/**
	 * Maps [FMinX, FMaxX] onto [0, width]. With min 200, max 800, a 400 px width and a point at
	 * 500, the result is 200 px. If the range is zero, the raw value comes back unscaled.
	 */
	private double normalizedPtX(double aPoint) {
			// calculate the normalize x-value        
		if((cdi.getFMaxX() - cdi.getFMinX()) != 0) {
			return ((aPoint - cdi.getFMinX()) * (rectRight - rectLeft)) /
				(cdi.getFMaxX() - cdi.getFMinX());
		}
		else {
			return aPoint;
		}
	}


	/**
	 * Same mapping for y onto [0, height], with the raw value returned when FMaxY equals FMinY.
	 */
	private double normalizedPtY(double aPoint) {
			// calculate the normalize y-value        
		if((cdi.getFMaxY() - cdi.getFMinY()) != 0) {
			return ((aPoint - cdi.getFMinY()) * (rectBottom - rectTop)) /
				(cdi.getFMaxY() - cdi.getFMinY());
		}
		else {
			return aPoint;
		}		
	}


	/**
	 * X labels use the same distance-from-the-right measure as the grid. The value at amount i/10
	 * of the width is FMaxX - range * i / 10, so amount 0 is labelled FMaxX.
	 */
	private void drawInscription(Graphics g) {
	
			// only if the status bar isn't shown
		if(!statusBarIsShow) {
				// set black color to paint in spectrum diagram    
			g.setColor(Color.black);
	
				// helpvariable for graphwith
			int graphHt = rectRight - rectLeft;
	
				// helpvariable for positioning of inscription
			int interval = getDivisionWidth(rectRight ,rectLeft);
			
				// helpvariable to set the rang of the x-values
			float range = (cdi.getFMaxX() - cdi.getFMinX());
			
			switch(interval) {
					// if interval of division is 0, then only a tick in the middle of the x-axis is drawn
				case 0:
					// graphHt / 2 is integer division before Math.round, so an odd width of 301
					// gives 150.
					g.drawLine(rectLeft + Math.round(graphHt / 2), rectBottom - 1 - 5,
						rectLeft + Math.round(graphHt / 2), rectBottom-1);
					break;
				case 1:
						// if interval of division is 1, then xaxis middle value is enterd
					doRightXTextDivision(g, Math.round(graphHt / 2), range / 2.0f + cdi.getFMinX());
					break;
				case 2:
						// if interval of division is 2, then x-axis maximum value is enterd ,xaxis middle values and x-axis zero value
					doRightXTextDivision(g, graphHt, cdi.getFMinX());
					doRightXTextDivision(g, Math.round(graphHt / 2), range / 2.0f + cdi.getFMinX());
					doRightXTextDivision(g, 0, cdi.getFMaxX());
					break;
				case 3:
						// if interval of division is 3, then x-axis maximum value is enterd ,x-axis middle values, x-axis zero value
						// and the values at 1/4 and 1/12
					doRightXTextDivision(g, 0, cdi.getFMaxX());
					doRightXTextDivision(g, Math.round(graphHt / 4), range / (12.0f + cdi.getFMinX()));
					doRightXTextDivision(g, Math.round(graphHt / 2), range / 2.0f + cdi.getFMinX());
					doRightXTextDivision(g, Math.round(graphHt / 12), range / (4.0f + cdi.getFMinX()));
					doRightXTextDivision(g, graphHt, cdi.getFMinX());
					break;
				case 4:
					// Labels go at odd tenths here, while grid case 4 draws lines at even tenths.
					for(int i = 0; i <= 10; i++) {
							// "i" gains values from 0 to 10, for every odd i the value 
							// is drawn.
						if((i % 2) != 0) {
							doRightXTextDivision(g, Math.round((float)graphHt * (i) / 10.0f),
									(range * (10 - i) / 10.0f) + cdi.getFMinX());
						}
					}
					break;
				default:
						// "i" gains values from 0 to 10, for every i the
						// respective value of the x-axis is drawn.
					for(int i = 0; i <= 10; i++) {
						doRightXTextDivision(g, Math.round((float)graphHt * (i) / 10.0f),
								(range * (10 - i) / 10.0f) + cdi.getFMinX());
					}
					break;
			}
				// helpvariable for graphheight
			graphHt = rectBottom - rectTop;
	
			range = (cdi.getFMaxY() - cdi.getFMinY());
			interval = getDivisionHeight(rectBottom, rectTop);
	
			switch(interval) {
					// intrval is 0 for y-axis, so only a tick in the middle is drawn
				case 0:
					g.drawLine(rectLeft, rectTop + Math.round(graphHt / 2),
						rectLeft + 5, rectTop + Math.round(graphHt / 2));
					break;
				case 1:
						// if interval is 1 then the middle value is put
					doRightYTextDivision(g, Math.round(graphHt / 2), range / 2.0f + cdi.getFMinY());
					break;
				case 2:
						// interval is 2 then maximum and middle and min values are put
					doRightYTextDivision(g, graphHt, cdi.getFMinY());
					doRightYTextDivision(g, Math.round(graphHt / 2), range / 2.0f + cdi.getFMinY());
					doRightYTextDivision(g, 0, cdi.getFMaxY());
					break;
				case 3:
						// if interval is 3 then maximum and middle and min values
						// and the values at 1/4 and 1/12 are put
					doRightYTextDivision(g, 0, cdi.getFMaxY());
					doRightYTextDivision(g, Math.round(graphHt / 4), range / (12.0f + cdi.getFMinY()));
					doRightYTextDivision(g, Math.round(graphHt / 2), range / 2.0f + cdi.getFMinY());
					doRightYTextDivision(g, Math.round(graphHt / 12), range / (4.0f + cdi.getFMinY()));
					doRightYTextDivision(g, graphHt, cdi.getFMinY());
					break;
				case 4:
					for(int j = 0; j <= 10; j++) {
							// "j" gains values from 0 to 10, for every odd j the value is drawn.
						if((j % 2) != 0) {
							doRightYTextDivision(g, Math.round((float)graphHt * (j) / 10.0f),
									(range * (10 - j) / 10.0f) + cdi.getFMinY());
						}
					}
					break;
				default:
					for(int j = 0; j <= 10; j++) {
							// "j" gains values from 0 to 10, for every j the
							// respective value of the y-axis is drawn.
						doRightYTextDivision(g, Math.round((float)graphHt * (j) / 10.0f),
								(range * (10 - j) / 10.0f) + cdi.getFMinY());
					}
					break;
			}
		}
	}


	/**
	 * The tick runs 5 px below the bottom border, and the text is centred on it by half its width,
	 * with its baseline 15 px under rectBottom.
	 */
	private void doRightXTextDivision(Graphics _g, int _amount, float _value) {
		_g.drawLine(rectRight - _amount, rectBottom + 1 + 5,
			rectRight - _amount, rectBottom + 1);
		_g.drawString(dfX.format(_value),
			rectRight -
			Math.round(guiInterfaceDiagram.getStringWidth(font, dfX.format(_value)) / 2) -
			_amount, rectBottom + 15);
	}


	/**
	 * The tick points 5 px left of the border. Non-negative values are shifted right by the width
	 * of "-" so their digits line up with negative ones. With a 12 px font, the baseline is 2 px
	 * above the tick.
	 */
	private void doRightYTextDivision(Graphics _g, int _amount, float _value) {
		_g.drawLine(rectLeft, rectTop + _amount, rectLeft - 5,
			rectTop + _amount);
		if(_value >= 0.0f) {
			_g.drawString(dfY.format(_value),
				guiInterfaceDiagram.getStringWidth(font, "-") + 3,
				(rectTop + _amount) -
				(Math.round(guiInterfaceDiagram.getFontHeight(font)) - 10));
		}
		else {
			_g.drawString(dfY.format(_value), 3,
				(rectTop + _amount) -
				(Math.round(guiInterfaceDiagram.getFontHeight(font)) - 10));
		}
	}


	@Override
	public void drawCross(int posX, int posY) {

			// set the position x and y to the cross variables
		posXFirstCross = posX;
		posYFirstCross = posY;
		
			// repaint the component to show the cross
		if(!statusBarIsShow) {
			guiInterfaceDiagram.repaint();
		}
	}


	/**
	 * A negative coordinate means no cross is set, which is the -1 state deletCross leaves.
	 */
	private void drawCross(Graphics g) {
	
		try {
				// set a blue color for paint the cross in diagram
			g.setColor(Color.blue);
	
				// only if a cross position is set
			if(!((posXFirstCross < 0) || (posYFirstCross < 0))) {
				g.drawLine(posXFirstCross - 5, posYFirstCross,
					posXFirstCross + 5, posYFirstCross);
				g.drawLine(posXFirstCross, posYFirstCross - 5,
					posXFirstCross, posYFirstCross + 5);
			}
		}
		catch(NullPointerException npe) {
				// helpmethod to delet the first mouse click
			cdi.deleteFirstMouseClickIsIn();
		}
	}


	@Override
	public void deletCross() {
		
			// delete the cross variables
		posXFirstCross = -1;
		posYFirstCross = -1;
	
			// repaint the component
		guiInterfaceDiagram.repaint();
	}


	/**
	 * Drawn with a size of weight-1 and height-1 so the filled and outlined button covers exactly
	 * 35 x 25 px. The light and dark inner lines give it a raised bevel.
	 */
	private void drawOneToOneButton(Graphics g) {
	
				// Set light button color
		g.setColor(new Color(192, 192, 192));
		g.fillRect(
			posXOneToOneButton,
			posYOneToOneButton,
			weightOneToOneButton-1,
			heightOneToOneButton-1);
	
			// Set black outline color
		g.setColor(new Color(0, 0, 0));
		g.drawRect(
			posXOneToOneButton,
			posYOneToOneButton,
			weightOneToOneButton-1,
			heightOneToOneButton-1);
	
			// Set light inline color (ceiling)
		g.setColor(new Color(255, 255, 255));
		g.drawLine(
			posXOneToOneButton,
			posYOneToOneButton,
			posXOneToOneButton,
			heightOneToOneButton-2+posYOneToOneButton);
		g.drawLine(
			posXOneToOneButton,
			posYOneToOneButton,
			weightOneToOneButton-2+posXOneToOneButton,
			posYOneToOneButton);
	
			// Set dark inline color (ceiling)
		g.setColor(new Color(128, 128, 128));
		g.drawRect(
			posXOneToOneButton+1,
			posYOneToOneButton+1,
			weightOneToOneButton-3,
			heightOneToOneButton-3);
	
			// Set light inline color (floor)
		g.setColor(new Color(224, 224, 224));
		g.drawLine(
			posXOneToOneButton+1,
			posYOneToOneButton+1,
			posXOneToOneButton+1,
			heightOneToOneButton-3+posYOneToOneButton);
		g.drawLine(
			posXOneToOneButton+1,
			posYOneToOneButton+1,
			weightOneToOneButton-3+posXOneToOneButton,
			posYOneToOneButton+1);
	
			// Set black color
		g.setColor(new Color(0, 0, 0));
	
			// Set blue color of the lens
		g.setColor(Color.blue);
		// The lens polygon coordinates come from computeRect, so they follow the button position
		// only after a size change.
		g.fillPolygon(polyX, polyY, polyX.length);
	
			// Set black color of the outline
		g.setColor(Color.black);
		g.drawPolygon(polyX, polyY, polyX.length);
	
			// Set white color of the glass
		g.setColor(Color.white);
		g.fillRoundRect(posXOneToOneButton+16, posYOneToOneButton+2+2, 12, 12, 8, 8);
	
			// Set black color of the outline
		g.setColor(Color.black);
		g.drawRoundRect(posXOneToOneButton+16, posYOneToOneButton+2+2, 12, 12, 8, 8);
	
			// Write as a text with it
		g.drawString("1:1", posXOneToOneButton+3, posYOneToOneButton+21);
	}


	private void drawFileName(Graphics g) {
	
			// draw the filename above the diagram from the right position 
			// first get the complete filename with path
		String fileName = cdi.getCompleteFileName();

		if(fileName != null) {
			// Right-aligned to the diagram's right edge, with the baseline 2 px above rectTop
			// inside the band computeRect reserves. A null name draws nothing.
			g.drawString(fileName,
				rectRight - guiInterfaceDiagram.getStringWidth(font, fileName),
				rectTop-2); 								// screendesign !!!
		}
	}


	/**
	 * getStringWidth yields an int, so the division truncates before the factor 3 and ceil changes
	 * nothing. A 500 px width with a 40 px label gives 12 * 3 = 36, which falls into the default
	 * case.
	 */
	private int getDivisionWidth(int max ,int min) {

			// helpmethod to compute the x-axis division of the diagram 
			// from the diagram width and the text width of the maximum x value
		return (int)Math.ceil(((max - min) /
				(guiInterfaceDiagram.getStringWidth(font, Float.toString(cdi.getFMaxX())))) * 3);
	}


	private int getDivisionHeight(int max ,int min) {

			// helpmethod to compute the y-axis division of the diagram 
			// from the diagram height and the font height
		return (int)Math.ceil(((max - min) / guiInterfaceDiagram.getFontHeight(font)) * 2);
	}

// ######################### set methods

		// method to set if the statusbar shows when a spectrum is loaded
	@Override
	public void setStatusBar(boolean _b) {
		statusBarIsShow = _b;
	}
	
	
		// method to set if the diagram is in zoom mode
	@Override
	public void setIsInZoomMode(boolean _b) {
		isInZoomMode = _b;
	}
	
	
		// method to set if the filename should show on the diagram
	@Override
	public void setWriteFileName(boolean _b) {
		writeFileName = _b;
	}
	

		// method to set if only dots should be painted in the diagram
	@Override
	public void setDotsOnly(boolean _b) {
		dotsOnly = _b;
	}
	

// ######################### get methods
	
		// method to get rectLeft from the diagram
	@Override
	public int getZeroPointX() {
		// All geometry getters return 0 until the first paint. After createTempSpecImage they
		// return the 600x380 export geometry until a screen paint of another size.
		return rectLeft;
	}

	
		// method to get rectTop from the diagram
	@Override
	public int getZeroPointY() {
		return rectTop;
	}


		// method to get rectRight from the diagram
	@Override
	public int getSecondPointX() {
		return rectRight;
	}


		// method to get rectBottom from the diagram
	@Override
	public int getSecondPointY() {
		return rectBottom;
	}


		// method to get the rectRight - rectLeft from the diagram
	@Override
	public int getXRange() {
		return rectRight - rectLeft;
	}


		// method to get the rectBottom - rectTop from the diagram
	@Override
	public int getYRange() {
		return rectBottom - rectTop;
	}

	
		// method to get the left x point value of the oneToOneButton of the diagram
	@Override
	public int getPosXOneToOneButton() {
		return posXOneToOneButton;
	}
	
	
		// method to get the left y point value of the oneToOneButton of the diagram
	@Override
	public int getPosYOneToOneButton() {
		return posYOneToOneButton;
	}
	
	
		// method to get the weight of the oneToOneButton of the diagram
	@Override
	public int getWeightOneToOneButton() {
		return weightOneToOneButton;
	}


		// method to get the height of the oneToOneButton of the diagram
	@Override
	public int getHeightOneToOneButton() {
		return heightOneToOneButton;
	}


	/**
	 * Replaces any earlier bar. The message is fixed for this instance until the next call.
	 */
	@Override
	public void setSpecIsLoadMessageAndCreateDiagramStatusBar(String _message) {

		statusBar = new DiagramStatusBar(_message);
	}
}
