package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

/**
 * Fonts, graphics and images are passed as Object, so this interface names no GUI toolkit type.
 */
public interface IXYWriterDiagramView
{
  /**
   * This method repaints the diagram.
   */
  void repaint();

  /**
   * Returns the FontHeight of the given font.
   * @return The height of the font.
   */
  int getFontHeight(Object font);


  /**
   * Returns the width of the text in the given font.
   * @return The width of the text.
   */
  int getStringWidth(Object font, String text);


  /**
   * This method creates the FontMetrics for the given font and graphics.
   */
  void createFontMetrics(Object font, Object graphics);

  Object getImage();

  Object createFont(String type, int style, int size);

  void setSpecIsLoadMessageAndCreateDiagramStatusBar(String text);
}
