/*
 * Intercepts class loading for a fixed set of class names and substitutes rewritten versions of
 * those classes. All other names go to the normal URLClassLoader lookup. For each intercepted
 * name, loadClass first checks the per-loader cache m_patchedClasses. On a miss it asks the
 * matching patcher helper for new bytecode, defines it in this loader and caches the result. If
 * the patcher yields nothing or the define fails, it logs a warning and falls through to
 * super.loadClass, so the unpatched class is loaded instead. The patchers receive this loader, and
 * StringTemplatePanePatcher builds its javassist ClassPool over it to read the original class.
 */
package de.galrivio.sopas.devices.legacy;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ClassLoader which patches non-working classes.
 */
public class PatchingClassLoader extends URLClassLoader
{
    private static final Logger LOG = Logger.getLogger(PatchingClassLoader.class.getName());

    /**
     * Fully qualified names routed to IsValidPatcher; matching is exact string equality via
     * contains, and the list cannot be changed after static init.
     */
    private static final List<String> BUGGY_CLASSES;


    /** Available patched classes, mapped by their class names. */
    private final Map<String, Class<?>> m_patchedClasses = new HashMap<String, Class<?>>();


    // static stuff
    static
    {
        // Each of the three classes appears under two package paths, so the patch applies
        // whichever layout the loaded device code uses.
        List<String> l_tmp = new ArrayList<String>();

        // old packages
        l_tmp.add("de.galrivio.sopas.devices.div05base.frontend.evalCondition.MatchCodeConditionParamPanel");
        l_tmp.add("de.galrivio.sopas.devices.div05base.frontend.evalCondition.NormalConditionParamPanel");
        l_tmp.add("de.galrivio.sopas.devices.div05base.frontend.tools.DBVarComparisonEdit");

        // current packages
        l_tmp.add("de.galrivio.sopas.devices.div05base.frontend.controls.evalconditiontools.MatchCodeConditionParamPanel");
        l_tmp.add("de.galrivio.sopas.devices.div05base.frontend.controls.evalconditiontools.NormalConditionParamPanel");
        l_tmp.add("de.galrivio.sopas.devices.div05base.frontend.controls.generaltools.DBVarComparisonEdit");

        BUGGY_CLASSES = Collections.unmodifiableList(l_tmp);
    }


    /**
     * With this constructor URLClassLoader takes the system class loader as parent.
     */
    public PatchingClassLoader(URL[] aURLs)
    {
        super(aURLs);
    }

    /**
     * Only this single-argument overload is overridden; the fallback call at the end still uses
     * the inherited parent-first delegation.
     */
    @Override
    public Class<?> loadClass(String aClassName) throws ClassNotFoundException
    {
        if(BUGGY_CLASSES.contains(aClassName))
        {
            // Handle buggy classes.

            LOG.log(Level.FINE, "The class {0} is requested.", aClassName);

            Class<?> l_clazz = m_patchedClasses.get(aClassName);

            if(l_clazz != null)
            {
                LOG.log(Level.FINE, "Class is already patched. Return it.");
                return l_clazz;
            }
            // IsValidPatcher is given the requested name, because one patcher serves all six list
            // entries.
            byte[] l_patchedByteCode = IsValidPatcher.patch(this, aClassName);

            if(l_patchedByteCode != null)
            {
                try
                {
                    // Defining here, rather than delegating, makes this loader the defining loader
                    // of the patched class.
                    l_clazz = this.defineClass(aClassName, l_patchedByteCode,
                            0, l_patchedByteCode.length);

                    LOG.log(Level.FINE, "Patched class is defined. Return it.");

                    m_patchedClasses.put(aClassName, l_clazz);

                    return l_clazz;
                }
                catch(ClassFormatError e)
                {
                    LOG.log(Level.SEVERE, new StringBuilder("Defining patched class failed [").append(e.getMessage()).append("]").toString());
                }
            }

            LOG.log(Level.WARNING, "Could not patch class. Fallback to normal classloader.");
        }
        else if("de.galrivio.sopas.devices.div05base.frontend.controls.stringtemplatetools.StringTemplatePane".equals(aClassName))
        {
            // Patch a method in the displayed class.

            LOG.log(Level.FINE, "The class {0} is requested.", aClassName);

            Class<?> l_clazz = m_patchedClasses.get(aClassName);

            if(l_clazz != null)
            {
                LOG.log(Level.FINE, "Class is already patched. Return it.");
                return l_clazz;
            }
            // StringTemplatePanePatcher.patch replaces the body of getStringtemplate and returns
            // null if the class or method cannot be processed.
            byte[] l_patchedByteCode = StringTemplatePanePatcher.patch(this);

            if(l_patchedByteCode != null)
            {
                try
                {
                    l_clazz = this.defineClass(aClassName, l_patchedByteCode,
                            0, l_patchedByteCode.length);

                    LOG.log(Level.FINE, "Patched class is defined. Return it.");

                    m_patchedClasses.put(aClassName, l_clazz);

                    return l_clazz;
                }
                catch(ClassFormatError e)
                {
                    LOG.log(Level.SEVERE, new StringBuilder("Defining patched class failed [").append(e.getMessage()).append("]").toString());
                }
            }

            LOG.log(Level.WARNING, "Could not patch class. Fallback to normal classloader.");
        }
        else if("de.galrivio.sopas.devices.scu.frontend.devicepage.refreshablearrayeditor.swingdac.ETRefreshableArrayEditor".equals(aClassName))
        {
            // Patch a method in the displayed class.

            LOG.log(Level.FINE, "The class {0} is requested.", aClassName);

            Class<?> l_clazz = m_patchedClasses.get(aClassName);

            if(l_clazz != null)
            {
                LOG.log(Level.FINE, "Class is already patched. Return it.");
                return l_clazz;
            }
            byte[] l_patchedByteCode = ETRefreshableArrayEditorPatcher.patch(this);

            if(l_patchedByteCode != null)
            {
                try
                {
                    l_clazz = this.defineClass(aClassName, l_patchedByteCode,
                            0, l_patchedByteCode.length);

                    LOG.log(Level.FINE, "Patched class is defined. Return it.");

                    m_patchedClasses.put(aClassName, l_clazz);

                    return l_clazz;
                }
                catch(ClassFormatError e)
                {
                    LOG.log(Level.SEVERE, new StringBuilder("Defining patched class failed [").append(e.getMessage()).append("]").toString());
                }
            }

            LOG.log(Level.WARNING, "Could not patch class. Fallback to normal classloader.");
        }
        else if("de.galrivio.sopas.devices.lector6xx.frontend.controls.LogarithmicSlider".equals(aClassName))
        {
            // Handle buggy classes.

            LOG.log(Level.FINE, "The class {0} is requested.", aClassName);

            Class<?> l_clazz = m_patchedClasses.get(aClassName);

            if(l_clazz != null)
            {
                LOG.log(Level.FINE, "Class is already patched. Return it.");
                return l_clazz;
            }
            // This patcher returns an already defined Class, not bytecode, so there is no
            // defineClass or ClassFormatError handling in this branch.
            Class<?> l_patchedClass = LogarithmicSliderPatcher.patch(this);

            if(l_patchedClass != null)
            {
                LOG.log(Level.FINE, "Patched class is defined. Return it.");

                m_patchedClasses.put(aClassName, l_patchedClass);

                return l_patchedClass;
            }

            LOG.log(Level.WARNING, "Could not patch class. Fallback to normal classloader.");
        }
        else if (aClassName.endsWith(".frontend.controls.imagecontrol.codelist.CodeList$ToolTipTable"))
        {
            // Handle buggy classes.

            LOG.log(Level.FINE, "The class {0} is requested.", aClassName);

            Class<?> l_clazz = m_patchedClasses.get(aClassName);

            if(l_clazz != null)
            {
                LOG.log(Level.FINE, "Class is already patched. Return it.");
                return l_clazz;
            }
            byte[] l_patchedByteCode = CodeListToolTipTablePatcher.patch(this, aClassName);

            if(l_patchedByteCode != null)
            {
                try
                {
                    l_clazz = this.defineClass(aClassName, l_patchedByteCode,
                            0, l_patchedByteCode.length);

                    LOG.log(Level.FINE, "Patched class is defined. Return it.");

                    m_patchedClasses.put(aClassName, l_clazz);

                    return l_clazz;
                }
                catch(ClassFormatError e)
                {
                    LOG.log(Level.SEVERE, new StringBuilder("Defining patched class failed [").append(e.getMessage()).append("]").toString());
                }
            }

            LOG.log(Level.WARNING, "Could not patch class. Fallback to normal classloader.");
        }
        // Reached for every name that is not intercepted and for every intercepted name whose
        // patch failed.
        return super.loadClass(aClassName);
    }

}
