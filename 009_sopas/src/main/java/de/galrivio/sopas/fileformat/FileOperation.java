/*
 * Names the file operations as string constants and sorts them into a save/export group and a
 * load/import group. The checks call equals on the argument, so a null operation throws
 * NullPointerException.
 */
package de.galrivio.sopas.fileformat;

/**
 * Constants for supported file operations.
 */
public final class FileOperation {
   public static final String  PROJECT_SAVE                = "SaveProject";
   public static final String  PROJECT_LOAD                = "LoadProject";
   public static final String  DEVICE_SAVE                 = "SaveDevice";
   public static final String  DEVICE_LOAD                 = "LoadDevice";
   public static final String  DEVICE_IMPORT               = "ImportDevice";
   public static final String  LOGFILE_EXPORT              = "ExportLogfile";
   public static final String  IMPORT_PARAMETERSET         = "ImportParameterset";
   public static final String  EXPORT_PARAMETERSET         = "ExportParameterset";

   public static final String  PACKAGEINFO_LOAD            = "LoadPackageInfo";

   /**
    * True only for PROJECT_SAVE, DEVICE_SAVE, LOGFILE_EXPORT and EXPORT_PARAMETERSET; matching is
    * case-sensitive, so "saveproject" gives false.
    */
   public static boolean isSaveOperation(String fileOperation) {
      if (fileOperation.equals(PROJECT_SAVE) || fileOperation.equals(DEVICE_SAVE) || fileOperation.equals(LOGFILE_EXPORT)
            || fileOperation.equals(EXPORT_PARAMETERSET)) {
         return true;
      }
      return false;
   }

   /**
    * The load group also covers the imports and PACKAGEINFO_LOAD, five constants in all.
    */
   public static boolean isLoadOperation(String fileOperation) {
      if ( fileOperation.equals(PROJECT_LOAD) || fileOperation.equals(DEVICE_LOAD) || fileOperation.equals(DEVICE_IMPORT) || fileOperation.equals(PACKAGEINFO_LOAD) || fileOperation.equals(IMPORT_PARAMETERSET) ) {
         return true;
      }
      return false;
   }
   
   /**
    * True for any of the nine constants, false for any other string.
    */
   public static boolean isFileOperation(String fileOperation) {
      if ( isSaveOperation(fileOperation) || isLoadOperation(fileOperation) ) {
         return true;
      }
      return false;
   }
   
   /**
    * Keeps the class from being instantiated.
    */
   private FileOperation() {
      // no public constructor. Use only static members and constants.
   }
}
