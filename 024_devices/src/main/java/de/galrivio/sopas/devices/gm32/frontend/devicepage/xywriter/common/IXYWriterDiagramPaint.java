package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import java.io.File;

/**
 * This interface provides all needed methods to be
 * able to control the view.
 * These are methods for the data zoom mode, the diagram size and some information
 * values about the diagram.
 */
public interface IXYWriterDiagramPaint
{
  /**
   * This method tells the view if it should only draw
   * points or draw lines between the points.
   * @param dO If true, only points will be drawn out of the diagram datas.
   */
  void setDotsOnly(boolean dO);


  /**
   * Returns the position of the right lower corner
   * of the diagram shape on x-axis.
   * @return The Width of the Diagram.
   */
  int getSecondPointX();


  /**
   * This method returns the y position of the one to one button.
   * @return The y position of the one to one button.
   */
  int getPosYOneToOneButton();

  /**
   * Returns the position of the left upper corner
   * of the diagram shape on x-axis.
   * @return The actual X start point of the Wave.
   */
  int getZeroPointX();


  /**
   * This method tells the view if it is in zoom mode.
   */
  void setIsInZoomMode(boolean b);


  /**
   * Returns the pixel range of the diagram width.
   * @return The pixel count of the current diagram width.
   */
  int getXRange();


  /**
   * Returns the yRange of the diagram range.
   * @return integer value, that is the range of the diagram's y range.
   */
  int getYRange();

  /**
   * Returns the position of the right lower corner
   * of the diagram shape on y-axis.
   * @return The Height of the Diagram.
   */
  int getSecondPointY();


  /**
   * Returns the position of the left upper corner
   * of the diagram shape on y-axis.
   * @return The actual Y start point of the Wave.
   */
  int getZeroPointY();


  /**
   * This method deletes the cross on the diagram.
   */
  void deletCross();


  /**
   * This method returns the x position of the one to one button.
   * @return The x position of the one to one button.
   */
  int getPosXOneToOneButton();


  /**
   * This method draws a cross on the given position of the diagram.
   */
  void drawCross(int _j, int _k);


  /**
   * This method sets if the file name is written on the diagram.
   * @param b if the file name should be written.
   */
  void setWriteFileName(boolean b);


  /**
   * This method returns the width of the one to one button.
   * @return The button width in pixels.
   */
  int getWeightOneToOneButton();


  /**
   * This method returns the height of the one to one button.
   * @return The button height in pixels.
   */
  int getHeightOneToOneButton();


  /**
   * This method sets the status bar to the view.
   * @param writeStatusBarBool Boolean value, indicates if the status bar has to be displayed.
   */
  void setStatusBar(boolean writeStatusBarBool);


  /**
   * This method displays the given string on the statusbar.
   * @param text The text which shall write on the statusbar.
   */
  void setSpecIsLoadMessageAndCreateDiagramStatusBar(String text);


  /**
   * Creates a temporary image of the spectrum.
   * @param newFile The File for the spectrum image.
   */
  void createTempSpecImage(File newFile);
}
