package de.galrivio.sopas.datalogger.apiimpl.logoutput.file;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.ErrorReason;
import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.apiimpl.common.ILogRecord;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.config.LogItem;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerJob;
import de.galrivio.sopas.datalogger.apiimpl.config.WorkItem;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IContType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.DIntType;
import de.galrivio.sopas.typesystem.staticimpl.IntType;
import de.galrivio.sopas.typesystem.staticimpl.LIntType;
import de.galrivio.sopas.typesystem.staticimpl.LRealType;
import de.galrivio.sopas.typesystem.staticimpl.RealType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements {@link IRecordOutput} for the generation of table-like files (like Excel-files or CSV-files). This base
 * class provides common implementation for the generation of headers and data rows. It uses the abstract methods
 * {@link #addColumn(de.galrivio.sopas.datalogger.apiimpl.logoutput.file.AbstractTableOutput.CellType, java.lang.Object) },
 * {@link #endRow() }<!-- -->
 * , {@link #openOutputFile() } and {@link #closeOutputFile() }.
 */
public abstract class AbstractTableOutput implements IRecordOutput {

  /** The data type of a cell value. (Subclasses of this generator may map these types differently). */
  protected static enum CellType {
    /** A timestamp value */
    TIMESTAMP,
    /** A boolean value */
    BOOL,
    /** A numerical value */
    NUMBER,
    /** A string value */
    STRING
  }

 

  /** resources */
  private final static ResourceDriver RES = ResourceDriver.getResourceDriver(AbstractTableOutput.class);
  /** for string buffering */
  private final StringBuilder m_sb = new StringBuilder();
  /** serialization helper */
  private final SerializationHelper m_serializationHelper = new SerializationHelper();
  /** the first timestamp */
  private long m_startTimeStamp;
  /** work items that must be logged */
  private List<WorkItem> m_workItems;
  /** The time zone that shall be used to show timestamp values. If <code>null</code>, the locale's default time zone is used. */
  private TimeZone m_timeZone;
  /** the formatter to generate the timestamp values */
  private DateFormat m_timestampFormat;

  /**
   * Creates an instance. Subclasses have to override the abstract <code>AbstractTableOutput</code> methods. The basic
   * usage sequence for this class is:
   * <ol>
   * <li>{@link IRecordOutput#prepareForWriting(de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration)}
   * <li>{@link IRecordOutput#writeLogRecord(de.galrivio.sopas.datalogger.apiimpl.common.ILogRecord)} (more than once)
   * <li>{@link IRecordOutput#finishWriting()} or {@link IRecordOutput#abortWriting()}.
   * </ol>
   */
  protected AbstractTableOutput() {

  }

  /**
   * This method writes the first table row with the column headers.
   *
   * @param workItems the WorkItems corresponding to the cell types
   * @throws DataloggerException if writing a column fails
   */
  private void writeHeaderColumns(List<WorkItem> workItems) throws DataloggerException {

    // add headers for timestamp columns
    internalAddColumn(CellType.STRING, RES.getString("tableexport.colname.relative_timestamp"));
    // The two timestamp headers always come first, matching the two timestamp cells that
    // writeLogRecord writes at the start of every data row.
    internalAddColumn(CellType.STRING, RES.getString("tableexport.colname.absolute_timestamp"));

    // Work items are walked in list order, and writeLogRecord walks the same m_workItems list, so
    // each header stays above its data column.
    for (WorkItem i : workItems) {

      LoggerJob l_loggerJob = i.getInternalLoggerJob();
      LogItem l_logItem = i.getInternalLogItem();
      String l_variableName = l_logItem.getVariableName();
      ITypeElement l_typeElement = l_logItem.getTypeElement();

      // compose item name "<Device-Ident>.<Variable-Name>"
      m_sb.setLength(0); // remove all characters
      // The column prefix is "<short ident>.<variable>", e.g. ident "D1" and variable "speed" give
      // "D1.speed".
      m_sb.append(l_loggerJob.getDeviceInfo().getShortIdent());
      m_sb.append('.').
              append(l_variableName);

      // recursive for complex types
      addHeaderColumnsForType(m_sb.toString(), l_typeElement);
    }

    // finish headers
    internalEndRow();
  }

  // handles child columns if type is complex else adds a column
  private void addHeaderColumnsForType(String columnName, ITypeElement type) throws DataloggerException {

    // handle complex types (Struct, Array) => create new columnName and address children
    if (type.isStruct()) {
      // m_sb is shared across recursion levels; this works only because each level turns it into a
      // String before recursing. Struct members become "<parent>.<member>", e.g. "D1.pos.x".
      for (ITypeElement l_elementType : type.toStruct().getElements()) {
        m_sb.setLength(0);
        m_sb.append(columnName).
                append('.').
                append(l_elementType.getName());
        addHeaderColumnsForType(m_sb.toString(), l_elementType);
      }
      return;
    }

    if (type.isArray()) {
      // Arrays always get getMaxLength() header columns, e.g. max 3 gives "a[0]", "a[1]", "a[2]";
      // addNode pads shorter dynamic arrays so rows keep this width.
      for (int i = 0; i < type.toArray().getMaxLength(); i++) {
        m_sb.setLength(0);
        m_sb.append(columnName).
                append('[').
                append(i).
                append(']');
        addHeaderColumnsForType(m_sb.toString(), type.toArray().getChildType());
      }
      return;
    }

    // special handling for AbstractXByteTypes and Cont types: one column for each element
    final List<IXByteElement> l_elements = getWordElements(type);
    if (l_elements != null) {
      for (IXByteElement l_ixByteElement : l_elements) {
        m_sb.setLength(0);
        m_sb.append(columnName);
        m_sb.append('.').append(l_ixByteElement.getName());
        internalAddColumn(CellType.STRING, m_sb.toString());
      }
      return;
    }
    // add column with item name
    internalAddColumn(CellType.STRING, columnName);
  }

  /**
   * Returns the elements of an XByte or Cont basic type, which get one column each, or null for
   * any other type.
   */
  private static List<IXByteElement> getWordElements(ITypeElement type) {
    if (type.isBasicType()) {
      // get wordtype
      final IBasicTypeType l_basicType = type.toBasicType();
      final IBasicTypeElement l_type = l_basicType.getType();
      if (IAbstractXByteType.class.isAssignableFrom(l_type.getClass())) {
        return ((IAbstractXByteType)l_type).getElements();
      } else if (IContType.class.isAssignableFrom(l_type.getClass())) {
        // Cont types are split into one column per element, the same way as XByte types.
        return ((IContType)l_type).getElements();
      }
    }
    return null;
  }

  /**
   * This method adds a new value to the buffer
   *
   * @param type the data type of the cell
   * @param value the value to write to the cell
   * @throws DataloggerException if the cell could not be added
   */
  private void internalAddColumn(CellType type, Object value) throws DataloggerException {
    // Every cell, header or data, goes through here to the subclass.
    addColumn(type, value);
  }

  /** Adds a column at the current position, its type is determined by the subclass. */
  protected abstract void addColumn(CellType type, Object value) throws DataloggerException;

  /**
   * Ends the current row.
   */
  private void internalEndRow() throws DataloggerException {
    endRow();
  }

  /**
   * Ends the current row.
   */
  protected abstract void endRow() throws DataloggerException;

  /**
   * Opens the output file before the first row is written.
   */
  protected abstract void openOutputFile() throws DataloggerException;

  /**
   * Closes the output file after the last row was written.
   */
  protected abstract void closeOutputFile() throws DataloggerException;

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public void prepareForWriting(LoggerConfiguration config) throws DataloggerException {
    // create work Items
    m_workItems = WorkItem.createAllWorkItemsFor(config);
    // The time zone must be set before the first record, because the timestamp formatter reads it
    // once when it is created. The file is opened before the header row is written to it.
    m_timeZone = config.getTimeZone();
    openOutputFile();
    writeHeaderColumns(m_workItems);
  }

  public void checkTableDimensions(int rows, int cols) throws DataloggerException {
    // NOOP
  }

  /**
   * Returns the formatter for the absolute timestamp values, creating it on first use.
   */
  private DateFormat getTimestampFormat() {
    // The formatter is created lazily so it gets the configured zone; a null zone keeps the JVM
    // default. The pattern has milliseconds, zone name and numeric offset.
    if (m_timestampFormat == null) {
      String l_pattern = "yyyy-MM-dd HH:mm:ss.SSS z(Z)";
      m_timestampFormat = new SimpleDateFormat(l_pattern);
      if (m_timeZone != null) {
        m_timestampFormat.setTimeZone(m_timeZone);
      }
    }
    return m_timestampFormat;
  }

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public void writeLogRecord(ILogRecord logRecord) throws DataloggerException {

    // if we have not written a row before set the first timestamp
    // from the incoming data
    long l_recordTime = logRecord.getTimeStamp();
    // Zero means the origin is not yet set, so the first record's time becomes the origin and its
    // relative time is 0. E.g. first 5000, later 5250 gives 250.
    if (m_startTimeStamp == 0) {
      m_startTimeStamp = l_recordTime;
    }

    // add a cell with the log time
    internalAddColumn(CellType.NUMBER, l_recordTime - m_startTimeStamp);

    // write the absolute timestamp
    final String l_timeStamp = getTimestampFormat().format(new Date(l_recordTime));
    // The absolute time is written as a STRING cell, so the CSV output quotes it.
    internalAddColumn(CellType.STRING, l_timeStamp);


    // for each value in the log record add a table cell
    for (WorkItem i : m_workItems) {

      // convert between log record value and device description
      IDANode l_value = logRecord.getValue(i);
      LogItem l_logItem = i.getInternalLogItem();
      ITypeElement l_type = l_logItem.getTypeElement();
      // add column
      addNode(l_value, l_type);
    }

    // Each log record produces exactly one row.
    internalEndRow();
  }

  private void addNode(IDANode value, ITypeElement type) throws DataloggerException {
    try {
      // if the node is an array re-iterate with subtype
      if (value.isArray()) {
        ITypeElement l_elementType = type.toArray().getChildType();
        List<IDANode> l_children = value.getChildren();
        // Only getArrayLength() children are written, which can be fewer than getMaxLength().
        for (int i = 0; i < value.getArrayLength(); i++) {
          addNode(l_children.get(i), l_elementType);
        }
        // if array is variable-length (aka dynamic), fill rest with empty cells
        if (value.isArray() && !value.getArrayAttributes().isFixedLength()) {
          IArrayType l_arrayType = type.toArray();
          // E.g. max length 5 and actual length 3 give 2 missing elements; each one is expanded
          // into all of its leaf cells by addEmptyColumns.
          int l_missingColumns = l_arrayType.getMaxLength() - value.getArrayLength();
          for (int i = 0; i < l_missingColumns; i++) {
            addEmptyColumns(l_arrayType.getChildType());
          }
        }
        return;
      }

      // if the node is a structure re-itrate with children
      if (value.isStruct()) {
        List<IDANode> l_children = value.getChildren();
        // Children are matched to the declared struct elements by position. The size check runs
        // only when assertions are enabled.
        if (type.isStruct()) {
          List<ITypeElement> l_elementTypes = type.toStruct().getElements();
          assert l_elementTypes.size() == l_children.size();
          for (int i = 0; i < l_children.size(); i++) {
            addNode(l_children.get(i), l_elementTypes.get(i));
          }
        } else if (type.isBasicType()) {
          // create structelements for the faked elements in order to reiterate
          for (IDANode l_idaNode : l_children) {
            // if type is not known, create new structelements
            Class<? extends Number> l_number;
            // Each child gets a synthetic basic type chosen from its runtime value class, only so
            // it can be passed back into addNode. For a leaf node this type is not used; the cell
            // type comes from the node itself.
            if (l_idaNode.isNumber()) {
              l_number = l_idaNode.getNumber().getClass();
              if (Byte.class.isAssignableFrom(l_number)) {
                BasicTypeType l_type = new BasicTypeType.Builder(new SIntType.Builder().build())
                        .name(l_idaNode.getName()).build();
                addNode(l_idaNode, l_type);

              } else if (Short.class.isAssignableFrom(l_number)) {
                BasicTypeType l_type = new BasicTypeType.Builder(new IntType.Builder().build())
                        .name(l_idaNode.getName()).build();
                addNode(l_idaNode, l_type);
              } else if (Integer.class.isAssignableFrom(l_number)) {
                BasicTypeType l_type = new BasicTypeType.Builder(new DIntType.Builder().build())
                        .name(l_idaNode.getName()).build();
                addNode(l_idaNode, l_type);
              } else if (Long.class.isAssignableFrom(l_number)) {
                BasicTypeType l_type = new BasicTypeType.Builder(new LIntType.Builder().build())
                        .name(l_idaNode.getName()).build();
                addNode(l_idaNode, l_type);
              } else if (Float.class.isAssignableFrom(l_number)) {
                BasicTypeType l_type = new BasicTypeType.Builder(new RealType.Builder().build())
                        .name(l_idaNode.getName()).build();
                addNode(l_idaNode, l_type);
              } else if (Double.class.isAssignableFrom(l_number)) {
                BasicTypeType l_type = new BasicTypeType.Builder(new LRealType.Builder().build())
                        .name(l_idaNode.getName()).build();
                addNode(l_idaNode, l_type);
              } else { // catch all
                BasicTypeType l_type = new BasicTypeType.Builder(new StringType.Builder(1024).build())
                        .name(l_idaNode.getName()).build();
                addNode(l_idaNode, l_type);
              }
            } else if (l_idaNode.isString()) {
              BasicTypeType l_type = new BasicTypeType.Builder(new StringType.Builder(1024).build())
                      .name(l_idaNode.getName()).build();
              addNode(l_idaNode, l_type);
            } else if (l_idaNode.isBoolean()) {
              BasicTypeType l_type = new BasicTypeType.Builder(new BooleanType.Builder().defaultValue(false).build())
                      .name(l_idaNode.getName()).build();
              addNode(l_idaNode, l_type);
            } else { // catch all
              BasicTypeType l_type = new BasicTypeType.Builder(new StringType.Builder(1024).build())
                      .name(l_idaNode.getName()).build();
              addNode(l_idaNode, l_type);
            }

          }
        }
      } else { // if it is a primitive value add a single cell
        // Leaf value: exactly one cell, typed from the node's own kind.
        addNode(value);
      }
    } catch (DAException e) {
      // Device-access failures are reported as an internal export error.
      throw new DataloggerException(ErrorReason.EXPORT_UNEXPECTED_INTERNAL_ERROR, e);
    }
  }

  private void addNode(IDANode value)
          throws DAInvalidTypeException, DataloggerException {
    if (value.isBoolean()) {
      internalAddColumn(CellType.BOOL, value.getBoolean());
    } else if (value.isNumber()) {
      internalAddColumn(CellType.NUMBER, value.getNumber());
    } else if (value.isChoice()) {
      // A choice is written as its numeric value.
      internalAddColumn(CellType.NUMBER, value.getChoice().getValue());
    } else if (value.isString()) {
      internalAddColumn(CellType.STRING, value.getString());
    } else {
      // Any other node kind writes no cell.
      assert false : "Node is not of the expected type.";
    }
  }

  private void addEmptyColumns(ITypeElement type) throws DataloggerException {
    if (type.isStruct()) {
      IStructType l_structType = type.toStruct();
      for (ITypeElement t : l_structType.getElements()) {
        addEmptyColumns(t);
      }
    } else if (type.isArray()) {
      IArrayType l_arrayType = type.toArray();
      for (int i = 0; i < l_arrayType.getMaxLength(); i++) {
        addEmptyColumns(l_arrayType.getChildType());
      }
    } else {
      // One empty cell per XByte or Cont element, matching the header columns, and one for any
      // other type. A null type and null value mean an empty cell; CsvOutput then writes only the
      // separator.
      final List<IXByteElement> l_elements = getWordElements(type);
      final int l_cellCount = (l_elements != null) ? l_elements.size() : 1;
      for (int i = 0; i < l_cellCount; i++) {
        internalAddColumn(null, null);
      }
    }
  }

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public void finishWriting() throws DataloggerException {
    // Finishing only closes the file; the header was already written in prepareForWriting.
    closeOutputFile();
  }

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public IRecording getRecording() {
    // File outputs provide no recording.
    return null;
  }
}
