package de.galrivio.sopas.etlogic.reporting;

import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.List;

/**
 * Service which performs snapshots of SOPAS ET windows and application views.
 *
 */
public interface ISnapshotService {

	/**
	 * Takes a snapshot of the main window (docking area) including all opened
	 * view components (except the devices views).
	 *
	 * @param imageFormat The output image format for the resulting snapshots.
	 * @return List of byte arrays. Each byte array representation one view snapshot.
	 */
	List<byte[]> takeMainWindowSnapshot(ImageFormat imageFormat);

	/**
	 * Takes snapshots of the passed {@link IETDevice}.
	 *
	 * @param device The device to take a snapshot from.
	 * @param imageFormat The output image format for the resulting snapshots.
	 * @return List of byte arrays. Each byte array representation one view snapshot.
	 */
	List<byte[]> takeDeviceWindowSnapshot(IETDevice device, ImageFormat imageFormat);

	/**
	 * getName returns the file extension, which differs from the constant name for JPEG ("jpg").
	 */
	enum ImageFormat {
		PNG("png"), JPEG("jpg"), BMP("bmp");

		private String m_name;

		ImageFormat(String name) {
			m_name = name;
		}

		public String getName() {
			return m_name;
		}
	}
}
