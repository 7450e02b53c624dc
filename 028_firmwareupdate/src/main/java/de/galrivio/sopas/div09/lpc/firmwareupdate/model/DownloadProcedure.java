package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.div09.lpc.firmwareupdate.Util;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.IFirmware;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.Version;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ui.FirmwareUpdateSheet;
import de.galrivio.sopas.utils.ListenerSupport;

import java.io.IOException;

/**
 * FW download procedure implementation.
 * 
 */
public final class DownloadProcedure implements IDownloadProcedure
{
	/** block size */
	private static final int BLOCKSIZE = 512;

	/** registered download listener */
	private final DownloadListenerSupport m_listenerSupport = new DownloadListenerSupport();

	/** binary image generator */
	private final IBinaryImageBuilder m_binaryImageBuilder;

	/** overall downloaded bytes */
	private int m_transferredBytesOverall;
	/** downloaded bytes per image */
	private int m_transferredBytesImage;

	/** overall number of bytes */
	private int m_overallBytes;
	/** number of bytes per image */
	private int m_imageBytes;

	/**
	 * Constructs new download procedure with internaly created image builder.
	 */
	public DownloadProcedure()
	{
		// Uses the LPC builder. The package-private constructor lets another builder be supplied.
		this(new LPCImageBuilder());
	}

	/**
	 * Constructs new download procedure with provided image builder.
	 * 
	 * @param binaryImageBuilder
	 *            image builder
	 */
	DownloadProcedure(IBinaryImageBuilder binaryImageBuilder)
	{
		m_binaryImageBuilder = binaryImageBuilder;
	}

	/**
	 * Downloads firmware into device.
	 * 
	 */
	@Override
	public void run()
	{
		int l_retVal = 1;

		try
		{
			// Inside the try, so goOffline in finally runs even when going online fails.
			FirmwareUpdateSheet.getModel().getDevice().goOnline();

			// The total is summed over all components before any transfer, so the ALL percentage
			// has a fixed denominator.
			m_transferredBytesOverall = 0;
			m_overallBytes = 0;

			for (IFirmware l_firmware : FirmwareUpdateSheet.getModel().getServicePack().getFirmware())
			{
				if (l_firmware.getHeader().getComponentIndex() == 1) // FPGA
				{
					m_overallBytes += (l_firmware.getHeader().getImageLength() * 4); // FPGA consists of 32bit words
																						// not bytes
				}
				else
				{
					m_overallBytes += l_firmware.getHeader().getImageLength();
				}
			}

			l_retVal = 1;
			for (IFirmware l_firmware : FirmwareUpdateSheet.getModel().getServicePack().getFirmware())
			{
				// An index other than 0, 1 or 2 keeps the previous result of 1, so that entry is
				// skipped and the loop goes on.
				switch (l_firmware.getHeader().getComponentIndex())
				{
					case 0: // third stage
						l_retVal = loadThirdStage(FirmwareUpdateSheet.getModel(), l_firmware);
						break;
					case 1: // FPGA
						l_retVal = loadFPGA(FirmwareUpdateSheet.getModel(), l_firmware);
						break;
					case 2: // firmware
						l_retVal = loadFirmware(FirmwareUpdateSheet.getModel(), l_firmware);
						break;
				}

				// A failed component sets the interrupt flag and the remaining components are not
				// loaded.
				if (l_retVal == 0)
				{
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		catch (DAException e)
		{
			// Reports DONE with a communication error. Passing 0 bytes leaves the counters
			// unchanged.
			refreshListener(IDownloadListener.Step.DONE, Status.ERR_COMMUNICATION, 0);
		}
		catch (IOException e)
		{
			refreshListener(IDownloadListener.Step.DONE, Status.ERR_COMMUNICATION, 0);
		}
		finally
		{
			try
			{
				FirmwareUpdateSheet.getModel().getDevice().goOffline();
			}
			catch (IOException e)
			{
				// A failure to go offline is only printed, not passed on.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Download MCU firmware to device.
	 * 
	 * @param model
	 *            current UI model
	 * @param l_firmware
	 *            MCU firmware
	 * @return 1 if successful, 0 if failed
	 */
	private int loadFirmware(IFwUpdateModel model, IFirmware l_firmware)
	{

		m_transferredBytesImage = 0;
		m_imageBytes = l_firmware.getHeader().getImageLength();

		try
		{
			// give the device some time before the next command
			Thread.sleep(1000);
		}
		catch (InterruptedException ex)
		{
			// An interrupt cuts the delay short. The flag is restored and the download continues.
			Thread.currentThread().interrupt();
		}

		try
		{
			Version l_version = Util.getComponent(model.getServicePack().getHeader(),
					l_firmware.getHeader().getBoardIndex(), l_firmware.getHeader().getComponentIndex()).getVersion();
			IBinaryImage l_image = m_binaryImageBuilder.build(l_firmware, l_version);

			// Announces the built image length for board 0, component 2. The blocks below add up
			// to this length.
			Status l_progstart = model.getDevice().callProgStart(l_image.getLength(), (short) 0, (short) 2);
			if (l_progstart.isError()) return 0;

			int i = 0;
			// Full 512-byte blocks are sent while more data follows, and the remainder goes as the
			// last block. Example: 1300 bytes gives blocks 0 and 1 of 512 and a last block 2 of
			// 276.
			for (i = 0; (i + 1) * BLOCKSIZE < l_image.getLength(); i++)
			{
				byte[] buf = new byte[BLOCKSIZE];
				l_image.getData(buf, i * BLOCKSIZE, 0, BLOCKSIZE);
				Status l_status = model.getDevice().callProgFwBlk((short) 0, (short) 2, i, buf,
						false);

				refreshListener(IDownloadListener.Step.MCU, l_status, BLOCKSIZE); // refresh UI
				if (l_status.isError()) return 0;
			}
			byte[] buf = new byte[l_image.getLength() - i * BLOCKSIZE];
			l_image.getData(buf, i * BLOCKSIZE, 0, l_image.getLength() - i * BLOCKSIZE);
			// Only this call sets lastBlock, using the block index left by the loop.
			Status l_status = model.getDevice().callProgFwBlk((short) 0, (short) 2, i, buf, true);

			refreshListener(IDownloadListener.Step.MCU, l_status, l_image.getLength() - i * BLOCKSIZE); // refresh UI
			if (l_status.isError()) return 0;

			// finish download
			Status l_progfinish = model.getDevice().callProgFinish();
			// Reports the finish status without adding bytes.
			refreshListener(IDownloadListener.Step.MCU, l_progfinish, 0); // refresh UI
			if (l_progfinish.isError()) return 0;

		}
		catch (DAException ex)
		{
			return 0;
		}
		return 1;
	}

	/**
	 * Download FPGA firmware to device.
	 * 
	 * @param model
	 *            current UI model
	 * @param l_firmware
	 *            FPGA firmware
	 * @return 1 if successful, 0 if failed
	 */
	private int loadFPGA(IFwUpdateModel model, IFirmware l_firmware)
	{

		// m_imageBytes is set only after the header lengths are read.
		m_transferredBytesImage = 0;
		try
		{
			Version l_version = Util.getComponent(model.getServicePack().getHeader(),
					l_firmware.getHeader().getBoardIndex(), l_firmware.getHeader().getComponentIndex()).getVersion();
			IBinaryImage l_image = m_binaryImageBuilder.build(l_firmware, l_version);

			// little endian length of the algorithm part
			byte[] buf = new byte[4];
			l_image.getData(buf, 0, 0, 4);
			// Assembles a little-endian int. Masking with 0xFF keeps negative bytes from
			// sign-extending. Example: bytes 10 02 00 00 give 16 + 2 * 256 = 528.
			int l_algoLength = 0x000000FF & (int) buf[0];
			l_algoLength = l_algoLength + 256 * (0x000000FF & (int) buf[1]);
			l_algoLength = l_algoLength + 256 * 256 * (0x000000FF & (int) buf[2]);
			l_algoLength = l_algoLength + 256 * 256 * 256 * (0x000000FF & (int) buf[3]);

			// little endian length of the image part, following the algorithm
			l_image.getData(buf, l_algoLength + 4, 0, 4);
			int l_imageLength = 0x000000FF & (int) buf[0];
			l_imageLength = l_imageLength + 256 * (0x000000FF & (int) buf[1]);
			l_imageLength = l_imageLength + 256 * 256 * (0x000000FF & (int) buf[2]);
			l_imageLength = l_imageLength + 256 * 256 * 256 * (0x000000FF & (int) buf[3]);

			// Progress weight for this image is the algorithm bytes plus the image length times
			// four, matching the word count used in run.
			m_imageBytes = l_algoLength + (l_imageLength * 4);

			Status l_progstart = null;
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException ex)
			{
				Thread.currentThread().interrupt();
			}

			int i = 0;

			// retry program start up to 10 times while the device reports an error
			boolean help = true;
			while (help)
			{
				try
				{
					// Passes the image-part length read from the header, not the built image
					// length. Tries run back to back with no delay.
					l_progstart = model.getDevice().callProgStart(l_imageLength, (short) 0, (short) 1);
					help = l_progstart.isError();
					// After the tenth try the last status is kept and checked below.
					if (++i >= 10) help = false;
				}
				catch (DAException ex)
				{
					System.out.println(ex);
					return 0;
				}
			}

			refreshListener(IDownloadListener.Step.FPGA, l_progstart, 0); // refresh UI

			// Also catches the case where all ten tries reported an error.
			if (l_progstart.isError()) return 0;

			// Download algorithm at block index 0
			byte[] buffer = new byte[l_algoLength];
			l_image.getData(buffer, 4, 0, l_algoLength);
			// The algorithm is sent whole as one block, without splitting at BLOCKSIZE.
			Status l_progFwBlkalgo = model.getDevice().callProgFwBlk((short) 0, (short) 1, 0, buffer, false);
			refreshListener(IDownloadListener.Step.FPGA, l_progFwBlkalgo, l_algoLength); // refresh UI
			if (l_progFwBlkalgo.isError()) return 0;

			// Download FPGA firmware
			if (l_imageLength > BLOCKSIZE)
			{
				// The whole image is resent when the last block answers FU_NOK_RUNNING, which
				// isError does not treat as a failure. The fourth such answer gives up. Any error
				// answer sets the count to 500, so the check below returns at once.
				int ErrorCount = 0;
				boolean error = false;

				do
				{
					error = false;
					for (i = 0; (i + 1) * BLOCKSIZE < l_imageLength; i++)
					{
						byte[] buf2 = new byte[BLOCKSIZE];
						// Image data starts after both 4-byte length fields and the algorithm,
						// hence the offset of algorithm length plus 8.
						l_image.getData(buf2, l_algoLength + 8 + (i * BLOCKSIZE), 0, BLOCKSIZE);
						Status l_progFwBlk = model.getDevice().callProgFwBlk((short) 1, (short) 1, i, buf2,
								false);
						refreshListener(IDownloadListener.Step.FPGA, l_progFwBlk, BLOCKSIZE); // refresh UI
						if (l_progFwBlk.isError()) return 0;
					}

					// The last block carries 8 bytes beyond the remainder. Example: image length
					// 1300 gives blocks 0 and 1 of 512 and a last block 2 of 276 + 8 = 284 bytes.
					byte[] buf1 = new byte[l_imageLength - i * BLOCKSIZE + 8];
					l_image.getData(buf1, l_algoLength + 8 + (i * BLOCKSIZE), 0, l_imageLength - i * BLOCKSIZE + 8);
					Status l_status = model.getDevice().callProgFwBlk((short) 1, (short) 1, i, buf1,
							true);
					refreshListener(IDownloadListener.Step.FPGA, l_status, l_imageLength - i * BLOCKSIZE); // refresh UI

					// device still busy: repeat the whole image download
					if (l_status == Status.FU_NOK_RUNNING)
					{
						error = true;
						ErrorCount++;
					}

					// avoid endless loop
					if (l_status.isError()) ErrorCount = 500;

					if (ErrorCount >= 4) return 0;

				}
				while (error);
			}
			else
			{
				// A short image is sent as a single last block, e.g. length 300 gives 308 bytes.
				byte[] buf1 = new byte[l_imageLength + 8];
				l_image.getData(buf1, l_algoLength + 8, 0, l_imageLength + 8);
				Status l_status = model.getDevice().callProgFwBlk((short) 1, (short) 1, 0, buf1, true);
				refreshListener(IDownloadListener.Step.FPGA, l_status, l_imageLength + 8); // refresh UI

				if (l_status.isError()) return 0;
			}

			// The overall total counts FPGA images four times (see run), so the bytes counted for
			// this image are replaced by four times the built image length.
			m_transferredBytesOverall = m_transferredBytesOverall - m_transferredBytesImage; // remove wrong calculated
																								// bytes
			m_transferredBytesOverall = m_transferredBytesOverall + (l_image.getLength() * 4);

		}
		catch (DAException ex)
		{
			ex.printStackTrace();
			return 0;
		}

		return 1;
	}

	/**
	 * Download third stage to device.
	 * 
	 * @param model
	 *            current UI model
	 * @param l_firmware
	 *            third stage firmware
	 * @return 1 if successful, 0 if failed
	 */
	private int loadThirdStage(IFwUpdateModel model, IFirmware l_firmware)
	{

		m_transferredBytesImage = 0;
		m_imageBytes = l_firmware.getHeader().getImageLength();

		try
		{
			Version l_version = Util.getComponent(model.getServicePack().getHeader(),
					l_firmware.getHeader().getBoardIndex(), l_firmware.getHeader().getComponentIndex()).getVersion();
			IBinaryImage l_image = m_binaryImageBuilder.build(l_firmware, l_version);

			// Same block split as the MCU image, but for component 0 and without program start or
			// finish calls.
			int i = 0;
			for (i = 0; (i + 1) * BLOCKSIZE < l_image.getLength(); i++)
			{
				byte[] buf = new byte[BLOCKSIZE];
				l_image.getData(buf, i * BLOCKSIZE, 0, BLOCKSIZE);
				Status l_status = model.getDevice().callProgFwBlk((short) 0, (short) 0, i, buf,
						false);
				refreshListener(IDownloadListener.Step.THIRDSTAGE, l_status, BLOCKSIZE); // refresh UI
				if (l_status.isError()) return 0;
			}
			byte[] buf = new byte[l_image.getLength() - i * BLOCKSIZE];
			l_image.getData(buf, i * BLOCKSIZE, 0, l_image.getLength() - i * BLOCKSIZE);
			Status l_status = model.getDevice().callProgFwBlk((short) 0, (short) 0, i, buf,
					true);

			refreshListener(IDownloadListener.Step.THIRDSTAGE, l_status, l_image.getLength() - i * BLOCKSIZE);
			if (l_status.isError()) return 0;

		}
		catch (DAException ex)
		{
			ex.printStackTrace();
			return 0;
		}

		return 1;
	}

	/**
	 * Refreshes progress bar within UI.
	 * 
	 * @param step
	 *            download step to update progress bar of
	 * @param status
	 *            last operation status
	 * @param bytesSent
	 *            bytes transferred
	 */
	private void refreshListener(IDownloadListener.Step step, Status status, int bytesSent)
	{
		// Bytes are added before percentages are computed. A zero total gives 0 percent instead of
		// dividing by zero. Example: 1024 of 1300 bytes gives 78.
		m_transferredBytesImage += bytesSent;
		m_transferredBytesOverall += bytesSent;
		// Each update goes out twice with the same status, once for the given step and once for
		// ALL. Percentages hold only while 100 times a count fits in an int, below about 21
		// million bytes.
		m_listenerSupport.state(step, m_imageBytes == 0 ? 0 : (100 * m_transferredBytesImage) / m_imageBytes, status);
		m_listenerSupport.state(IDownloadListener.Step.ALL,
				m_overallBytes == 0 ? 0 : (100 * m_transferredBytesOverall) / m_overallBytes, status);
	}

	/**
	 * Adds new download listener.
	 * 
	 * @param listener
	 *            the listener to be added
	 */
	@Override
	public void addListener(IDownloadListener listener)
	{
		m_listenerSupport.addListener(listener);
	}

	/**
	 * Removes download listener.
	 * 
	 * @param listener
	 *            download listener to be removed
	 */
	@Override
	public void removeListener(IDownloadListener listener)
	{
		m_listenerSupport.removeListener(listener);
	}

	/**
	 * Progress bar updating event mechanism implementation.
	 * 
	 */
	private static final class DownloadListenerSupport extends ListenerSupport<IDownloadListener>
	{
		/**
		 * Provides new state to all listeners.
		 * 
		 * @param step
		 *            progress bar to update
		 * @param percent
		 *            status of progress bar
		 * @param status
		 *            last operation status
		 */
		void state(IDownloadListener.Step step, int percent, Status status)
		{
			// Listeners are called on the thread running the download.
			for (IDownloadListener l_l : getListeners())
			{
				l_l.state(step, percent, status);
			}
		}
	}
}
