package de.galrivio.sopas.div06.firmwareupdate.standalone;

public class Runner {
	
	public static void main(String[] args) {
		FWDownloaderArguments l_args = ArgumentsParser.parseArguments(args);
		try {
			long l_start = System.currentTimeMillis();
			// A failed download is printed and ends the process with a non-zero status, and no
			// success line is printed.
			new HeadlessFWUpdaterDIV06().startFWDownload(l_args);
			long l_end = System.currentTimeMillis();
			// Integer division drops the fraction, so a 1999 ms run reports 1 second.
			long l_durationInSeconds = (l_end-l_start)/1000;;
			System.out.println("FW download sucessfully finished in "+l_durationInSeconds +" seconds");
		} catch (HeadLessFirmwareException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
