/*
 * Lists the upload occasions and maps each one one-to-one onto the DFXReadUseCase constant of the
 * same name.
 */
package de.galrivio.sopas.etlogic.tasks.upload;

import de.galrivio.sopas.idefix.model.api.DFXReadUseCase;

public enum UploadUseCase {
	INITIAL_UPLOAD, 
	SYNCHRONIZATION, 
	MANUAL_UPLOAD;
	
	DFXReadUseCase toDFXReadUseCase() {
		switch (this) {
			case INITIAL_UPLOAD:
				return DFXReadUseCase.INITIAL_UPLOAD;
			case SYNCHRONIZATION:
				return DFXReadUseCase.SYNCHRONIZATION;
			case MANUAL_UPLOAD:
				return DFXReadUseCase.MANUAL_UPLOAD;
			// Reached only if a constant is added to this enum without a matching case above.
			default:
				throw new IllegalArgumentException(
				        String.format("Cannot convert UploadUseCase %s to DFXReadUseCase: UseCase not supported!", name()));
		}
	}
}
