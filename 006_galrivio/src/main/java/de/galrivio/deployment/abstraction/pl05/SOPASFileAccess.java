/*
 * Treats one device method as a file system: each operation goes through Call, which puts a
 * command into the URL argument, sends an optional Base64 buffer with its CRC32, and reads a
 * status string back from the reply URL. open yields a numeric handle that read, write and close
 * pass as fileid. Directories are listed by asking subdir for one entry after another by index
 * until it returns null, and count and findPath build on that. execute serves broker commands by
 * dispatching on the command name.
 */
package de.galrivio.deployment.abstraction.pl05;

import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.packformat.tools.Base64;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAStringAttributes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class SOPASFileAccess {

	public static final int MAX_BUFFER_SIZE = 764;
	public static final byte[] EMPTY_BUFFER = {};
	
	public static int GetMaxBufSizeReading(IDAMethod m)
	{
		return GetMaxBufSize(m, true);
	}
	
	public static int GetMaxBufSizeWriting(IDAMethod m)
	{
		return GetMaxBufSize(m, false);
	}
	
	/**
	 * Derives the usable byte count from the declared character length of the Buffer string, using
	 * the result node for reading and the argument node for writing. Base64 turns each 3 bytes
	 * into 4 characters, hence the 3/4 factor: a maximum length of 1024 gives 768 - 2 = 766 bytes.
	 * If there is no Buffer child, or it is not a string, the exception is printed and
	 * MAX_BUFFER_SIZE is returned.
	 */
	private static int GetMaxBufSize(IDAMethod m, boolean bReading)
	{
		IDANode args;
		if(bReading)
			args = m.createResult();
		else
			args = m.createArgs();
		
		int ret = MAX_BUFFER_SIZE;
		
		try {
			IDANode bufChild = args.getChild("Buffer");
			IDAStringAttributes bufAttribs;
			
			bufAttribs = bufChild.getStringAttributes();
			
			ret = bufAttribs.getMaxLength()* 3 / 4 - 2;
			
		} catch (DAInvalidPathException e1) {
			e1.printStackTrace();
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		}
	
		return ret;
	}
	
	/**
	 * Argument and result record for Call; bufferCRC carries the CRC32 of buffer in both
	 * directions.
	 */
	public static class Param {
		public String url;
		public byte[] buffer;
		public long bufferCRC;
		
		Param() {
			url = "";
			buffer = EMPTY_BUFFER;
			bufferCRC = 0;
		}
		
		Param(String url_) {
			url = url_;
			buffer = EMPTY_BUFFER;
			bufferCRC = 0;
		}
	};
	
	/**
	 * Any DAException, whether raised while filling the arguments, invoking or reading the reply,
	 * yields a Param whose url is "?err", so every status check in the callers fails. A null or
	 * empty buffer is sent as an empty string, and an empty reply buffer becomes EMPTY_BUFFER.
	 */
	public static Param Call(Param p, IDAMethod m)
	{
		Param result = new Param();
		
        try {
            IDANode args = m.createArgs();
            args.getChild("URL").setString(p.url);
            IDANode buf = args.getChild("Buffer");
            if( p.buffer != null && p.buffer.length > 0 ) {
            	String s = Base64.encodeBytes(p.buffer, 8);
                buf.setString( s );
            }
            else {
                buf.setString( "" );
            }
            args.getChild("BufferCRC").setNumber(new Long(p.bufferCRC));

            IDANode res = m.invoke(args);
            result.url = res.getChild("URL").getString();
            buf = res.getChild("Buffer");
            String s = buf.getString();
            if(s.length() > 0) {
            	result.buffer = Base64.decode(s);
            }
            else {
            	result.buffer = EMPTY_BUFFER;            	
            }
            result.bufferCRC = res.getChild("BufferCRC").getNumber().longValue();
        } catch( DAException ex ) {
            result = new Param("?err");
        }		
		
        return result;
	}
	
	/**
	 * Expects a reply starting with "?ok" and takes the handle from the fileid parameter, so
	 * "?ok&fileid=7&x=1" gives 7. Any other status, or a reply without fileid, yields -1.
	 */
	public static long open(IDAMethod m, String path, String mode)
	{
		Param p = new Param();
		p.url = path + "?open&mode=" + mode;
		p = Call(p, m);
		if(!p.url.startsWith("?ok"))
			return -1;
		int pos = p.url.indexOf("&fileid=");
		if(pos >= 0)
		{
			pos += "&fileid=".length();
			int end = p.url.indexOf("&", pos);
			if(end < 0)
				end = p.url.length();
			long fileId = Long.parseLong(p.url.substring(pos, end));
			return fileId;
		}
		
		return -1;
	}
	
	public static boolean close(IDAMethod m, long hnd)
	{
		Param p = new Param();
		p.url = "?close&fileid=" + hnd;				
		p = Call(p, m);
		return p.url.equals("?ok");
	}
	
	/**
	 * A numOfBytes larger than one reply buffer is reduced, so the caller must loop for more. Data
	 * is returned only for status "?ok" or "?eof" when the CRC32 of the received bytes equals the
	 * reported CRC; otherwise err[0] is set and EMPTY_BUFFER is returned. eof[0] is written before
	 * the CRC check, so it can be set even when that check then fails.
	 */
	public static byte[] read(IDAMethod m, long hnd, int numOfBytes, boolean[] eof, boolean[] err)
	{
		int maxBufSize = GetMaxBufSize(m, true);
		if(numOfBytes > maxBufSize)
			numOfBytes = maxBufSize;

		Param p = new Param();
		p.url = "?read&fileid=" + hnd + "&len=" + numOfBytes;				
		p = Call(p, m);
		
		boolean eof_ = p.url.equals("?eof");
		if(eof_ || p.url.equals("?ok")) {
			if(eof != null && eof.length > 0)
				eof[0] = eof_;
			
			CRC32 crc = new CRC32();
			crc.update(p.buffer);
			long crcCompare = crc.getValue();
			if(crcCompare == p.bufferCRC)
				return p.buffer;
		}
		
		// OK, bad:
		if(err != null && err.length > 0)
			err[0] = true;
		return EMPTY_BUFFER;
	}
	
	/**
	 * Data larger than one argument buffer is sent in chunks through nested calls: len 2000 with a
	 * limit of 764 gives 764, 764 and 472 bytes at advancing offsets. The loop can stop early only
	 * when an err array is supplied.
	 */
	public static void write(IDAMethod m, long hnd, byte[] bytes, int offset, int len, boolean[] err)
	{
		int maxBufSize = GetMaxBufSize(m, false);
		if(len > maxBufSize) {
			// recursive call with pieces:
			while(len > 0) {				
				int size = len > maxBufSize ? maxBufSize : len;
				write(m, hnd, bytes, offset, size, err);
				if(err != null && err.length > 0 && err[0]) {
					// bad; stop:
					return;
				}
				offset += size;
				len -= size;
			}			
		}
		else
		{
			Param p = new Param();
			p.url = "?write&fileid=" + hnd;
			p.buffer = new byte[len];
			System.arraycopy(bytes, offset, p.buffer, 0, len);
	
			CRC32 crc = new CRC32();
			crc.update(p.buffer);			
			p.bufferCRC = crc.getValue();
			
			p = Call(p, m);
			if(!p.url.equals("?ok"))
				if(err != null && err.length > 0)
					err[0] = true;		
		}
	}
	
	public static boolean delete(IDAMethod m, String path)
	{
		Param p = new Param(path + "?delete");
		p = Call(p, m);
		return p.url.equals("?ok");
	}
	
	public static boolean rename(IDAMethod m, String path, String newName)
	{
		Param p = new Param(path + "?rename&newname=" + newName);
		p = Call(p, m);
		return p.url.equals("?ok");
	}
	
	public static boolean exists(IDAMethod m, String path)
	{
		Param p = new Param(path + "?exists");
		p = Call(p, m);
		return p.url.equals("?yes");
	}
	
	public static boolean mkdir(IDAMethod m, String path)
	{
		Param p = new Param(path + "?mkdir");
		p = Call(p, m);
		return p.url.equals("?ok");
	}

	public static class FileInfo {
		public String name;
		public boolean isDir;
		public long timestamp;
		public long size;
	};
	
	/**
	 * The reply carries the mapped path followed by "?ok", so "/data?ok" yields "/data"; any other
	 * reply gives null.
	 */
	public static String mapdir(IDAMethod m, String specialDirName)
	{
		Param p = new Param("?mapdir&name=" + specialDirName);				
		p = Call(p, m);
		
		String result = null;

		if(p.url.endsWith("?ok")) {
			result = p.url.substring(0, p.url.length() - "?ok".length());
		}

		return result;
	}
	
	/**
	 * Returns null when the status is not "?ok" or the reply has no name, and callers treat that
	 * as the end of the listing. Each field runs up to the next '&' or the end of the reply. A
	 * missing isdir, time or size leaves false or 0, and an unparsable size becomes 0.
	 */
	public static FileInfo subdir(IDAMethod m, String path, int index)
	{
		Param p = new Param(path + "?subdir&nr=" + index);				
		p = Call(p, m);
		
		FileInfo info = null; // result

		if(p.url.startsWith("?ok")) {
			int i = p.url.indexOf("&name=");
			if(i >= 0)
			{
				info = new FileInfo();
				i += "&name=".length();
				int end = p.url.indexOf("&", i);
				if(end < 0)
					end = p.url.length();
				info.name = p.url.substring(i, end);

				i = p.url.indexOf("&isdir=");
				if(i >= 0)
				{
					i += "&isdir=".length();
					end = p.url.indexOf("&", i);
					if(end < 0)
						end = p.url.length();
					info.isDir = p.url.substring(i, end).equals("true");
				}
				
				i = p.url.indexOf("&time=");
				if(i >= 0)
				{
					i += "&time=".length();
					end = p.url.indexOf("&", i);
					if(end < 0)
						end = p.url.length();
					info.timestamp = Long.parseLong(p.url.substring(i, end));
				}
				
				i = p.url.indexOf("&size=");
				if(i >= 0)
				{
					i += "&size=".length();
					end = p.url.indexOf("&", i);
					if(end < 0)
						end = p.url.length();
					try
					{
						info.size = Long.parseLong(p.url.substring(i, end));
					}
					catch(NumberFormatException ex)
					{
						info.size = 0;
					}
				}
			}
		}
		
		return info;
	}
		
	private static Object sizeof(IDAMethod m, String path)
	{
		Long res = 0L;
		FileInfo info = findPath(m, path);
		if(info != null)
			res = info.size;
		return res;
	}
	
	private static Object timeof(IDAMethod m, String path)
	{
		Long res = 0L;
		FileInfo info = findPath(m, path);
		if(info != null)
			res = info.timestamp;
		return res;
	}
	
	private static Object count(IDAMethod m, String path, boolean filesonly)
	{
		Integer count = 0;
		FileInfo info = null;
		int i = 0;
		while((info = subdir(m, path, i++)) != null)
		{
			if(filesonly && info.isDir)
				continue;
			count++;
		}
		return count;
	}

	/**
	 * The greedy pattern splits at the last slash, so "a/b/c.txt" gives directory "a/b" and file
	 * "c.txt". A name with no slash, or with only a leading one, does not match and yields null.
	 * The loop scans entries until a name matches or the listing ends.
	 */
	private static FileInfo findPath(IDAMethod m, String name)
	{
		FileInfo info = null;
		Pattern p = Pattern.compile("(.+)/(.*)");
		Matcher matcher = p.matcher(name);
		if(matcher.matches())
		{
			String dir = matcher.group(1);
			String file = matcher.group(2);
			int i = 0;
			while((info = subdir(m, dir, i++)) != null && !file.equals(info.name));			
		}
		return info;
	}
	
	/**
	 * Returns a Boolean for "exist", a Long for "size" and "time", an Integer for "count", and an
	 * empty string for any other name. "exist" is handled only with a non-empty string path;
	 * otherwise it falls through to the empty string.
	 */
	public static Object execute(Command cmd, IDADevice device)
	{
		IDAMethod m = device.getMethod("FileSystemAccess");
		
		Object path = cmd.getArgument("path");
		boolean b = (path instanceof String) && !((String)path).isEmpty();
		
		if(b && cmd.getCommandName().equals("exist"))
		{
			return exists(m, (String)path) ? Boolean.TRUE : Boolean.FALSE;
		}
		if(cmd.getCommandName().equals("size"))
		{
			return sizeof(m, (String)path);
		}
		if(cmd.getCommandName().equals("time"))
		{
			return timeof(m, (String)path);
		}
		if(cmd.getCommandName().equals("count"))
		{
			Object fonly = cmd.getArgument("filesonly");
			return count(m, (String)path, fonly instanceof Boolean && (Boolean)fonly);
		}
		
		return "";
	}
}
