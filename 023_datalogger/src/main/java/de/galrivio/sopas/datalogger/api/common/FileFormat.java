/*
 * Names the file formats: database, CSV, XLS, XLSX and ZIP.
 */
package de.galrivio.sopas.datalogger.api.common;

public enum FileFormat {
    DATABASE, CSV, XLS, XLSX, ZIP
}
