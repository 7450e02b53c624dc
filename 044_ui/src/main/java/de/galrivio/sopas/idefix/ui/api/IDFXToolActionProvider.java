/*
 * Offers parameterless tool actions, such as exporting device data, saving and creating a PDF.
 */
package de.galrivio.sopas.idefix.ui.api;

public interface IDFXToolActionProvider {
  void exportDeviceData();

  void savePermanent();

  void loadApplicationDefaults();

  void loadFactoryDefaults();

  void createPDF();
}
