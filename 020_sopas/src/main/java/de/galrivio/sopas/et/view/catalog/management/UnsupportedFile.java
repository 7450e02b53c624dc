/*
 * A DeviceFile for files that match no known type, built with both flags false and the unsupported
 * message key. copyTo copies nothing and returns null.
 */
package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.io.File;
import java.net.URL;

public class UnsupportedFile extends DeviceFile
{

    public UnsupportedFile(URL url)
    {
        super(url, false, false, "installer.file.unsupported");
    }

    @Override public File copyTo(IDestinationProvider destination, ITaskProgressSupport progressSupport)
    {
        return null;
    }

    @Override public String toString()
    {
        // Wraps the parent's text so log output shows the subtype.
        return "UnsupportedFile [toString()=" + super.toString() + "]";
    }

}
