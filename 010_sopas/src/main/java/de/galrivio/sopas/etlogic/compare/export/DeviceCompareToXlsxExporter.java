/*
 * Builds a one-sheet xlsx workbook from a device compare walk, and serves as both exporter and
 * document by returning itself. createDocument must run first: it sets up the workbook, the sheet,
 * the per-state font styles and a header row of device labels. Each append call then writes one
 * row for a node at level 3 or deeper, and deeper rows are folded into outline groups under the
 * level-3 row above them. save sizes the columns and writes the workbook. The row counter, the
 * open group start and the device count are shared across these calls.
 */
package de.galrivio.sopas.etlogic.compare.export;

import de.galrivio.sopas.etlogic.compare.CompareState;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Class responsible for creating Excel-Files for the device compare. The tool creates 1 sheet with 1
 * header row. All following rows are variables and their configured value.
 */
public class DeviceCompareToXlsxExporter extends DeviceCompareExporter implements IDeviceCompareExportDocument {

    /**
     * POI measures column width in 1/256ths of a character, so 10000 gives about 39 characters.
     */
    private static final int DEFAULT_COLUMN_WIDTH = 10000;

    private XSSFWorkbook m_workbook;

    private XSSFSheet m_workSheet;

    /**
     * Index of the next row to create; it becomes 1 once the header row is written.
     */
    private int m_rowWriteIndex = 0;

    private int m_deviceCount = 0;

    /**
     * First row of a pending outline group of deeper rows, or -1 while no group is open.
     */
    private int m_groupRowIndex = -1;

    /**
     * Only four states get a style; any other state yields null from the map.
     */
    private Map<CompareState, CellStyle> m_cellStylings = new HashMap<>();


    @Override
    public IDeviceCompareExportDocument createDocument(List<IETDevice> devices) {
        m_deviceCount = devices.size();

        m_workbook = new XSSFWorkbook();
        m_workSheet = m_workbook.createSheet("Compare - Result");
        // Puts each group's summary row above its detail rows, so the level-3 row heads its folded
        // children.
        m_workSheet.setRowSumsBelow(false);
        // Freezes row 0 so the device header stays visible while scrolling.
        m_workSheet.createFreezePane(0, 1);

        createCellStylings();

        XSSFRow l_headerRow = m_workSheet.createRow(0);
        l_headerRow.setHeightInPoints(20);

        XSSFCellStyle l_deviceCellStyle = m_workbook.createCellStyle();
        l_deviceCellStyle.setAlignment(HorizontalAlignment.CENTER);
        l_deviceCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);

        for (int i = 0; i < devices.size(); i++) {
            // Column 0 holds node labels, so device i goes into column i + 1.
            XSSFCell l_deviceCell = l_headerRow.createCell(i + 1);

            l_deviceCell.setCellValue(devices.get(i).getLabel());
            l_deviceCell.setCellStyle(l_deviceCellStyle);
        }

        m_rowWriteIndex++;

        return this;
    }

    // font colors are indexed palette colors
    private void createCellStylings() {
        CellStyle l_asyncStyle = m_workbook.createCellStyle();
        Font l_asyncStyleFont = m_workbook.createFont();
        l_asyncStyleFont.setColor((short) 10);
        l_asyncStyle.setFont(l_asyncStyleFont);

        CellStyle l_syncStyle = m_workbook.createCellStyle();
        Font l_syncStyleFont = m_workbook.createFont();
        l_syncStyleFont.setColor((short) 8);
        l_syncStyle.setFont(l_syncStyleFont);

        CellStyle l_singleStyle = m_workbook.createCellStyle();
        Font l_singleStyleFont = m_workbook.createFont();
        l_singleStyleFont.setColor((short) 23);
        l_singleStyle.setFont(l_singleStyleFont);

        m_cellStylings.put(CompareState.ASYNCHRON, l_asyncStyle);
        m_cellStylings.put(CompareState.NOT_SYNCHRONIZABLE_ANYMORE, l_syncStyle);
        m_cellStylings.put(CompareState.SYNCHRON, l_syncStyle);
        m_cellStylings.put(CompareState.STANDALONE, l_singleStyle);
    }


    @Override
    public IDeviceCompareExportDocument append(String label, CompareState state, int level, String[] data) {
        if (level < 3) {
            return this;
        }

        // Example: a level-3 row at 5, then level-4 rows at 6 and 7, opens a group at 6; the next
        // level-3 append sees a write index of 8 and groups rows 6 to 7.
        if (level > 3) {
            if (m_groupRowIndex == -1) {
                m_groupRowIndex = m_rowWriteIndex;
            }
        } else if (level == 3 && m_groupRowIndex != -1) {
            m_workSheet.groupRow(m_groupRowIndex, m_rowWriteIndex - 1);
            m_groupRowIndex = -1;
        }

        Row l_row = m_workSheet.createRow(m_rowWriteIndex++);

        Cell l_label = l_row.createCell(0);
        l_label.setCellValue(label);
        l_label.setCellStyle(m_cellStylings.get(state));

        // The data array is positional, matching the header's device order.
        for (int i = 0; i < data.length; i++) {
            Cell l_cell = l_row.createCell(i + 1);
            l_cell.setCellValue(data[i]);
        }

        return this;
    }


    @Override
    public void save(Path target) throws IOException {
        m_workSheet.autoSizeColumn(0);

        // Runs from column 1 to m_deviceCount inclusive, which covers exactly the device columns
        // created in the header.
        for (int i = 1; i <= m_deviceCount; i++) {
            m_workSheet.setColumnWidth(i, DEFAULT_COLUMN_WIDTH);
        }

        try (OutputStream l_outputStream = Files.newOutputStream(target)) {
            m_workbook.write(l_outputStream);
        }
    }
}
