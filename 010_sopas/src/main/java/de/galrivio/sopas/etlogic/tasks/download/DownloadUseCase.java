package de.galrivio.sopas.etlogic.tasks.download;

import de.galrivio.sopas.idefix.model.api.DFXWriteUseCase;

/**
 * The different use cases to download variables on a SOPAS device.
 */
public enum DownloadUseCase
{

  MANUAL_DOWNLOAD,

  INITIAL_DOWNLOAD,

  SYNCHRONIZATION;

  /**
   * Returns the corresponding DFXWriteUseCase.
   * 
   * @return the corresponding DFXWriteUseCase.
   */
  public DFXWriteUseCase toDFXWriteUseCase()
  {
    // Each constant maps one-to-one to a DFXWriteUseCase. A new constant without a case here fails
    // at runtime with IllegalArgumentException.
    switch (this) {
      case MANUAL_DOWNLOAD:                 return DFXWriteUseCase.MANUAL_DOWNLOAD;
      case INITIAL_DOWNLOAD:                return DFXWriteUseCase.INITIAL_DOWNLOAD;
      case SYNCHRONIZATION:                 return DFXWriteUseCase.SYNCHRONIZATION;
      default:
        throw new IllegalArgumentException(String.format("Cannot convert DownloadUseCase %s to DFXWriteUseCase:"
                                                         + " UseCase not supported!",name()));
    }
  }
}
