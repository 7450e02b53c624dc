/*
 * Bundle lifecycle hooks that do nothing on start or stop, so the bundle needs no setup.
 */
package javax.util;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator.
 */
public class Activator
    implements BundleActivator
{

    public void start(BundleContext context)
        throws Exception
    {
    }

    public void stop(BundleContext context)
        throws Exception
    {
    }

}
