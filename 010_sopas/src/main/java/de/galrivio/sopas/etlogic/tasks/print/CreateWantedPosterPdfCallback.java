/*
 * Renders a device's wanted poster into the PDF file named by the create-PDF parameter and reports
 * the outcome as a return code. CreatePdfTask uses it for the wanted-poster selection, either as
 * the only output or as one step when several types are merged into one file.
 */
package de.galrivio.sopas.etlogic.tasks.print;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.update.repository.IDeviceImage;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;
import de.galrivio.sopas.idefix.model.api.DFXReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.DFXCreatePdfReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.IDFXCreatePdfParameter;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javafx.util.Callback;

class CreateWantedPosterPdfCallback implements Callback<IDFXCreatePdfParameter, DFXReturnCode<DFXCreatePdfReturnCode>> {

	private final IETDevice m_device;
	private final IDeviceImageService m_imageService;

	CreateWantedPosterPdfCallback(final IETDevice device) {
		// Looks up the image service from the application context; the two-argument constructor
		// lets a caller supply one directly.
		this(device, (IDeviceImageService) AppContext.getBean("DeviceImageService"));
	}

	CreateWantedPosterPdfCallback(final IETDevice device, final IDeviceImageService imageService) {
		this.m_device = device;
		this.m_imageService = imageService;
	}

	public DFXReturnCode<DFXCreatePdfReturnCode> call(final IDFXCreatePdfParameter param) {

		try {

			// The get() on the image lookup is the source of the InterruptedException and
			// ExecutionException caught below.
			final WantedPoster l_wantedPoster = new WantedPoster(	//
					this.m_device.getCoreDevice(),//
					param.getModel().getPdfFactory(), //
					param.getPdfFile(), //
					((IDeviceImage) this.m_imageService.getImage(this.m_device).get()).inRaw(ImageSize.NORMAL) //
			);
			l_wantedPoster.createPoster();

		} catch (IOException | DAException | InterruptedException | ExecutionException e) {

			// A failure becomes UNKNOWN_ERROR carrying the exception; in the merge path
			// CreatePdfTask rethrows it as DFXPdfException.
			return new DFXReturnCode<DFXCreatePdfReturnCode>(DFXCreatePdfReturnCode.UNKNOWN_ERROR, e);

		}

		// SUCCESS only means createPoster returned, since runtime exceptions are not caught here.
		return new DFXReturnCode<DFXCreatePdfReturnCode>(DFXCreatePdfReturnCode.SUCCESS);
	}

}
