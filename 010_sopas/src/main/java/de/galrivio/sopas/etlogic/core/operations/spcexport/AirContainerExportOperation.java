/*
 * Exports one Air device into an SPC container. When the device is online, it asks the model
 * context for the list of parameterset ids, fetches each backup, decrypts its length-prefixed
 * blocks in place and wraps the result in ParametersetContent. It then marks the model as
 * exporting on the device model executor. Next it hands the collected parametersets, together with
 * the device's name, version, location and UID, to the writer. Finally it ends the export with
 * SUCCESS, or with ERROR if the writer throws SpcException.
 */
package de.galrivio.sopas.etlogic.core.operations.spcexport;

import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.modelcontext.AirModelContext;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXTaskResult;
import de.galrivio.sopas.idefix.model.api.air.DFXWebserverStatus;
import de.galrivio.sopas.idefix.model.api.air.IDFXBinaryWebserverResponse;
import de.galrivio.sopas.idefix.model.api.air.IDFXJsonWebserverResponse;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcException;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;
import de.galrivio.sopas.zero.api.spc.parameterset.IParametersetContentColabserialized;
import de.galrivio.sopas.zero.apiimpl.spc.SpcWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

public class AirContainerExportOperation extends ExportOperation {

    private static final Logger LOG = Logger.getLogger(AirContainerExportOperation.class.getName());

    public AirContainerExportOperation(IETDevice device, ISpcWriter spcWriter, List<ISpcReadingConflict> conflicts,
        SpcProgressListener spcProgressListener, SpcCancelCallback spcCancelCallback) {
        super(device, spcWriter, conflicts, spcProgressListener, spcCancelCallback);
    }

    @Override
    public Void call() throws Exception {
        // Stays empty when the device is not online or the list call does not return OK; the
        // export still runs, just without any parametersets.
        List<IParametersetContentColabserialized> l_parametersets = new ArrayList<>();

        if (getDevice().getModelState() == ModelState.ONLINE) {
            IDFXJsonWebserverResponse l_response =
                ((AirModelContext) getDevice().getModelContext()).listParametersets();
            if (l_response.getStatus() == DFXWebserverStatus.OK) {
                // The response data must hold a JSON array under this key, and each entry is cast
                // to String below, so a non-string id throws ClassCastException.
                JSONArray l_parametersetIds = (JSONArray) l_response.getData().get("ParameterSets");
                for (int i = 0; i < l_parametersetIds.length(); i++) {
                    String l_psId = (String) l_parametersetIds.get(i);
                    IDFXBinaryWebserverResponse l_binaryResponse =
                        ((AirModelContext) getDevice().getModelContext()).backupParameterset(l_psId);

                    byte[] l_data = l_binaryResponse.getData();
                    // Skips the header; those bytes are never decrypted and stay at the front of
                    // the data that is stored.
                    int l_position = 22;

                    // After a 22 byte header the backup consists of blocks, each prefixed by a
                    // big-endian 4 byte length; every block is decrypted in place.
                    Cipher l_cipher = Cipher.getInstance("RC4");
                    SecretKeySpec l_spec = new SecretKeySpec("HECHT".getBytes(), "RC4");
                    while (l_position < l_data.length) {
                        // Assembles the block length big-endian, for example bytes 00 00 01 02
                        // give 0x102 = 258; the lower three bytes are masked so their sign
                        // extension does not spill into higher bits.
                        int l_length = (l_data[l_position] << 24 | l_data[l_position + 1] << 16 & 0xFF0000
                            | l_data[l_position + 2] << 8 & 0xFF00 | l_data[l_position + 3] & 0xFF);
                        l_position += 4;
                        byte[] l_decrypt = new byte[l_length];
                        System.arraycopy(l_data, l_position, l_decrypt, 0, l_length);
                        // Re-initialised for every block, so each block is decrypted from a fresh
                        // keystream rather than continuing where the previous block stopped.
                        l_cipher.init(Cipher.DECRYPT_MODE, l_spec);
                        l_decrypt = l_cipher.doFinal(l_decrypt);
                        // Writes the plaintext back over the ciphertext, so l_data ends up as the
                        // original header followed by decrypted blocks, with each 4 byte length
                        // prefix still in place.
                        System.arraycopy(l_decrypt, 0, l_data, l_position, l_length);
                        l_position += l_length;
                    }

                    l_parametersets.add(new ParametersetContent(l_psId, l_data));
                }
            }
        }

        // Runs synchronously on the device model executor, so the model has been told the export
        // started before the writer is called; each path below pairs this with exactly one
        // endExportToFile.
        getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
            getDevice().getModelContext().getModel().startExportToFile();
            return null;
        });

        // The cast requires the writer to be an SpcWriter, since this addDevice variant takes
        // identity values and raw parametersets instead of a core device.
        try {
            ((SpcWriter) getSpcWriter()).addDevice(getDevice().getIdent().getName(), getDevice().getIdent().getVersion(),
                getDevice().getLocationName(), getDevice().getUID(), l_parametersets, getSpcProgressListener(),
                getSpcCancelCallback());
        } catch (SpcException e) {
            // A writer failure is logged and reported to the model as ERROR instead of being
            // rethrown, so call() still returns null normally.
            LOG.log(Level.WARNING, "SpcExeption occured when writing the device.", e);

            getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
                getDevice().getModelContext().getModel().endExportToFile(DFXTaskResult.ERROR);
                return null;
            });
            return null;
        }

        getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
            getDevice().getModelContext().getModel().endExportToFile(DFXTaskResult.SUCCESS);
            return null;
        });

        return null;
    }
}
