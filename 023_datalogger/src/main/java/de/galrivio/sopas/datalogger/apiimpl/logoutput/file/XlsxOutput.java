/*
 * Excel output for the .xlsx format: supplies an XSSF workbook, the row and column caps, and a
 * per-cell factor for the memory estimate to the shared Excel base class.
 */
package de.galrivio.sopas.datalogger.apiimpl.logoutput.file;

import de.galrivio.sopas.datalogger.api.common.FileFormat;

import java.io.File;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XlsxOutput extends AbstractExcelOutput {

  public XlsxOutput(File fileName) {
    super(fileName);
  }

  @Override
  protected Workbook createWorkbook() {
    return new XSSFWorkbook();
  }

  @Override
  protected long estimateMemoryUsage(int rows, int cols) {
    // The long cast keeps large products exact; for example, 1000 rows × 20 columns × 1280 =
    // 25,600,000.
    return rows * (long)cols * 1280;
  }

  @Override
  protected int getMaxColcount() {
    return 16383;
  }

  @Override
  protected int getMaxRowcount() {
    return 1048576;
  }

  @Override
  protected FileFormat getFileFormat() {
    return FileFormat.XLSX;
  }

}
