package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

/**
 * The diagram side reads borders, the array length and values through this controller, and reports
 * mouse positions and a value ID back. setView hands it the IXYWriterDiagramPaint it controls.
 * getXArrayLength returns long, while the value getters take int indexes.
 */
public interface IXYWriterDiagramController
{
  /**
   * Method used to set the mouse position determined by the diagram panel.
   * @param inX X-Position of the Mouse in the diagram panel.
   * @param inY Y-Position of the Mouse in the diagram panel.
   * @param _vid The Value ID matching with the x & y.
   */
  void setMousePosition(int inX, int inY, long _vid);


  /**
   * Returns the max X value which is shown in the diagram view.
   * @return The max x value.
   */
  float getFMaxX();

  /**
   * Returns the min X value which is shown in the diagram view.
   * @return The min x value.
   */
  float getFMinX();


  /**
   * Returns the max Y value which is shown in the diagram view.
   * @return The max y value.
   */
  float getFMaxY();

  /**
   * Returns the min Y value which is shown in the diagram view.
   * @return The min y value.
   */
  float getFMinY();


  /**
   * Return the Array length of the wave diagram.
   * @return The Length of the wave Array.
   */
  long getXArrayLength();


  /**
   * Returns the y value of the spectrum array with the index as
   * argument.
   * @param index The ID which matches with spectrum point.
   * @return The Y-Value which Matches with the X-ID.
   */
  float getSpectrumValueOfIndex(int index);


  /**
   * Returns the wave value at the given index.
   * @param index The ID which relates to the return Y-Values.
   * @return The Y-Value which Matches with the X-ID.
   */
  float getWaveValueOfIndex(int index);


  /**
   * Returns the complete file name with the path.
   * @return The complete file name of the loaded file.
   */
  String getCompleteFileName();


  /**
   * This method sets the XYWriterDiagramPaint view of
   * the controller.
   * @param view IXYWriterDiagramPaint interface of the current view.
   */
  void setView(IXYWriterDiagramPaint view);


  /**
   * This method deletes the first mouse click x and y values.
   */
  void deleteFirstMouseClickIsIn();


  /**
   * Returns the load status in percent.
   * @return The percent value of the load status.
   */
  int getPercentLoadStatus();
}
