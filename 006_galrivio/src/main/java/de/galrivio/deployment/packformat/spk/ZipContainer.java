/*
 * Keeps a zip archive on disk and changes it by rewriting it: open starts a fresh archive over the
 * file, the insert methods add entries, and close finishes the archive. When the container is not
 * open, insert, insertAll and delete first rename the archive to a temporary file beside it. They
 * then reopen the target, copy every entry not named in a skip list, write the new entries and
 * close, so existing content survives the truncation that open causes. Reads go through list,
 * getStream and extractToFile, which open the finished file with ZipFile each time.
 */
package de.galrivio.deployment.packformat.spk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipContainer {
        
    /**
     * True from a successful open until close; it picks between appending to the live stream and
     * the rename-and-copy path.
     */
    private boolean _isOpened = false;
    private File _zipFile;
    /**
     * Writer for the archive being built; it is null whenever the container is closed, which
     * insertInternal and copyZipToOpenZip check before writing.
     */
    private ZipOutputStream _zipOut = null;
    
    /*
     * Stream over a zip entry that also closes the owning zip file when closed.
     */
    private class AutoZipInputStream extends InputStream {

        private InputStream _inStream;
        private ZipFile _zipFile;
        
        public AutoZipInputStream(ZipFile zipfile, InputStream inStream) {
            _inStream = inStream;
            _zipFile = zipfile;
        }
        
        
        public int read() throws IOException {
            return _inStream.read();
        }

        public int available() throws IOException {
            return _inStream.available();
        }

        /**
         * Closing the ZipFile as well releases the archive opened in getStream, so callers must
         * close this stream for that to happen.
         */
        public void close() throws IOException {
            _inStream.close();
            _zipFile.close();
        }

        public synchronized void mark(int readlimit) {
            _inStream.mark(readlimit);
        }

        public boolean markSupported() {
            return _inStream.markSupported();
        }

        // Keeps reading until len bytes are read or the end of the stream is reached.
        public int read(byte[] out, int offset, int len) throws IOException {
            // The loop ends when a delegate read returns -1 or restlen reaches zero; asking for
            // 1024 bytes from a delegate that delivers 300 and then 724 loops twice and returns
            // 1024.
            int outlen = 0;
            int readlen = 0;
            int restlen = len;
            while(readlen >= 0 && restlen > 0) {
                readlen = _inStream.read(out, offset + outlen, restlen);
                if (readlen > 0) {
                    outlen += readlen;
                    restlen -= readlen;
                }
            }
            return outlen > 0 ? outlen : -1; 
        }

        /**
         * Goes straight to the entry stream, so unlike the three-argument read it may fill only
         * part of the buffer.
         */
        public int read(byte[] buffer) throws IOException {
            return _inStream.read(buffer);
        }

        public synchronized void reset() throws IOException {
            _inStream.reset();
        }

        public long skip(long n) throws IOException {
            return _inStream.skip(n);
        }
        
    }

    
    
    public ZipContainer(File zipFile) {
        _zipFile = zipFile;
    }
    
    public File getContainerFile() {
        return _zipFile;
    }
    
    public void open() {
        try {
            // Creating the output stream truncates the file, so its old entries are lost unless
            // they were copied out first. If the file can't be created, the trace is printed and
            // the container stays closed.
            FileOutputStream fos = new FileOutputStream(_zipFile);
            _zipOut = new ZipOutputStream(fos);
            _isOpened = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    public void close() {
        try {
            if (_zipOut != null) {
                // Closing writes the zip central directory; until then list and getStream can't
                // read the file on disk.
                _zipOut.close();
            }
            _isOpened = false;
            _zipOut = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    
    public void insert(File fileToInsert, String internalPath) {
        try {
            // While open, the entry is appended to the stream being written and nothing already on
            // disk is touched.
            if (_isOpened) {
                insertInternal(fileToInsert, internalPath);
            } else {
                // Closed path: the archive is moved aside, recreated and refilled from the copy
                // minus any entry with the same path, so inserting an existing path replaces it.
                File tempFile = moveToTempZip();
                List<String> skip = new Vector<String>();
                skip.add(internalPath);
                open();
                try {
                    copyZipToOpenZip(tempFile, skip);
                    insertInternal(fileToInsert, internalPath);
                } catch (IOException e) {
                    close();
                    _zipFile.delete();
                    tempFile.renameTo(_zipFile);
                    throw new RuntimeException("could not insert "+fileToInsert.getAbsolutePath()+" into "+_zipFile.getAbsolutePath(), e);
                }
                // This path leaves the container closed, even though open was called inside it.
                close();
                tempFile.delete();
            }
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void insertAll(List<File> filesToInsert, String targetPath) {
        // A missing trailing slash is added, so targetPath "bin" and file app.jar give the entry
        // "bin/app.jar".
        if (!targetPath.endsWith("/")) {
            targetPath += "/";
        }
        try {
            if (_isOpened) {
                insertAllInternal(filesToInsert, targetPath);
            } else {
                File tempFile = moveToTempZip();
                List<String> skip = new Vector<String>();
                for (File currFile:filesToInsert) {
                    // Each new entry name goes into the skip list, so an older entry of that name
                    // is dropped rather than written twice.
                    skip.add(targetPath + currFile.getName());
                }
                open();
                copyZipToOpenZip(tempFile, skip);
                insertAllInternal(filesToInsert, targetPath);
                close();
                tempFile.delete();
            }
            
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    
    private void insertAllInternal(List<File> filesToInsert, String targetPath) throws IOException {
        for (File currFile:filesToInsert) {
            insertInternal(currFile, targetPath + currFile.getName());
        }
        
    }
    
    
    
    private void insertInternal(File fileToInsert, String internalPath) throws IOException {
        if (_zipOut == null) {
            throw new IOException("zipout is null");
        }
        // Copies the file in 1 KiB chunks until read returns -1.
        byte[] buffer = new byte[1024];
        ZipEntry ze = new ZipEntry(internalPath);
        _zipOut.putNextEntry(ze);
        FileInputStream in = new FileInputStream(fileToInsert);
        int len;
        while ((len = in.read(buffer)) > 0) {
            _zipOut.write(buffer, 0, len);
        }
        in.close();
        _zipOut.closeEntry();
    }

    private void copyZipToOpenZip(File inZip, List<String> skipList) throws IOException {
        if (_zipOut == null) {
            throw new IOException("zipout is null");
        }
        byte[] buf = new byte[1024];
        ZipInputStream zin = new ZipInputStream(new FileInputStream(inZip));
        ZipEntry entry = zin.getNextEntry();
        while (entry != null) {
            String name = entry.getName();
            // Only the entry name is carried over, so the copy gets fresh entry fields and its
            // data is recompressed by the output stream's default method.
            if (!skipList.contains(name)) {
                _zipOut.putNextEntry(new ZipEntry(name));
                int len;
                while ((len = zin.read(buf)) > 0) {
                    _zipOut.write(buf, 0, len);
                }
                _zipOut.closeEntry();
            }
            entry = zin.getNextEntry();
        }
        zin.close();
    }


    public void delete(String internalPath) {
        List<String> paths = new Vector<String>();
        paths.add(internalPath);
        delete(paths);
    }
    
    public void delete(List<String> internalPaths) {
        if (_isOpened) {
            // An open archive is finished first so the rename-and-copy works on a complete file;
            // the container ends closed.
            close();
        }
        try {
            File tempFile = moveToTempZip();
            open();
            // Here the skip list is the set of paths to remove; names not present in the archive
            // are simply never matched.
            copyZipToOpenZip(tempFile, internalPaths);
            close();
            tempFile.delete();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private File moveToTempZip() throws IOException {
        // The temporary file is made in the archive's own directory so the rename stays within one
        // file system; the zip's name is the prefix and must be at least three characters for
        // createTempFile.
        File tempFile = File.createTempFile(_zipFile.getName(), null, _zipFile.getAbsoluteFile().getParentFile());
        // The placeholder is deleted because renameTo onto an existing file can fail on some
        // platforms; only its unique name is kept.
        tempFile.delete();
        boolean renameOk =_zipFile.renameTo(tempFile);
        if (!renameOk)
        {
            throw new RuntimeException("could not rename the file "+_zipFile.getAbsolutePath()+" to "+tempFile.getAbsolutePath());
        }
        return tempFile;
    }
    
    public List<String> list(String regex) {
        List<String> out = new Vector<String>();
        ZipFile zipfile = null;
        try {
            // Reads the finished file on disk, so a container should be closed first; errors are
            // printed and whatever was collected so far is returned.
            zipfile = new ZipFile(_zipFile);
            Enumeration<? extends ZipEntry> e = zipfile.entries();
            while(e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                String name = entry.getName();
                // An empty regex lists every entry; otherwise matches needs the whole name to
                // match, so ".*\.xml" finds "conf/a.xml" but "xml" finds nothing.
                if (regex.isEmpty() || name.matches(regex)) {
                    out.add(name);
                }
            }
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return out;
    }
    
    public List<String> list() {
        return list("");
    }

    public void extractToFile(String internalPath, File out) {
        int bytesRead = 0;
        byte[] buffer = new byte[1024];
        try {
            // Copies the entry through 1 KiB reads; closing the buffered input also closes the
            // entry stream and with it the ZipFile.
            InputStream is = getStream(internalPath);
            BufferedInputStream inputStream = new BufferedInputStream(is);
            BufferedOutputStream outputStream = new BufferedOutputStream(
                    new FileOutputStream(out));
            while((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            inputStream.close();
            outputStream.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    
    public InputStream getStream(String internalPath) {
        InputStream is = null;
        try {
            ZipFile zipfile = new ZipFile(_zipFile);
            // The returned stream owns the ZipFile. Null comes back when the entry is missing or
            // the archive can't be read, and in the missing case the ZipFile is closed here.
            ZipEntry entry = zipfile.getEntry(internalPath);
            if (entry != null) {
                is = zipfile.getInputStream(entry);
                is = new AutoZipInputStream(zipfile, is);                
            } else {
                zipfile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }
    
    
    public void setComment(String globalInfo) {
        // Needs an open container; the comment is stored in the archive when close finishes it.
        _zipOut.setComment(globalInfo);
        
    }

}
