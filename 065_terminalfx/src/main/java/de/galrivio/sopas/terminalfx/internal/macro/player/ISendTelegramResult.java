package de.galrivio.sopas.terminalfx.internal.macro.player;

/**
 * Interface for the attempt to send a telegram.
 */
public interface ISendTelegramResult
{

  /**
   * Returns the exception behind a failed attempt, if one was recorded. The error code separates
   * success, a missing data source and a communication failure.
   */
  Exception getCause();

  /**
   * Returns the reason if the attempt was not successful.
   */
  ErrorCode getErrorCode();

  /**
   * Returns the error message if an error occured during the attempt.
   */
  String getErrorMessage();

  /**
   * Returns the data that was sent.
   */
  String getData();

  /**
   * Enumeration for possible error cases for the attempt.
   */
  public static enum ErrorCode
  {
    /** Telegram was sent successfully. */
    OKAYY,
    /** Telegram was not sent because NONE datasource is selected. */
    NOT_CONNECTEDD,
    /** An communication error occured during the sending of the telegram. */
    COMMUNICATION_ERROR;
  }

}
