/*
 * Loads the native product-ID library once, when the class is first initialized, and hands out the
 * single JNA proxy. The static initializer first extracts the platform's DLL from the classpath
 * into a temp directory and loads it. Only after that does it bind IProductIdUtilities to the
 * library by its base name "productId".
 */
package de.galrivio.sopas.device.apiimpl.productId;

import com.sun.jna.Native;

import de.galrivio.sopas.utils.NativeSubmitter;

import java.io.InputStream;
import java.util.logging.Logger;

public class ProductIdUtilitiesSingleton
{
  private static IProductIdUtilities INSTANCE;
  private static final String LIBRARY_FILE_NAME = "productId.dll";
  private static final Logger LOG = Logger.getLogger(ProductIdUtilitiesSingleton.class.getName());

  static
  {
    installDlls();
    INSTANCE = Native.loadLibrary("productId", IProductIdUtilities.class);
  }

  private ProductIdUtilitiesSingleton()
  {
  }

  public static IProductIdUtilities getInstance()
  {
    return ProductIdUtilitiesSingleton.INSTANCE;
  }

  private static void installDlls()
  {
    String l_bitness = System.getProperty("sun.arch.data.model");
    String l_os = System.getProperty("os.name").toLowerCase();

    String l_dllPath = "";
    String l_dllName = ProductIdUtilitiesSingleton.LIBRARY_FILE_NAME;

    // On Windows the resource folder becomes Windows/x86/ or Windows/x64/ by JVM bitness, so 64
    // gives Windows/x64/productId.dll; on other systems the bare file name at the classpath root
    // is used.
    if (l_os.contains("win"))
    {
      l_dllPath = l_dllPath + "Windows/";

      if (l_bitness.equals("32"))
      {
        LOG.info("The bitness is 32, start loading ProductId 32bit library....");
        l_dllPath = l_dllPath + "x86/";
      }
      else if (l_bitness.equals("64"))
      {
        LOG.info("The bitness is 64, start loading ProductId 64bit library....");
        l_dllPath = l_dllPath + "x64/";
      }
    }

    l_dllPath = l_dllPath + ProductIdUtilitiesSingleton.LIBRARY_FILE_NAME;

    final InputStream l_fileContents =
        ProductIdUtilitiesSingleton.class.getClassLoader().getResourceAsStream(l_dllPath);
    final String l_destinationPath =
        NativeSubmitter.copyDllToTempDir(l_fileContents, "productId", ProductIdUtilitiesSingleton.LIBRARY_FILE_NAME);

    // An empty destination path skips both the library path change and the load.
    if (!l_destinationPath.isEmpty())
    {
      NativeSubmitter.addPathToJavaLibraryPath(l_destinationPath);
      System.loadLibrary(l_dllName.replace(".dll", ""));
    }
  }
}
