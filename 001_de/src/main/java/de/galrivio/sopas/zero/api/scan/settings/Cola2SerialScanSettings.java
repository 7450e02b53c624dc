/*
 * COLA 2 settings for a serial scan, overriding only the serial variant pair to report itself.
 */
package de.galrivio.sopas.zero.api.scan.settings;

public class Cola2SerialScanSettings extends Cola2ScanSettings {

    @Override
    public boolean isCola2SerialVariant(){
        return true;
    }

    @Override
    public Cola2SerialScanSettings toCola2SerialVariant(){
        return this;
    }
}
