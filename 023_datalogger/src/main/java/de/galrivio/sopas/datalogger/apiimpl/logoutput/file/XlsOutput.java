/*
 * Excel output for the binary .xls format: supplies an HSSF workbook, the format's limits of 256
 * columns and 65536 rows, and a per-cell factor for the memory estimate to the shared Excel base
 * class.
 */
package de.galrivio.sopas.datalogger.apiimpl.logoutput.file;

import de.galrivio.sopas.datalogger.api.common.FileFormat;

import java.io.File;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;

public class XlsOutput extends AbstractExcelOutput {

  public XlsOutput(File fileName) {
    super(fileName);
  }

  @Override
  protected Workbook createWorkbook() {
    return new HSSFWorkbook();
  }

  @Override
  protected long estimateMemoryUsage(int rows, int cols) {
    // Casting cols to long keeps the product in long arithmetic: 65536 × 256 × 280 =
    // 4,697,620,480, which would overflow an int.
    return rows * (long)cols * 280;
  }

  @Override
  protected int getMaxColcount() {
    return 256;
  }

  @Override
  protected int getMaxRowcount() {
    return 65536;
  }

  @Override
  protected FileFormat getFileFormat() {
    return FileFormat.XLS;
  }

}
