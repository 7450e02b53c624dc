package de.galrivio.sopas.devices.legacy;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;

/**
 * Patcher that deals with the correct StringTemplate retrieval.
 */
public final class StringTemplatePanePatcher
{
    private static final Logger LOG = Logger.getLogger(StringTemplatePanePatcher.class.getName());

    /** Name of the patched class. */
    static final String CLAZZ     = "de.galrivio.sopas.devices.div05base.frontend.controls.stringtemplatetools.StringTemplatePane";


    /**
     * Find out which firmwares require a fix
     * @param aIdents the given idents of the ET project
     * @return true if the given idents contain an affected firmware
     *   and legacy support is needed, false otherwise
     */
    public static boolean isPatchNeeded(List<Ident> aIdents)
    {
        // The flag is ORed over all idents, so one affected device/firmware pair is enough.
        // String.matches needs the whole string to match. For example, "V4.0.2" matches V4\.0.*,
        // but "V4.1" does not. An empty list gives false.
        boolean l_ret = false;
        for (Ident l_ident : aIdents)
        {
            final String l_name = l_ident.getName();
            final String l_version = l_ident.getVersion();
            l_ret |= l_name.matches("CLV6[2345]x")       &&  (l_version.matches("V[123].*") || l_version.matches("V4\\.0.*") || l_version.matches("V5\\.0.*"));
            l_ret |= l_name.matches("ICR880")            &&  (l_version.matches("V[12].*") || l_version.matches("V3\\.0[0-9].*") || l_version.matches("V3\\.10.*"));
            l_ret |= l_name.matches("ICR890.*")          &&  (l_version.matches("V[12].*") || l_version.matches("V3\\.0[0-9].*") || l_version.matches("V3\\.10.*"));
            l_ret |= l_name.matches("LECTOR620")         &&  (l_version.matches("V1\\.0.*"));
            l_ret |= l_name.matches("MSC800")            &&  (l_version.matches("V[12]\\.[0-6].*") || l_version.matches("S2\\.[0-6][0-9].*"));
            l_ret |= l_name.matches("RFH620")            &&  (l_version.matches("V1\\.[0-2].*") || l_version.matches("V1\\.3[01].*"));
            l_ret |= l_name.matches("RFH63x")            &&  (l_version.matches("V1\\.[0-2].*") || l_version.matches("V1\\.3[01].*"));
        }
        // Patching needs both an affected firmware and LegacyHelper reporting legacy support for
        // ET236.
        if (l_ret && LegacyHelper.isLegacyNeeded(aIdents, ETVersion.ET236))
            return true;
        return false;
    }


    /**
     * Convenience method that returns a patched version of a class
     *   for certain preset classes.
     * @param aLoader a given classloader to be set up with all
     *   class paths
     * @return the binary changed byte code or null if the patch
     *   was not successful
     */
    static byte[] patch(ClassLoader aLoader) throws ClassNotFoundException
    {
        // Stays null if no getStringtemplate method exists or if any Javassist step fails.
        byte[] l_patchedClass = null;

        try
        {
            // Use byte code hack to patch the package private class.
            LOG.log(Level.FINE, "Start patching 'saveValue()' in class "+ CLAZZ);

            // A fresh pool that sees only the given loader's class path, so the original class
            // bytes come from the device classes.
            ClassPool l_pool = new ClassPool();
            final LoaderClassPath l_lcp = new LoaderClassPath(aLoader);
            l_pool.insertClassPath(l_lcp);

            CtClass l_clazz = l_pool.get(CLAZZ);
            CtMethod[] l_methods = l_clazz.getDeclaredMethods();

            for(int i=0; i<l_methods.length; i++)
            {
                // Only the first method with this name is replaced, and overloads are not told
                // apart.
                if(l_methods[i].getName().equals("getStringtemplate"))
                {
                    // We found the method.
                    LOG.log(Level.FINE, "Found method 'getStringtemplate()'.");

                    // Change the method.
                    final StringBuffer l_buf = new StringBuffer();
                    // Javassist source for the new body. It writes the first text pane's document
                    // through its editor kit, strips control characters, and turns "[iln][e]" into
                    // "[iec _GoodReadCond][e]". For example, "A[iln][e]" becomes "A[iec
                    // _GoodReadCond][e]". If writing fails, the stack trace is printed and the
                    // text written so far is used.
                    l_buf.append("{java.io.StringWriter writer = new java.io.StringWriter();");
                    l_buf.append("javax.swing.text.Document doc = _mainpanel.getFirstTextPane().getDocument();");
                    l_buf.append("try {");
                    l_buf.append("    _mainpanel.getFirstTextPane().getEditorKit().write(writer, doc, 0, doc.getLength());");
                    l_buf.append("} catch (Exception e) {");
                    l_buf.append("    e.printStackTrace();");
                    l_buf.append("}");
                    l_buf.append("writer.flush();");
                    l_buf.append(" return removeControlChars(writer.toString()).replaceAll(\"\\\\[iln\\\\]\\\\[e\\\\]\", \"[iec _GoodReadCond][e]\");}");

                    final String l_code = l_buf.toString();

                    l_methods[i].setBody(l_code);
                    LOG.log(Level.FINE, "Method body exchanged");

                    // Patch is finished.
                    LOG.log(Level.FINE, "Byte code modification finished");

                    // toBytecode freezes the CtClass, so it cannot be changed afterwards.
                    l_patchedClass = l_clazz.toBytecode();

                    break;
                }
            }

        }
        catch(NotFoundException e)
        {
            // Each failure is logged and null is returned, and the class loader then falls back to
            // the unpatched class.
            LOG.log(Level.SEVERE, "Could not fin the class '{0}'. [{1}]", new Object[]{CLAZZ, e.getMessage()});
        }
        catch(CannotCompileException e)
        {
            LOG.log(Level.SEVERE, "Error on compiling the class '{0}'. [{1}]", new Object[]{CLAZZ, e.getMessage()});
        }
        catch(IOException e)
        {
            LOG.log(Level.SEVERE, "Error on creating the byte code of class '{0}'. [{1}]", new Object[]{CLAZZ, e.getMessage()});
        }
        return l_patchedClass;
    }

}
