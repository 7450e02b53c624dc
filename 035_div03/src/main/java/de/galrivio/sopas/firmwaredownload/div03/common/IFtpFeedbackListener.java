package de.galrivio.sopas.firmwaredownload.div03.common;

/**
 * Interface definition of an <code>IFtpFeedbackListener</code>.
 * A feedback listener receives feedback of the device after requesting an
 * FTP transfer.
 * 
 */
public interface IFtpFeedbackListener
{
  /**
   * This method relays feedback from the device
   * after an FTP transfer has been requested.
   * 
   * @param message Feedback message from the device
   */
  void feedbackMessage(String message);
}
