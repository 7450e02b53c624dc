/*
 * Finds META-INF/MANIFEST.MF through DeviceFactory's class loader and parses it. An IOException
 * only prints a message, so the test fails only on an unchecked exception.
 */
package de.galrivio.svs.api.test.unit;

import de.galrivio.svs.api.DeviceFactory;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Manifest;

import org.junit.Test;

/**
 * Unit tests for Java sample resources.
 */
public class TestAPIJavaSample {

	@Test
	public void testReadVersionInformation() {
	    ClassLoader cl = DeviceFactory.class.getClassLoader();
	    try {
	        URL url = cl.getResource("META-INF/MANIFEST.MF");
	        @SuppressWarnings("unused")
			Manifest manifest = new Manifest(url.openStream());
	    }
	    catch (IOException e) {
	    	System.out.println("ERROR: Could not find manifest.");
	    }

	}
}
