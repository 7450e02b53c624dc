/*
 * Loads native libraries shipped as classpath resources. The x64 or x86 resource folder is chosen
 * once from JVM bitness. Each library is checked for existence, extracted to a file by the
 * ResourceExtractor and passed to System.load. loadGenApiLibs loads its libraries one by one in
 * listed order.
 */
package de.galrivio.sopas.scl.talrevia;

import de.galrivio.sopas.scl.talrevia.natives.JvmClassifier;
import de.galrivio.sopas.scl.talrevia.natives.ResourceExtractor;

import java.util.logging.Logger;

public class TalreviaNativeLibLoader
{
    public static class ResourceNotFoundException extends RuntimeException 
    {
        public ResourceNotFoundException(String message) 
        {
            super(message);
        }
    }


    private static final ResourceExtractor.IResourceExtractor EXTRACTOR = ResourceExtractor.defaultExtractor();
    private static final Logger LOG = Logger.getLogger(TalreviaNativeLibLoader.class.getName());
    private static final String LIB_PATH;

    static
    {
        boolean l_is64Bit = JvmClassifier.defaultClassifier().is64bitJvm();
        // Example: on a 64-bit JVM, "GenApi_MD_VC100_v3_0" resolves to the resource
        // "/x64/GenApi_MD_VC100_v3_0.dll".
        LIB_PATH =  l_is64Bit ? "/x64/" : "/x86/";
    }


    public static void loadGenTlLibs()
    {
        loadLib("GenTLJava_MD_VC100_v3_0");
    }


    public static void loadGenApiLibs()
    {
        loadLib("GCBase_MD_VC100_v3_0");
        loadLib("MathParser_MD_VC100_v3_0");
        loadLib("Log_MD_VC100_v3_0");
        loadLib("NodeMapData_MD_VC100_v3_0");
        loadLib("XmlParser_MD_VC100_v3_0");
        loadLib("GenApi_MD_VC100_v3_0");
        loadLib("GenApiJava_MD_VC100_v3_0");
    }

    private static void loadLib(String name)
    {
        loadLibResourceFile(LIB_PATH+name+".dll");
    }


    public static void loadLibResourceFile(String libFileName)
    {
        String l_extractedFilePath;
        try
        {
            // A missing resource raises ResourceNotFoundException before any extraction takes
            // place.
            validateResourceExistance(libFileName);
            l_extractedFilePath = EXTRACTOR.extractResourceToFile(libFileName);
            LOG.fine("Tries to load native library "+libFileName+" extracted to "+l_extractedFilePath);
            System.load(l_extractedFilePath);
        }
        catch (UnsatisfiedLinkError e)
        {
            String m = "Native code library '"+libFileName+"' is missing a dependency.";
            throw new RuntimeException(m, e);
        }
    }


    private static void validateResourceExistance(String libFileName)
    {
        Class<TalreviaNativeLibLoader> l_class = TalreviaNativeLibLoader.class;
        // The leading slash in the path makes getResource look from the classpath root rather than
        // this class's package.
        if (null == l_class.getResource(libFileName))
        {
            String m = "Native code library '"+libFileName+"' could not be found.";
            throw new ResourceNotFoundException(m);
        }
    }



}
