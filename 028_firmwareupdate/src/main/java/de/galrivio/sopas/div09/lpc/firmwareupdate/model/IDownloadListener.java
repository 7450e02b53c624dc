package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

/**
 * Download progress indicator.
 * 
 */
public interface IDownloadListener {

	/**
	 * Provides indicator state at happening certain step.
	 * 
	 * @param step for which step the indicator is set
	 * @param percent the indicator state
	 * @param status status of operation at happening this step
	 */
	void state(Step step, int percent, Status status); 
	
	/**
	 * Download procedure step enumeration. Used for attracting particular
	 * listeners indication to certain state. 
	 *
	 */
	enum Step {
		/** for third stage firmware download */
		THIRDSTAGE,
		/** for MCU firmware download */
		MCU,
		/** for FPGA firmware download */
		FPGA,
		/** for all steps */
		ALL,
		/** when done */
		DONE
	}
}
