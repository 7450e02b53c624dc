/*
 * Static helpers that take the last path segment of a URL and return its base name, its extension
 * or both. Base names are returned without the extension, and only "%20" is decoded, to a space.
 */
package de.galrivio.sopas.framework.sdd.update;

import java.io.File;
import java.net.URL;

/**
 * This class can extract single values from a given URL like the extension,
 * the file name or the complete file name with extension.
 */
public class URLParser {

    public static String getFileNameOf( URL url ) {
        return getFileNameOf( fileFrom( url ) );
    }

    private static File fileFrom( URL url ) {
        String l_file = url.getPath();
        return new File( l_file );
    }

    public static String getFileNameOf( File sdd ) {
        // Removes the last dot and everything after it, unless that dot is the first character.
        // For example, "My%20Dev.v2.sdd" becomes "My Dev.v2", while ".cfg" stays unchanged.
        String l_extensionReplacementPattern = "(?<!^)[.][^.]*$";
        return replaceSpecialUrlCharacters( sdd.getName() ).replaceAll( l_extensionReplacementPattern, "" );
    }

    private static String replaceSpecialUrlCharacters( String fileName ) {
        return fileName.replaceAll( "%20", " " );
    }

    public static String getFileExtensionOf( URL url ) {
        return getFileExtensionOf( fileFrom( url ) );
    }

    public static String getFileExtensionOf( File sdd ) {
        String l_fileName = sdd.getName();
        int l_startFileExtension = l_fileName.lastIndexOf( "." );
        // The name must contain a dot, because lastIndexOf returns -1 otherwise. The result keeps
        // the dot, so "a.sdd" gives ".sdd".
        return l_fileName.substring( l_startFileExtension );
    }

    public static String getFileNameWithExtension( URL url ) {
        return replaceSpecialUrlCharacters( fileFrom( url ).getName() );
    }
}
