/*
 * Checks how RollingRecordOutput splits an export into files by row count or by size. FakeFactory
 * hands out a new CountingCsvOutput for each file the rolling output asks for. export() writes the
 * given number of null records through prepareForWriting, writeLogRecord and finishWriting, and
 * returns the created files in order so the tests can count files and rows per file.
 */
package de.galrivio.sopas.datalogger.apiimpl.export.recordoutput;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.export.options.SplitMode;
import de.galrivio.sopas.datalogger.apiimpl.common.ILogRecord;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.export.common.ProgressHelper;
import de.galrivio.sopas.datalogger.apiimpl.logoutput.file.CsvOutput;

public class RollingRecordOutputTest {

	/** Counts the rows each created file got; every row counts as ten bytes. */
	private static final class CountingCsvOutput extends CsvOutput {
		int m_rows;

		CountingCsvOutput() {
			super(new File("unused.csv"));
		}

		@Override
		public void prepareForWriting(LoggerConfiguration config) {
		}

		@Override
		public void writeLogRecord(ILogRecord logRecord) {
			m_rows++;
		}

		@Override
		public void finishWriting() {
		}

		@Override
		public IRecording getRecording() {
			return null;
		}

		@Override
		public long getBytesWritten() {
			// Ten bytes per row, so a 20-byte limit is reached after two rows.
			return m_rows * 10L;
		}
	}

	private static final class FakeFactory extends OutputFactory {
		final List<CountingCsvOutput> m_files = new ArrayList<>();

		FakeFactory() {
			// Nulls are enough here because createOutput is overridden and does not call the
			// superclass.
			super(null, null);
		}

		@Override
		public IRecordOutput createOutput(int fileNumber, ProgressHelper progress) {
			CountingCsvOutput l_out = new CountingCsvOutput();
			m_files.add(l_out);
			return l_out;
		}
	}

	private static List<CountingCsvOutput> export(SplitMode splitMode, int rows) throws Exception {
		FakeFactory l_factory = new FakeFactory();
		RollingRecordOutput l_out = new RollingRecordOutput(l_factory, splitMode, rows, new ProgressHelper());
		l_out.prepareForWriting(null);
		for (int i = 0; i < rows; i++) {
			l_out.writeLogRecord(null);
		}
		l_out.finishWriting();
		return l_factory.m_files;
	}

	@Test
	public void rowCountThatIsAMultipleOfTheLimitGivesNoExtraEmptyFile() throws Exception {
		// Four rows at two per file must give exactly two files, the second holding the last two
		// rows, with no third empty file after it.
		List<CountingCsvOutput> l_files = export(SplitMode.createSplitByRows(2), 4);
		assertEquals(2, l_files.size());
		assertEquals(2, l_files.get(1).m_rows);
	}

	@Test
	public void splitBySizeStartsTheNextFile() throws Exception {
		// A 20-byte limit at 10 bytes per row: rows one and two fill the first file, and the third
		// row starts a second file with one row.
		List<CountingCsvOutput> l_files = export(SplitMode.createSplitBySize(20), 3);
		assertEquals(2, l_files.size());
		assertEquals(1, l_files.get(1).m_rows);
	}
}
