package de.galrivio.sopas.control.api;

import java.awt.Image;

/**
 * Interface to be implemented by users of the Document printing API. The 
 * getImage method is called when any image is referenced from the 
 * transformation engine that must be resolved. 
 * 
 * The reference parameter of the method is identical to the key used by
 * any control. These keys must be built using the Framework in order to
 * allow for a simplified link between the control and the functions of the 
 * transformation. 
 * 
 * e.g. <img src=\""+imgLinkPrefixWithName+SPLINES_IMG_ID+"\"/>
 * 
 * where "imgLinkPrefixWithName" is created as follows:
 * imgLinkRef = "image://STYLE/<deviceSerial>/<controlName>/";
 * imgLinkPrefixWithName = imgLinkPrefix + URLEncoder(imgLinkRef);
 * 
 */
public abstract class DAPrintCallback
{
    /**
     * Callback method that is called during transformation to identify the 
     * real image for the reference passed.
     * 
     * @param reference Reference to image IDs used in the Velocity 
     * template to link the image.
     * 
     * @return The image identified by the reference passed or null if no 
     * image can be found for the reference (The printout will show a 
     * blank image)
     */
    public abstract Image getImage(String reference); 
}
