/*
 * Turns a unit's source file into a packed binary image, driven by the unit's processing entries.
 * CONVERSION picks one of three modes: an FPGA merge, an ELF-to-binary run of an external tool, or
 * a microcontroller wrap. HEADOFFSET and TAILOFFSET trim bytes afterwards. Each stage writes into
 * the target temp file taken from the ProcessObject, then copies it to a fresh temp file that the
 * local srcFile points to, so the next stage reads the previous stage's output. When any stage
 * runs, the final length minus a fixed overhead, the padded version parsed from the original file
 * name and a data type are stored as config entries and true is returned; otherwise nothing is
 * written and false is returned.
 */
package de.galrivio.deployment.packformat.processors;

import de.galrivio.deployment.packformat.ssp.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.CRC32;

/**
 * Holds no state besides the constant, so one instance serves every unit the processor list passes
 * to it.
 */
public class PackXProcessor implements Processor
{
	/**
	 * Bytes subtracted from the final image length before it is reported as PROGRAM_MEMORY_SIZE.
	 */
	final int OVERHEAD_SIZE = 28;
	
	@Override
	public boolean process(ProcessObject obj)
	{
		// Stays false unless a mode or a positive offset is requested; the caller only prints done
		// or skipped from it.
		boolean res = false;		
		
		// init
		int headOffset = 0;
		int tailOffset = 0;
				
		boolean elf2bin = false;
		boolean fpga = false;
		boolean uc = false;
		
		// get start/stop offsets and check them
		String s_headOffset = obj.getProcessing("HEADOFFSET");
		if(s_headOffset.isEmpty() == false && s_headOffset != null)
		{
			// Values of 0 or below become 0, which disables that trim; a non-numeric value throws
			// NumberFormatException out of process.
			headOffset = Integer.parseInt(s_headOffset);
			if(headOffset <= 0)
				headOffset = 0;
		}
		
		String s_tailOffset = obj.getProcessing("TAILOFFSET");
		if(s_tailOffset.isEmpty() == false && s_tailOffset != null)
		{
			tailOffset = Integer.parseInt(s_tailOffset);
			if(tailOffset <= 0)
				tailOffset = 0;
		}
		
		// check mode of conversion
		String conv = obj.getProcessing("CONVERSION");
		String fromElfPath = obj.getProcessing("FROMELFPATH");
		
		// At most one mode is chosen, tested in this order; ELF2BIN also needs a non-empty
		// FROMELFPATH, otherwise none of the three flags is set.
		if(conv.equals("ELF2BIN")&& conv != null && fromElfPath != null && !fromElfPath.equals(""))
			elf2bin = true;
		else if(conv.equals("PACKX_FPGA_LFXP2") && conv != null)
			fpga = true;
		else if(conv.equals("PACKX_UC") && conv != null)
			uc = true;
		
		// setup temp file
		File tempFile = null;			
		
		// source file
		File srcFile = obj.getSourceFile();
		String origName = srcFile.getName();
		
		// Without a mode or a positive offset the target file is never created, so postProcess
		// passes the source through unchanged.
		if(uc || fpga || elf2bin || headOffset > 0 || tailOffset > 0)
		{
			// get temp file
			tempFile = obj.createTempTargetFile();

			// FPGA
			if(fpga)
			{
				// Relative paths inside the list file are resolved against the directory that
				// holds the list file.
				String curDir = obj.getSourceFile().getAbsolutePath();
				Path curPath = Paths.get(curDir);				
				curPath = curPath.getParent();
				
				// open txt File, read content and get files
				FileReader fr = null;
				try
				{
					fr = new FileReader(srcFile);
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				BufferedReader br = new BufferedReader(fr);
				String seaString = null;
				String sedString = null;
				try
				{
					
					// The first line names the SEA file and the second the SED file; any further
					// lines are not read.
					seaString = br.readLine();
					
					sedString = br.readLine();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				
				Path seaPath = Paths.get(seaString);
				Path sedPath = Paths.get(sedString);
				
				// check if relative ore absolute paths and correct them
				if(seaPath.isAbsolute() == false) // relative
					seaPath = curPath.resolve(seaPath);
				if(sedPath.isAbsolute() == false) // relative
					sedPath = curPath.resolve(sedPath);
		
				File seaFile = seaPath.toFile();
				File sedFile = sedPath.toFile();
				
				// check files
				if(!seaFile.exists() || !sedFile.exists())
				{
					System.out.println("Error in fpga conversion: Source Files do not exist!");
					// Ends the whole JVM, not just this unit.
					System.exit(1);
				}				
								
				// get LFXP2 parameters
				int rows = Integer.parseInt(obj.getProcessing("LFXP2_N_Row"));
				int columns = Integer.parseInt(obj.getProcessing("LFXP2_N_Col"));
				int startOffset = Integer.parseInt(obj.getProcessing("LFXP2_StartOffset"));
				
				// rows*columns is the number of SED bytes covered by the inner CRC, and
				// startOffset is counted back from the SED file's end.
				if(rows <= 0 || columns <= 0 || startOffset < 0)
				{
					System.out.println("Error in fpga conversion: Parameters not correct!");
					System.exit(1);
				}
				
				// merge files --> length (4 bytes) + seaFile + length (4 bytes) + sedfile + crc32(4 bytes)
				try
				{		
					br.close();
					fr.close();
					
					// create length bytes of sea file in littleEnd
					int seaLength = (int) seaFile.length();
					// The length is cast to int and stored as 4 little-endian bytes; e.g. 1000
					// bytes become E8 03 00 00.
					byte[] bb_seaLength = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(seaLength).array(); 
					
					// create output stream for tempFile and write length bytes of sea file
					FileOutputStream outStream = new FileOutputStream(tempFile);
					outStream.write(bb_seaLength);
					
					// create input stream to seaFile and write all bytes into output stream
					FileInputStream inStream = new FileInputStream(seaFile);
					byte[] buffer = new byte[1024];
				    int noOfBytes = 0;
				    while ((noOfBytes = inStream.read(buffer)) != -1) 
				    {
				    	outStream.write(buffer, 0, noOfBytes);
				    }
				    
				    inStream.close();
				    // The stream is closed here and reopened in append mode below, so the SED part
				    // follows the SEA bytes instead of replacing them.
				    outStream.close();				   
				    
				    	
				    // create length bytes of sed file in littleEnd
				    int sedLength = (int) sedFile.length();			    
				    byte[] bb_sedLength = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(sedLength).array();	
				    
				    // create output stream for tempFile and write length bytes of sed file
				    outStream = new FileOutputStream(tempFile, true);
					outStream.write(bb_sedLength);
					
					// create input stream to sedFile and write all bytes into output stream
					inStream = new FileInputStream(sedFile);
					buffer = new byte[1024];
					noOfBytes = 0;
				    while ((noOfBytes = inStream.read(buffer)) != -1) 
				    {
				    	outStream.write(buffer, 0, noOfBytes);
				    }
				    
				    // add crc32 over rows*columns bytes of the sed file
				    int crc32Offset = sedLength - rows*columns - startOffset;

				    inStream.close();
				    inStream = new FileInputStream(sedFile);
				    
				    // Skips to the window that ends startOffset bytes before the SED end; e.g.
				    // length 5000, 64 rows, 64 columns, offset 100 skips 5000-4096-100 = 804
				    // bytes, then hashes 4096.
				    for(int i = 0; i < crc32Offset; i++)
				    {
					    inStream.read();
				    }
				    	
					CRC32 crc2 = new CRC32();
					for(int i = 0; i < rows*columns; i++)
						crc2.update(inStream.read());
				    // getValue returns the unsigned 32-bit CRC in a long; the cast keeps its low 4
				    // bytes, appended little-endian after the SED data.
				    byte[] bb_crc2 = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int)crc2.getValue()).array();	
				    
				    outStream.write(bb_crc2);
				    
				    inStream.close();
				    outStream.close();
					
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				
				// generate new temp file for output stream
				try
				{
					// The merged image is copied to a new temp file so tempFile can be rewritten
					// with the version header next.
					srcFile = File.createTempFile("fpga", "txt");
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				copy(tempFile, srcFile);
				
				// create version string
				try
				{
					FileOutputStream outStream = new FileOutputStream(tempFile);
					// Header layout: padded version, a 0 terminator, the payload length from
					// Util.longToBytes, the payload, then a CRC32 over the payload alone.
					String version = extractVersion(origName);
					version = formatVersion(version);
					outStream.write(version.getBytes());
					outStream.write(0);
					
					long size = srcFile.length();
					byte[] bb_tempFile = Util.longToBytes(size, Util.ByteOrder.LITTLE_ENDIAN);
					
					outStream.write(bb_tempFile);
					
					FileInputStream inStream = new FileInputStream(srcFile);
					byte[] buffer = new byte[1024];
				    int noOfBytes = 0;
				    while ((noOfBytes = inStream.read(buffer)) != -1) 
				    {
				    	outStream.write(buffer, 0, noOfBytes);
				    }				    
					
				    inStream.close();				   
				    // The payload is reopened so the CRC is computed in a second pass over the
				    // same bytes just copied.
				    inStream = new FileInputStream(srcFile);
				    				   
					CRC32 crc = new CRC32();
					buffer = new byte[1024];
					noOfBytes = 0;
				    while ((noOfBytes = inStream.read(buffer)) != -1) 
				    {
				    	crc.update(buffer,0,noOfBytes);			    	
				    }	
				    byte[] bb_crc = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int)crc.getValue()).array();
				    
				    outStream.write(bb_crc);
				    
				    inStream.close();
				    outStream.close();
					
				} catch (IOException e)
				{
					e.printStackTrace();
				}	
			
				// generate new temp file for output stream
				try
				{
					srcFile = File.createTempFile("fpga", "txt");
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				// Since the mode flags are exclusive, only the offset trim can still run on this
				// package.
				copy(tempFile, srcFile);				
			}	
						
			// ELF2BIN
			if(elf2bin)
			{
				File fromELF = new File(fromElfPath);
				
				// exists XOR isDirectory holds only for an existing path that is not a directory,
				// so a missing path and a directory both exit.
				if(!(fromELF.exists() ^ fromELF.isDirectory()))
				{
					System.out.println("Error in elf2bin conversion: fromELF does not exist!");
					System.exit(1);
				}						
				
				int exitVal = 1;
				Runtime rt = Runtime.getRuntime();
				try
				{
					
					// The tool named by FROMELFPATH gets --bin, --output and the target path, then
					// the source; an exec or wait exception leaves exitVal at 1, which exits
					// below.
					Process proc = rt.exec(new String[] {fromElfPath, "--bin", "--output", tempFile.getAbsolutePath(), srcFile.getAbsolutePath()});
					exitVal = proc.waitFor();					
				} catch (IOException e1)
				{
					e1.printStackTrace();
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}		
				
				if(exitVal != 0)
				{			
					System.out.println("Error in elf2bin conversion!");
					System.exit(1);
				}
			
				// generate new temp file for output stream
				try
				{
					srcFile = File.createTempFile("elf2bin", "txt");
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				copy(tempFile, srcFile);				
			}
			
			// UC
			if(uc)
			{
				// if its not binary
				if(!(srcFile.getName().endsWith("bin")))
				{
					// elf2bin				
					File fromELF = new File(fromElfPath);
					
					if(!(fromELF.exists() ^ fromELF.isDirectory()))
					{
						System.out.println("Error in elf2bin conversion: fromELF does not exist!");
						System.exit(1);
					}						
					
					int exitVal = 1;
					Runtime rt = Runtime.getRuntime();
					try
					{
						
						Process proc = rt.exec(new String[] {fromElfPath, "--bin", "--output", tempFile.getAbsolutePath(), srcFile.getAbsolutePath()});
						exitVal = proc.waitFor();					
					} catch (IOException e1)
					{
						e1.printStackTrace();
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}		
					
					if(exitVal != 0)
					{			
						System.out.println("Error in elf2bin conversion!");
						System.exit(1);
					}
				
					// generate new temp file for output stream
					try
					{
						srcFile = File.createTempFile("elf2bin", "txt");
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					copy(tempFile, srcFile);	
				}
				
				// create version string
				String version = extractVersion(origName);
				version = formatVersion(version);
				FileOutputStream outStream = null;				
				try
				{
					outStream = new FileOutputStream(tempFile);
					outStream.write(version.getBytes());
					outStream.write(0);
					
					long size = srcFile.length();
					byte[] bb_tempFile = Util.longToBytes(size, Util.ByteOrder.LITTLE_ENDIAN);
					
					outStream.write(bb_tempFile);
					
					FileInputStream inStream = new FileInputStream(srcFile);
					byte[] buffer = new byte[1024];
				    int noOfBytes = 0;
				    while ((noOfBytes = inStream.read(buffer)) != -1) 
				    {
				    	outStream.write(buffer, 0, noOfBytes);
				    }				    
					
				    inStream.close();
				    
				    inStream = new FileInputStream(srcFile);
					
					CRC32 crc = new CRC32();
					buffer = new byte[1024];
					noOfBytes = 0;
				    while ((noOfBytes = inStream.read(buffer)) != -1) 
				    {
				    	crc.update(buffer,0,noOfBytes);			    	
				    }	
				    byte[] bb_crc = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int)crc.getValue()).array();
				    
				    outStream.write(bb_crc);
				    
				    inStream.close();
				    outStream.close();
				}								
				catch (IOException e)
				{
					e.printStackTrace();
				}		
				
				// generate new temp file for output stream
				try
				{
					srcFile = File.createTempFile("packx_uc", "txt");
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				copy(tempFile, srcFile);	
			}
			
			// cut head and tail offsets
			if(headOffset > 0 || tailOffset > 0) 
			{	
				// open sourcefile and targetfile						
				FileOutputStream outStream = null;
				FileInputStream inStream = null;
				try
				{
					// false truncates the target, which the last copy left holding the same bytes
					// as srcFile, the input read here.
					outStream = new FileOutputStream(tempFile, false);
					inStream = new FileInputStream(srcFile);
				} catch (FileNotFoundException e1)
				{
					e1.printStackTrace();
				}			
				
				// copy sourcefile into targetfile, skipping headOffset bytes at the start and tailOffset bytes at the end
				try
				{			
					// Keeps bytes headOffset up to length-tailOffset-1; e.g. length 100, head 4,
					// tail 2 drops bytes 0-3 and 98-99 and writes 94 bytes.
					for(long i = 0; i < srcFile.length() - tailOffset; i++)
						if(i < headOffset)
						{
							inStream.read();
						}			
						else
						{
							outStream.write(inStream.read());
						}
							
					outStream.flush();
					inStream.close();
					outStream.close();	
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				
				// generate new temp file for output stream
				try
				{
					srcFile = File.createTempFile("Offset", "txt");
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				copy(tempFile, srcFile);					
			}				
			
			// e.g. a 1028-byte final image is reported as PROGRAM_MEMORY_SIZE 1000.
			Long size = (long) 0;
			
			if(tempFile != null)
			{
				size = tempFile.length();
			}			
			else
			{
				size = srcFile.length();
			}			
			
			// program memory size - overhead
			size -= OVERHEAD_SIZE;
			
			obj.setConfig("PROGRAM_MEMORY_SIZE", size.toString());
			// The same padded form that the UC and FPGA headers carry.
			obj.setConfig("VERSION", formatVersion(extractVersion(origName)));			
			obj.setConfig("DATA_TYPE", "BIMG");
			res = true;						
		}
	
		return res;
	}

	
	/**
	 * Overwrites dest with the bytes of source; an IOException is only printed, and the caller
	 * goes on with whatever dest holds.
	 */
	private void copy(File source, File dest) 
	{
		try
		{
			Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean isFileFilter()
	{
		// As a file filter it runs only for units with a source file and a process number above 0,
		// never in the general pass.
		return true;
	}

	private String extractVersion(String name)
	{
		String retVal = "";
		
		// cut of 4 character file ending
		name = name.substring(0, name.length()-4);
		
		if(name.lastIndexOf("_") != -1)
		{
			// new string starting at last "_"
			name = name.substring(name.lastIndexOf("_"), name.length());
			
			// Shorter tails exit here; longer ones must still match the pattern below.
			if(name.length() >= 8)
			{
				// cut of the first 5 characters
				name = name.substring(5, name.length());
				
				// check version
								
				if(name.matches("[DV][0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,6}"))
				{
					retVal = name;
				}
				else
				{
					System.out.println("Error in version string!");
					System.exit(1);
				}							
			}
			else
			{
				System.out.println("Error in version string!");
				System.exit(1);
			}			
		}
		else
		{
			System.out.println("Error in version string!");
			System.exit(1);
		}
		
		return retVal;		
	}
	
	private String formatVersion(String in)
	{
		String retVal = "";	
		
		/* X000.001.002.000003 */	
		
		// split string with "." as separator
		String[] in_array = in.split("\\.");
		
		// sign
		retVal += in_array[0].substring(0, 1);
		
		// Sub_Adress with 3 places
		in_array[0] = in_array[0].substring(1, in_array[0].length());
		
		retVal += String.format("%03d", Integer.parseUnsignedInt(in_array[0]));
		retVal += ".";
		
		// Major Version with 3 places
		retVal += String.format("%03d", Integer.parseUnsignedInt(in_array[1]));
		retVal += ".";
		
		// Minor Version with 3 places
		retVal += String.format("%03d", Integer.parseUnsignedInt(in_array[2]));
		retVal += ".";
		
		// Build Version with 6 places
		retVal += String.format("%06d", Integer.parseUnsignedInt(in_array[3]));
		
		return retVal;			
	}
	
	
}
