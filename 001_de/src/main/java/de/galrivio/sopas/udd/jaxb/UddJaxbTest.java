/*
 * Builds a JAXB context for the generated description classes, unmarshals one device description
 * XML file into a Device, and prints how long each step took. It then prints one user level entry
 * read from that device.
 */
package de.galrivio.sopas.udd.jaxb;

import de.galrivio.sopas.udd.jaxb.cid.Device;
import de.galrivio.sopas.udd.jaxb.cid.TUserLevel;
import de.galrivio.sopas.udd.jaxb.cid.TUserLevels;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class UddJaxbTest  {
	
	public void UddTest()
	{
        try {
        	long t1 = System.currentTimeMillis();
        	
            // The context is built from the package name, so JAXB needs an ObjectFactory or a
            // jaxb.index in that package.
            JAXBContext jc = JAXBContext.newInstance( "de.galrivio.sopas.udd.jaxb.cid" );
            
            long t2 = System.currentTimeMillis();
            System.out.println("Initialize the JAXB Context:" + (t2-t1));
            
            Unmarshaller unmarshaller = jc.createUnmarshaller();
            
            long start = System.currentTimeMillis();
            
            // The relative path is resolved against the working directory, and the cast assumes
            // the file's root element maps to Device.
            Device device =   (Device) unmarshaller.unmarshal(new File( "test/de/galrivio/sopas/udd/jaxb/CLV62x_V2.70-10.02.2009.sUdd.xml"));
            
            long stop1 = System.currentTimeMillis();
            System.out.println("Time 1: "+(stop1-start));
            
            TUserLevels userLevel = device.getUserLevel();
            TUserLevel sickService = userLevel.getSICKService();
            System.out.println(sickService);

            
        } catch( JAXBException je ) {
            // Only JAXB failures are caught here; they are printed and the method returns
            // normally.
            je.printStackTrace();
        }

	}


}
