/*
 * Passes a configuration file name to the native first-stage download routine and returns its
 * ExeResponse as is.
 */
package de.galrivio.div05.firmwaredownload;

public class FirstStageExecutor
{
  private static native ExeResponse ExecuteFirstStageDownloadIF(String sConfigFilename);

  // public methods---------------------------------------------

  public ExeResponse ExecuteDownload(String sConfigFilename)
  {
    ExeResponse coResult = ExecuteFirstStageDownloadIF(sConfigFilename);

    return coResult;
  }
}
