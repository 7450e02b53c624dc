package de.galrivio.sopas.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Helper class for reading and writing DOM trees.
 */
public class XmlUtil {
  /**
   * Default logger for this class.
   */
  private static final Logger LOG = Logger.getLogger(XmlUtil.class
  .getName()); //$NON-NLS-1$

  /**
   * Factory for {@link Transformer} objects. A new {@link Transformer} has to
   * be created for each transformation.
   */
  private static final TransformerFactory TRANSFORMER_FACTORY = createTransformerFactory();

  /**
   * The default indentation for pretty-printing.
   */
  private static final int PRETTYPRINT_INDENTATION = 2;

  /**
   * Creates the transformer factory; parsed documents must not load
   * external DTDs or entities.
   * @return The transformer factory.
   */
  private static TransformerFactory createTransformerFactory() {
    // Shared by all calls; each read or write asks it for a new Transformer, because the factory
    // holds settings and the Transformer does the work.
    TransformerFactory l_factory = TransformerFactory.newInstance();
    try {
      // An empty protocol list allows no external DTD or external stylesheet access during any
      // transformation made by this factory.
      l_factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      l_factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
    } catch (IllegalArgumentException e) {
      // Implementations that do not know these attributes throw IllegalArgumentException; the
      // factory is then used without the restriction instead of failing class initialisation.
      LOG.log(Level.WARNING, "Restricting external access not supported", e);
    }
    return l_factory;
  }

  /**
   * Parses the given xml string into a document.
   * @param xmlString The xml string to be parsed.
   * @param charsetName The character set of xmlString.
   * @return A document node.
   * @throws UnsupportedEncodingException If the named charset is not
   *           supported.
   */
  public static Document createDocument(String xmlString, String charsetName)
  throws UnsupportedEncodingException, TransformerException {
    // The parser gets only bytes and reads their encoding from the document itself, so charsetName
    // should agree with any encoding declared in xmlString.
    return createDocument(xmlString.getBytes(charsetName));
  }

  /**
   * Parses the given data into a document.
   * @param data The data to be parsed.
   * @return A document node.
   */
  public static Document createDocument(byte[] data)
  throws TransformerException {
    // Closing the stream has no effect on the byte array. It sits in finally so the close runs
    // even when parsing throws.
    InputStream l_in = new ByteArrayInputStream(data);
    try {
      return readDocument(l_in);
    } finally {
      try {
        l_in.close();
      } catch (IOException e) {
        LOG.log(Level.WARNING,
        "Close operation on temporary ByteArrayInputStream failed.", e);
      }
    }
  }

  /**
   * Converts Node into a string.
   * @param node The node to be converted.
   * @param pretty If true inserts newlines and whitespaces.
   * @return The node in string representation.
   * @throws TransformerException If parsing of node fails.
   */
  public static String nodeToString(Node node, boolean pretty)
  throws TransformerException {
    try {
      // The default charset of the running JVM is always supported, so the catch below is not
      // expected to be reached.
      String l_charsetName = Charset.defaultCharset().name();
      return nodeToString(node, l_charsetName, pretty);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException();
    }
  }

  /**
   * @param node The node to be converted.
   * @param charsetName Desired charset of the returned string.
   * @param pretty If true inserts newlines and whitespaces.
   * @return The node in string representation.
   * @throws TransformerException If parsing of node fails.
   * @throws UnsupportedEncodingException If charset is not supported.
   */
  public static String nodeToString(Node node, String charsetName,
                                    boolean pretty)
  throws TransformerException, UnsupportedEncodingException {
    // The node is serialized to bytes first. The bytes are then decoded as UTF-8, the encoding the
    // transformer writes by default.
    ByteArrayOutputStream l_out = new ByteArrayOutputStream();
    writeNode(node, l_out, pretty);
    byte[] l_bytes = l_out.toByteArray();
    return new String(l_bytes, "UTF-8");
  }

  /**
   * Reads document from source.
   * @param source The source.
   * @return The parsed document.
   * @throws TransformerException If Document could not be parsed.
   */
  private static Document readDocument(Source source)
  throws TransformerException {
    try {
      DOMResult l_result = new DOMResult();
      // A factory without a stylesheet gives an identity transformer, which copies the source
      // unchanged into the result.
      Transformer l_transformer = TRANSFORMER_FACTORY.newTransformer();
      l_transformer.transform(source, l_result);
      Node l_node = l_result.getNode();
      // An identity transform into an empty DOMResult builds a new Document node.
      Assert.evalAssertion(l_node instanceof Document);
      return (Document) l_node;
    } catch (TransformerConfigurationException e) {
      // Configuration errors become unchecked exceptions, so callers only see TransformerException
      // for parse or write failures.
      LOG.log(Level.SEVERE, "Error creating Transformer", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Reads document from inputs stream.
   * @param inputStream The input stream.
   * @return The parsed document.
   * @throws TransformerException If Document could not be parsed.
   */
  public static Document readDocument(InputStream inputStream)
  throws TransformerException {
    // Closing the stream is left to the caller.
    StreamSource l_source = new StreamSource(inputStream);
    return readDocument(l_source);
  }

  /**
   * Reads document from reader.
   * @param reader The reader
   * @return The parsed document.
   * @throws TransformerException If Document could not be parsed.
   */
  public static Document readDocument(Reader reader)
  throws TransformerException {
    // The reader already supplies characters, so an encoding declared in the document does not
    // change how it is decoded.
    StreamSource l_source = new StreamSource(reader);
    return readDocument(l_source);
  }

  /**
   * Reads document from file.
   * @param file The file
   * @return The parsed document.
   * @throws TransformerException If Document could not be parsed.
   */
  public static Document readDocument(File file)
  throws TransformerException {
    // The file's location becomes the system id, against which relative references in the document
    // are resolved.
    StreamSource l_source = new StreamSource(file);
    return readDocument(l_source);
  }

  /**
   * Writes node into result.
   * @param node The node
   * @param result The result
   * @param pretty If true indents result.
   * @throws TransformerException If writing the document failed.
   */
  private static void writeNode(Node node, Result result, boolean pretty)
  throws TransformerException {
    try {
      DOMSource l_source = new DOMSource(node);
      Transformer l_transformer = TRANSFORMER_FACTORY.newTransformer();
      if (pretty) {
        l_transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // A namespaced output key is ignored, not rejected, by transformers that do not know it.
        // In that case only INDENT applies.
        l_transformer.setOutputProperty(
          "{http://xml.apache.org/xslt}indent-amount", String
            .valueOf(PRETTYPRINT_INDENTATION));
      }
      l_transformer.transform(l_source, result);
    } catch (TransformerConfigurationException e) {
      LOG.log(Level.SEVERE, "Error creating Transformer", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Writes the document to outputStream.
   * @param document The document.
   * @param outputStream The output stream.
   * @param pretty If true indents result.
   * @throws TransformerException If writing the document failed.
   */
  public static void writeDocument(Document document, OutputStream outputStream,
                                   boolean pretty)
  throws TransformerException {
    writeNode(document, outputStream, pretty);
  }

  /**
   * Writes the document to writer.
   * @param document The document.
   * @param writer The writer.
   * @param pretty If true indents result.
   * @throws TransformerException If writing the document failed.
   */
  public static void writeDocument(Document document, Writer writer,
                                   boolean pretty)
  throws TransformerException {
    writeNode(document, writer, pretty);
  }

  /**
   * Writes the document to file.
   * @param document The document.
   * @param file The file.
   * @param pretty If true indents result.
   * @throws TransformerException If writing the document failed.
   */
  public static void writeDocument(Document document, File file,
                                   boolean pretty)
  throws TransformerException {
    writeNode(document, file, pretty);
  }

  /**
   * Writes the node to outputStream.
   * @param node The node.
   * @param outputStream The output stream.
   * @param pretty If true indents result.
   * @throws TransformerException If writing the document failed.
   */
  public static void writeNode(Node node, OutputStream outputStream,
                               boolean pretty)
  throws TransformerException {
    // The stream stays open; closing it is the caller's job.
    StreamResult l_result = new StreamResult(outputStream);
    writeNode(node, l_result, pretty);
  }

  /**
   * Writes the node to writer.
   * @param node The node.
   * @param writer The writer.
   * @param pretty If true indents result.
   * @throws TransformerException If writing the document failed.
   */
  public static void writeNode(Node node, Writer writer, boolean pretty)
  throws TransformerException {
    StreamResult l_result = new StreamResult(writer);
    writeNode(node, l_result, pretty);
  }

  /**
   * Writes the node to file.
   * @param node The node.
   * @param file The file.
   * @param pretty If true indents result.
   * @throws TransformerException If writing the document failed.
   */
  public static void writeNode(Node node, File file, boolean pretty)
  throws TransformerException {
    // The transformer opens and writes the file itself.
    StreamResult l_result = new StreamResult(file);
    writeNode(node, l_result, pretty);
  }
}
