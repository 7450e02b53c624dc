package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.zero.api.IZASddAccess;
import de.galrivio.sopas.zero.api.ZAException;
import de.galrivio.sopas.zero.apiimpl.Crypt;

import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * Provides the CID snippet of a SubDevice, using the SSD file access provided by a SystemSdd. 
 */
public class SubDeviceCidSnippetProvider implements ICidProvider
{

  /**
   * Constructor.
   * @param cidSnippetPath path of the encrypted CID snippet
   * @param ssdAccess SSD access
   */
  public SubDeviceCidSnippetProvider(String cidSnippetPath, IZASddAccess ssdAccess)
  {
    m_cidSnippetPath = cidSnippetPath;
    m_ssdAccess = ssdAccess;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public InputStream getCid()
  {
    try {
      // The returned stream wraps the file opened here, so the caller is responsible for closing
      // the returned stream.
      InputStream l_inEncryptedCid = m_ssdAccess.openFile(m_cidSnippetPath);
      return Crypt.createDecryptingInputStream(l_inEncryptedCid);
    } catch (ZAException | GeneralSecurityException e) {
      // A failed open and a failed decryption setup both surface as the same unchecked exception,
      // which carries neither a message nor a cause.
      throw new IllegalArgumentException();
    }
  }

  private String m_cidSnippetPath;
  private IZASddAccess m_ssdAccess;

}
