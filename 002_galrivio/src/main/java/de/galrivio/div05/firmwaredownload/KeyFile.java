/*
 * Thin wrappers around a native key-document library. Each one forwards its arguments and returns
 * the native int, which CreateDemo treats as success when it is 0. No call carries a document
 * handle, so the document opened by OpenKeyDocument is held on the native side and used by later
 * calls until CloseKeyDocument. Devices and signatures are addressed by zero-based index in the
 * order AddKeyDevice and AddKeySignature created them, as CreateDemo shows. Compress turns the
 * edited XML document into the key file, and DeCompress reverses that.
 */
package de.galrivio.div05.firmwaredownload;

import java.io.File;

public class KeyFile
{
  // used contants for accessrules----------------------------------
  public static final int ACCESS_GRANT = 0;
  public static final int ACCESS_DENY = 1;
  public static final int ACCESS_RULE = 2;
  
  // used contants for identrules-----------------------------------
  public static final int SOPAS_TYPE_MN = 0;
  public static final int SOPAS_TYPE_RN = 1;
  
  // used contants for userrules------------------------------------
  public static final int DATATYPE_STRING = 0;
  public static final int DATATYPE_BYTE = 1;
  public static final int DATATYPE_SINT = 2;
  public static final int DATATYPE_INT = 3;
  
  public static final int COMPARE_EQ = 0;    // equal to
  public static final int COMPARE_NEQ = 1;   // not equal to
  public static final int COMPARE_GE = 2;    // greater or equal
  public static final int COMPARE_LE = 3;    // less or equal
  public static final int COMPARE_G = 4;     // greater
  public static final int COMPARE_L = 5;     // less
  
  // used functions from dll/shared lib
  private static native int OpenKeyDocumentIF(String sFilename);
  private static native int CloseKeyDocumentIF(boolean bSave);
  private static native int AddKeyDeviceIF();
  private static native int SetDeviceKeyIF(int iDevice, String sKey);
  private static native int AddKeySignatureIF(int iDevice);
  private static native int SetKeySignatureAttributesIF(int iDevice,
                                                        int iSignature,
                                                        String sValue,
                                                        String sCommName);
  private static native int AddKeyIdentficationRuleIF(int iDevice,
                                                      int eSOPASType,
                                                      String sCommName,
                                                      String sValue,
                                                      int iSOPASIndex);
  private static native int SetKeyUserAccessIF(int iDevice,
                                                int iSignature,
                                                int iLevel,
                                                int eMode);
  private static native int AddKeyUserRuleIF(int iDevice,
                                            int iSignature,
                                            int iLevel,
                                            int eDataType,
                                            int eCompare,
                                            String sValue,
                                            String sSOPASName,
                                            int eSOPASType,
                                            int iSOPASIndex);
  private static native int CompressIF(String sInFile,
                                        String sOutFile);
  /**
   * Public, unlike the other natives, so it can be called without a KeyFile instance.
   */
  public static native int DeCompressIF(String sInFile,
                                        String sOutFile);
  
  // wrapper for open a keyfile-------------------------------------
  public int OpenKeyDocument(String sFilename)
  {
    // Each wrapper below returns the native result without change and adds no checks of its own.
    int iResult = 0;
    
    // open file
    iResult = OpenKeyDocumentIF(sFilename);
    
    // ready
    return iResult;
  }
  
  // wrapper to close the current keyfile---------------------------
  public int CloseKeyDocument(boolean bSave)
  {
    int iResult = 0;
    
    // close/save file
    iResult = CloseKeyDocumentIF(bSave);
    
    // ready
    return iResult;
  }
  
  // wrapper to add a SKS device------------------------------------
  public int AddKeyDevice()
  {
    int iResult = 0;
    
    // add a SKS device
    iResult = AddKeyDeviceIF();
    
    // ready
    return iResult;
  }
  
  // wrapper to set the devicekey-----------------------------------
  public int SetDeviceKey(int iDevice,
                           String sKey)
  {
    int iResult = 0;
    
    // set devicekey
    iResult = SetDeviceKeyIF(iDevice, sKey);
    
    // ready
    return iResult;
  }
  
  // wrapper to add a new usersignature-----------------------------
  public int AddKeySignature(int iDevice)
  {
    int iResult = 0;
    
    // add signature of this device
    iResult = AddKeySignatureIF(iDevice);
    
    // ready
    return iResult;
  }
  
  // wrapper to set a signature type--------------------------------
  public int SetKeySignatureAttributes(int iDevice,
                                        int iSignature,
                                        String sValue,
                                        String sCommName)
  {
    int iResult = 0;
    
    // set signature type
    iResult = SetKeySignatureAttributesIF(iDevice, iSignature, sValue, sCommName);
    
    // ready
    return iResult;
  }
  
  // wrapper to add a indentifikation rule---------------------------
  public int AddKeyIdentficationRule(int iDevice,
                                      int eSOPASType,
                                      String sCommName,
                                      String sValue,
                                      int iSOPASIndex)
  {
    int iResult = 0;
    
    // add indentifikation rule
    iResult = AddKeyIdentficationRuleIF(iDevice,
                                        eSOPASType,
                                        sCommName,
                                        sValue,
                                        iSOPASIndex);
    
    // ready
    return iResult;
  }
  
  // wrapper to set the accessrights for a signature and level---
  public int SetKeyUserAccess(int iDevice,
                               int iSignature,
                               int iLevel,
                               int eMode)
  {
    int iResult = 0;
    
    // set accessright
    iResult = SetKeyUserAccessIF(iDevice, iSignature, iLevel, eMode);
    
    // ready
    return iResult;
  }
  
  // wrapper to add a new userrule-----------------------------------
  public int AddKeyUserRule(int iDevice,
                             int iSignature,
                             int iLevel,
                             int eDataType,
                             int eCompare,
                             String sValue,
                             String sSOPASName,
                             int eSOPASType,
                             int iSOPASIndex)
  {
    int iResult = 0;
    
    // add userrule
    iResult = AddKeyUserRuleIF(iDevice,
                                iSignature,
                                iLevel,
                                eDataType,
                                eCompare,
                                sValue,
                                sSOPASName,
                                eSOPASType,
                                iSOPASIndex);
    
    // ready
    return iResult;
  }
  
  // wrapper to compress the keyfile---------------------------------
  public int Compress(String sInFile,
                       String sOutFile)
  {
    int iResult = 0;
    
    // compress keyfile
    iResult = CompressIF(sInFile, sOutFile);
    
    // ready
    return iResult;
  }
  
  // wrapper to decompress the keyfile------------------------------
  public int DeCompress(String sInFile,
                         String sOutFile)
  {
    int iResult = 0;
    
    // decompress keyfile
    iResult = DeCompressIF(sInFile, sOutFile);
    
    // ready
    return iResult;
  }
  
  // a function to create a demo keyfile----------------
  public int CreateDemo(String sKeyFile)
  {
    int iResult = 0;
    
    // sKeyFile must contain a dot: lastIndexOf gives -1 without one, and replace then throws.
    // Example: "demo.key" becomes the input "demo.xml", and the compressed output goes to
    // "demo.key".
    StringBuffer sFileXML = new StringBuffer(sKeyFile);

    // prepare right filename for xml
    int index = sFileXML.lastIndexOf(".");
    sFileXML.replace(index, sKeyFile.length(), ".xml");
    String sInputFile = new String(sFileXML);
    File f = new File(sInputFile);

    // remove old file
    if (f.exists()) f.delete();
    
    // open keyfile
    iResult = OpenKeyDocument(sInputFile);
    
    // add first device
    if (iResult == 0) iResult = AddKeyDevice();
    // The chain stops at the first non-zero result, and that code is returned. Device 0 gets a key
    // and two identification rules with indices 0 and 1.
    if (iResult == 0) iResult = SetDeviceKey(0, "abdefght");
    if (iResult == 0) iResult = AddKeyIdentficationRule(0, SOPAS_TYPE_RN, "DeviceIdent", "ICR890", 0);
    if (iResult == 0) iResult = AddKeyIdentficationRule(0, SOPAS_TYPE_RN, "DeviceIdent", "V0.24-.xy.12.2005", 1);
    // Signature 0 of device 0, "Developer", is granted levels 4 to 7.
    if (iResult == 0) iResult = AddKeySignature(0);
    if (iResult == 0) iResult = SetKeySignatureAttributes(0, 0, "Developer", "FDSignature");
    if (iResult == 0) iResult = SetKeyUserAccess(0, 0, 4, ACCESS_GRANT);
    if (iResult == 0) iResult = SetKeyUserAccess(0, 0, 5, ACCESS_GRANT);
    if (iResult == 0) iResult = SetKeyUserAccess(0, 0, 6, ACCESS_GRANT);
    if (iResult == 0) iResult = SetKeyUserAccess(0, 0, 7, ACCESS_GRANT);
    // Signature 1, "Standard", grants levels 4, 6 and 7 outright. Level 5 is ACCESS_RULE, tied to
    // the rule that compares identification index 1 for equality; level 4 also gets such a rule.
    if (iResult == 0) iResult = AddKeySignature(0);
    if (iResult == 0) iResult = SetKeySignatureAttributes(0, 1, "Standard", "FDSignature");
    if (iResult == 0) iResult = SetKeyUserAccess(0, 1, 4, ACCESS_GRANT);
    if (iResult == 0) iResult = AddKeyUserRule(0, 1, 4, DATATYPE_STRING, COMPARE_EQ, "V0.24-.xy.12.2005", "DeviceIdent", SOPAS_TYPE_RN, 1);
    if (iResult == 0) iResult = SetKeyUserAccess(0, 1, 5, ACCESS_RULE);
    if (iResult == 0) iResult = AddKeyUserRule(0, 1, 5, DATATYPE_STRING, COMPARE_EQ, "V0.24-.xy.12.2005", "DeviceIdent", SOPAS_TYPE_RN, 1);
    if (iResult == 0) iResult = SetKeyUserAccess(0, 1, 6, ACCESS_GRANT);
    if (iResult == 0) iResult = SetKeyUserAccess(0, 1, 7, ACCESS_GRANT);
    
    // add second device
    if (iResult == 0) iResult = AddKeyDevice();
    if (iResult == 0) iResult = SetDeviceKey(1, "huihui");
    if (iResult == 0) iResult = AddKeySignature(1);
    if (iResult == 0) iResult = SetKeySignatureAttributes(1, 0, "Developer", "Signature");
    // After this, the document is closed with saving and the XML is compressed into sKeyFile.
    // Those two steps also run only while every earlier result was 0.
    if (iResult == 0) iResult = SetKeyUserAccess(1, 0, 4, ACCESS_GRANT);
    
    // close keyfile
    if (iResult == 0) iResult = CloseKeyDocument(true);
    
    // compress
    if (iResult == 0) iResult = Compress(sInputFile, sKeyFile);
    
    // ready
    return iResult;
  }
}
