package de.galrivio.sopas.zero.api.spc;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
  * Internal interface to define mothods to access SPC Files
  */
public interface ISpcAccess
{

  /**
    * Create a SPC writer
    * 
    * Method createSPCWriter should be called while all devices are connected.
    * 
    * @param spcFile
    *          target file for the SPC
    * @return ISpcWriter
    * @throws SpcException
    */
  public ISpcWriter createSpcWriter(File spcFile) throws SpcException;


  /**
    * Create a SPC writer
    * 
    * Method createSPCWriter should be called while all devices are connected.
    * 
    * @param outputFile
    *          target stream for the SPC
    * @return ISpcWriter
    * @throws SpcException
    */
  public ISpcWriter createSpcWriter(OutputStream outputFile) throws SpcException;


  /**
    * Create a Secure SPC writer
    * 
    * Method createSPCWriter should be called while all devices are connected.
    * 
    * The file is encrypted with the password.
    * 
    * @param spcFile
    *          target file for the SPC
    * @param password
    * @return ISpcWriter
    * @throws SpcException
    */
  public ISpcWriter createSpcWriter(File spcFile, String password) throws SpcException;


  /**
    * Create a Secure SPC writer
    * 
    * Method createSPCWriter should be called while all devices are connected.
    * 
    * The file is encrypted with the password.
    * 
    * @param outputStream
    *          target stream for the SPC
    * @param password
    * @return ISpcWriter
    * @throws SpcException
    */
  public ISpcWriter createSpcWriter(OutputStream outputStream, String password) throws SpcException;


  /**
    * Create a SPC reader.
    * 
    * @param spcFile
    *          the SPC file
    * @return the SPC reader instance
    * @throws SpcException
    */
  public ISpcReader createSpcReader(File spcFile) throws SpcException;


  /**
    * Create a SPC reader.
    * 
    * @param inputStream
    *          the SPC input stream
    * @return the SPC reader instance
    * @throws SpcException
    */
  public ISpcReader createSpcReader(InputStream inputStream) throws SpcException;

}
