package de.galrivio.sopas.idefix.model.api.feature;

import java.io.File;

/**
 * Parameter transfer object for the create PDF document feature.
 */
public interface IDFXCreatePdfParameter extends IDFXFeatureParameter {
	/**
	 * File the generated PDF is written to, supplied with the call.
	 */
	File getPdfFile();
}
