/*
 * Runs the PLC source generators on one device description and checks snippets of the file they
 * write. device() writes an export with three result elements (USINT, REAL, UINT) into a temporary
 * folder. It then fills a DeviceObject with the tool string, output path, block and structure
 * names and data block number. startGenerator writes to that output path in the byte order passed
 * as "big" or "little". The elements take 1, 4 and 2 bytes, so their bytes sit at 1, 2..5 and
 * 6..7.
 */
package de.galrivio.vision.generator.plc;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneratorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The sensor config path names a file that only the data block test creates; newFile fails if
	 * export.xml already exists, so device() is called once per test.
	 */
	private DeviceObject device(String tool, String out) throws Exception
	{
		File export = tmp.newFile("export.xml");
		Files.write(export.toPath(), ("<ResultOutput>"
			+ "<Element name=\"Located\" type=\"USINT\" comment=\"object found\"/>"
			+ "<Element name=\"PosX\" type=\"REAL\" comment=\"x in mm\"/>"
			+ "<Element name=\"Count\" type=\"UINT\" comment=\"blobs\"/>"
			+ "</ResultOutput>").getBytes(StandardCharsets.UTF_8));
		DeviceObject device = new DeviceObject();
		device.setSensorProperies("PI50", new File(tmp.getRoot(), "TypeConfig_PI50.xml").getPath());
		device.setPlcProperties("Siemens", tool, "");
		device.setSopasConfigPath(export.getPath());
		device.setOutputPath(new File(tmp.getRoot(), out).getPath());
		device.setBlockName("FB_Cam");
		device.setStructureName("ST_Cam");
		device.setDataBlockNumber("100");
		return device;
	}

	private String read(DeviceObject device) throws Exception
	{
		return new String(Files.readAllBytes(new File(device.getOutputPath()).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void tiaSourceAssemblesValuesInByteOrder() throws Exception
	{
		// Big endian puts byte 2 into the top 8 bits of PosX and byte 5 into the lowest, and makes
		// byte 6 the high byte of Count.
		DeviceObject device = device("TIA V12.x", "out.scl");
		new GeneratorBase().startGenerator(device, "big");
		String scl = read(device);
		assertTrue(scl.contains("TYPE \"ST_Cam\""));
		assertTrue(scl.contains("      PosX : REAL;   // x in mm\n"));
		assertTrue(scl.contains("arrData : Array[1..7] of Byte;"));
		assertTrue(scl.contains("#Result.Located := BYTE_TO_USINT(#arrData[1]);"));
		assertTrue(scl.contains("#tmpDWord := SHL(IN := BYTE_TO_DWORD(#arrData[2]), N := 24) OR SHL(IN := BYTE_TO_DWORD(#arrData[3]), N := 16)"
			+ " OR SHL(IN := BYTE_TO_DWORD(#arrData[4]), N := 8) OR BYTE_TO_DWORD(#arrData[5]);\n   #Result.PosX := DWORD_TO_REAL(#tmpDWord);"));
		assertTrue(scl.contains("#tmpWord := SHL(IN := BYTE_TO_WORD(#arrData[6]), N := 8) OR BYTE_TO_WORD(#arrData[7]);"));

		// A second run writes over the same output file; little endian turns Count round, with
		// byte 6 low and byte 7 shifted up by 8.
		new GeneratorBase().startGenerator(device, "little");
		assertTrue(read(device).contains("#tmpWord := BYTE_TO_WORD(#arrData[6]) OR SHL(IN := BYTE_TO_WORD(#arrData[7]), N := 8);"));
	}

	@Test
	public void twinCatFunctionCopiesPackedBytes() throws Exception
	{
		DeviceObject device = device("TwinCAT V2.x", "out.exp");
		device.setBlockName("F_Cam");
		new GeneratorBase().startGenerator(device, "little");
		String exp = read(device);
		assertTrue(exp.contains("FUNCTION F_Cam : ST_Cam"));
		// The test expects 16 bytes in the array and in the header, more than the 7 the three
		// elements take.
		assertTrue(exp.contains("arrPDOData:\tARRAY[1..16] OF BYTE;"));
		assertTrue(exp.contains("==> Inspection Result 16"));
		assertTrue(exp.contains("F_Cam.Located:= arrPDOData[1];"));
		// The 1-byte element is assigned directly, while PosX and Count are copied byte by byte
		// through a pointer over bytes 2..5 and 6..7.
		assertTrue(exp.contains("pAccess:= ADR(F_Cam.PosX);\nFOR iIterator:=2 TO 5 DO"));
		assertTrue(exp.contains("FOR iIterator:=6 TO 7 DO"));
	}

	@Test
	public void step7DataBlockTakesConfigurationAndS7Types() throws Exception
	{
		DeviceObject device = device("Step7 V5.x", "out.awl");
		// The configuration goes to the path given to setSensorProperies; its element with hex
		// value 0A must appear as an initialised value ahead of the results.
		Files.write(new File(device.getSensorConfigPath()).toPath(),
			"<TypeConfig><Element name=\"Mode\" type=\"BYTE\" value=\"0A\" comment=\"output mode\"/></TypeConfig>"
				.getBytes(StandardCharsets.UTF_8));
		new GeneratorS7().startGenerator(device, "big");
		String awl = read(device);
		// The data block number 100 gives DB100, and the sensor name goes into the title.
		assertTrue(awl.startsWith("DATA_BLOCK DB100 \n TITLE = Data PI50"));
		assertTrue(awl.contains(" Mode : BYTE := B#16#0A; // output mode\n"));
		// USINT is declared as BYTE, UINT as WORD, and REAL stays REAL.
		assertTrue(awl.contains(" Located : BYTE ; // object found\n PosX : REAL ; // x in mm\n Count : WORD ; // blobs\n"));
	}
}
