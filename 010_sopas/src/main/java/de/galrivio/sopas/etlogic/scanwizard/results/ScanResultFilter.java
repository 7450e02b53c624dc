/*
 * A predicate that rejects null scan results and HTTP results whose device info reports no mSDD
 * upload, logging the reason in both cases; every other result passes, including results with no
 * device info.
 */
package de.galrivio.sopas.etlogic.scanwizard.results;

import de.galrivio.sopas.zero.api.scan.results.IScanResult;

import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Filter implementation to filter out {@link IScanResult} instances that are null
 * or that are HTTP devices without mSDD upload support.
 * 
 */
class ScanResultFilter implements Predicate<IScanResult<?,?>> {

    private static final Logger LOG = Logger.getLogger(ScanResultFilter.class.getName());

    
    
    /* (non-Javadoc)
     * @see java.util.function.Predicate#test(java.lang.Object)
     */
    @Override
    public boolean test(IScanResult<?,?> result) {
        
        if(result == null){
            LOG.log(Level.SEVERE, "Result for ScanResultFilter is null.");
            // Returning false drops null entries before later code reads them.
            return false;  
        }
        
        //rule is for Msdd-Upload-Support
        if (result.getDeviceInfo() != null  && result.getDeviceInfo().isHttpDeviceInfo()){
            // Only the mSDD upload flag decides here; no other field of the HTTP device info is
            // checked.
            if(!result.getDeviceInfo().toHttpDeviceInfo().hasMsddUpload()){
                LOG.log(Level.INFO, "Http-Result obtained by scan but the result indicates that it has no msddUpload (msddUpload=false). Such devices have a webserver, but do not expose a webapp (mSDD). Therefore it is a device that you cannot work with using SOPASET and it should not appear in the scanning panel. It is simply a SRT-device with webserver. In order to talk to this device please use REST calls.");
                return false;
            }
        }
         
        return true;        
    }

}
