/*
 * Downloads a device's segmented description and streams its bytes to an OutputStream. readSDD
 * invokes the description method once per segment, asking for segment 0, 1, 2 and so on. For each
 * reply it checks the state and segment number, copies the byte array out and writes it. It stops
 * after the last segment, on cancellation, or on an error once retries run out. The first reply
 * announces the highest segment number, which drives the progress reports, and the stream is
 * flushed on every exit.
 */
package de.galrivio.sopas.scl.internal.devicedescription;

import de.galrivio.sopas.device.api.DAArrayHelperFactory;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.CancelCallback;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.ProgressListener;
import de.galrivio.sopas.serializer.nodes.LazyNodeException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

public final class SDDUploader implements ISDDReader {

  private static final Logger LOG = Logger.getLogger(SDDUploader.class.getName());
  /**
   * Number of consecutive failures tolerated for one segment. The counter resets after each
   * segment that is written.
   */
  private static final int MAX_RETRIES = 3;
  private static final String GET_DESCRIPTION = "GetDescription";
  private static final String GET_DESCRIPTION_ETYPE = "eType";
  private static final String GET_DESCRIPTION_ETYPE_JAR = "JAR";
  private static final String GET_DESCRIPTION_UI_SEGMENT_NUMBER = "uiSegmentNumber";
  private static final String GET_DESCRIPTION_ESTATE = "eState";
  private static final String GET_DESCRIPTION_ESTATE_TYPE_NOT_SUPPORTED = "TypeNotSupported";
  private static final String GET_DESCRIPTION_ESTATE_SEGMENT_OUT_OF_RANGE = "SegmentOutOfRange";
  private static final String GET_DESCRIPTION_ESTATE_FIRST_SEGMENT = "FirstSegment";
  private static final String GET_DESCRIPTION_ESTATE_NORMAL_SEGMENT = "NormalSegment";
  private static final String GET_DESCRIPTION_ESTATE_LAST_SEGMENT = "LastSegment";
  private static final String GET_DESCRIPTION_A_BYTE_STREAM = "aByteStream";


  private final IDADevice m_device;
  private final String m_methodName;
  private final String m_eType;

  /**
   * Uses the GetDescription method and requests the JAR description type.
   */
  public SDDUploader(final IDADevice device) {
    this(device, GET_DESCRIPTION, GET_DESCRIPTION_ETYPE_JAR);
  }

  /**
   * @param methodName the segmented description method of the device
   * @param eType the label of the description type to request
   */
  SDDUploader(final IDADevice device, final String methodName, final String eType) {
    m_device = device;
    m_methodName = methodName;
    m_eType = eType;
  }

  @Override
  public void readSDD(final OutputStream os) throws IOException {
    // Runs with no progress reports and no way to cancel.
    readSDD(os, null, null);

  }

  @Override
  public void readSDD(final OutputStream os, final ProgressListener progressListener, final CancelCallback cancelCallback) throws IOException {
    final IDAArrayHelper l_arrayHelper = DAArrayHelperFactory.getInstance().createArrayHelper(m_device);
    final IDAMethod l_mthGetDescription = m_device.getMethod(m_methodName);
    // Starts at 0 and advances by one for each accepted First or Normal segment. A failed attempt
    // asks for the same number again.
    int l_expectedSegmentNumber = 0;
    // Stays at Integer.MAX_VALUE until a FirstSegment reply is seen.
    int l_maximumSegmentNumber = Integer.MAX_VALUE;
    // Last percentage reported. Because it starts at 0, a result of 0% is never reported.
    int l_lastProgress = 0;
    byte[] l_bytes = null;
    int l_retryCount = 0;
    try {
      // Cancellation is polled before each request. When it fires, the loop ends and the method
      // returns normally, leaving only the segments written so far in the stream.
      while (cancelCallback == null || !cancelCallback.isCancelled()) {
        try {
          // create argument and set values
          final IDANode l_args = l_mthGetDescription.createArgs();
          final IDANode l_eType = l_args.getChild(GET_DESCRIPTION_ETYPE);
          // Selects, from the enum choices of the eType argument, the one whose label matches
          // m_eType.
          l_eType.setChoice(l_eType.getChoiceAttributes().getEnum().getChoice(m_eType));
          l_args.getChild(GET_DESCRIPTION_UI_SEGMENT_NUMBER).setNumber(l_expectedSegmentNumber);

          final IDANode l_result = l_mthGetDescription.invoke(l_args);
          final String l_receivedEState = l_result.getChild(GET_DESCRIPTION_ESTATE).getChoice().getLabel();
          int l_receivedSegmentNumber;
          // on the first segment, the segment number field carries the maximum segment number
          if (GET_DESCRIPTION_ESTATE_FIRST_SEGMENT.equals(l_receivedEState)) {
            l_maximumSegmentNumber = l_result.getChild(GET_DESCRIPTION_UI_SEGMENT_NUMBER).getNumber().intValue();
            l_receivedSegmentNumber = 0;
          } else {
            l_receivedSegmentNumber = l_result.getChild(GET_DESCRIPTION_UI_SEGMENT_NUMBER).getNumber().intValue();
          }
          // The check is skipped on the first request, whose FirstSegment reply has its number
          // forced to 0. This IOException is thrown inside the try, so the IOException handler
          // below catches it, and the same segment is requested again as a retry.
          if (l_expectedSegmentNumber > 0 && l_expectedSegmentNumber != l_receivedSegmentNumber) {
            throw new IOException("Unxpected segment number. Expected " + l_expectedSegmentNumber + ", received " + l_receivedSegmentNumber);
          }
          // These two states also go through the IOException handler below, so they are retried
          // like any other failure.
          if (GET_DESCRIPTION_ESTATE_TYPE_NOT_SUPPORTED.equals(l_receivedEState) || GET_DESCRIPTION_ESTATE_SEGMENT_OUT_OF_RANGE.equals(l_receivedEState)) {
            throw new IOException("Unxpected state: " + l_receivedEState);
          }
          final IDANode l_aByteStream = l_result.getChild(GET_DESCRIPTION_A_BYTE_STREAM);

          // The buffer only grows. For segments of 200, 100 and then 300 bytes, it is allocated at
          // 200 and at 300, and the 200-byte array is reused for the 100-byte segment. Only the
          // first getArrayLength bytes are valid at any time.
          if (l_bytes == null || l_bytes.length < l_aByteStream.getArrayLength()) {
            l_bytes = new byte[l_aByteStream.getArrayLength()];
          }
          l_arrayHelper.getArrayValue(l_result.getChild(GET_DESCRIPTION_A_BYTE_STREAM), l_bytes, 0, l_aByteStream.getArrayLength());
          os.write(l_bytes, 0, l_aByteStream.getArrayLength());
          // Reset only after a successful write, so MAX_RETRIES limits consecutive failures rather
          // than the total over the whole upload.
          l_retryCount = 0;
          if (progressListener != null) {
            // Percentage of segments done, using integer division. With a maximum of 4, segment 0
            // gives 100*1/5 = 20 and segment 4 gives 100. With a maximum of 299, segment 0 gives
            // 0, which equals the start value, so no percentage is sent.
            final int l_progress = 100*(1+l_receivedSegmentNumber) / (1+l_maximumSegmentNumber);
            // The raw segment number and maximum are reported for every segment, unlike the
            // percentage below.
            progressListener.progress(l_receivedSegmentNumber, l_maximumSegmentNumber);
            if (l_progress != l_lastProgress) {
              progressListener.progress(l_progress);
              l_lastProgress = l_progress;
            }
          }
          if (GET_DESCRIPTION_ESTATE_LAST_SEGMENT.equals(l_receivedEState)) {
            break;
          } else if (GET_DESCRIPTION_ESTATE_FIRST_SEGMENT.equals(l_receivedEState) || GET_DESCRIPTION_ESTATE_NORMAL_SEGMENT.equals(l_receivedEState)) {
            l_expectedSegmentNumber ++;
          } else {
            // Any other state label ends the upload, because this unchecked exception is not
            // caught by the retry handlers.
            throw new IllegalStateException();
          }
        } catch (final DAException e) {
          // Failures at counts 0, 1 and 2 are retried by looping back to the same segment. The
          // fourth consecutive failure is rethrown as an IOException with this exception as its
          // cause.
          if (l_retryCount < MAX_RETRIES) {
            LOG.severe("DAException while uploading SDD. Will retry " + (MAX_RETRIES - l_retryCount - 1) + " times. Expection is " + e.getMessage());
            l_retryCount++;
          } else {
            throw new IOException(e);
          }
        } catch (final LazyNodeException e) {
          // Same retry rule as for DAException: after three retries the failure is rethrown
          // wrapped in an IOException.
          if (l_retryCount < MAX_RETRIES) {
            LOG.severe("LazyNodeException while uploading SDD. Will retry " + (MAX_RETRIES - l_retryCount - 1) + " times. Expection is " + e.getMessage());
            l_retryCount++;
          } else {
            throw new IOException(e);
          }
        } catch (final IOException e) {
          // Same retry rule. After three retries the original IOException is rethrown unchanged.
          if (l_retryCount < MAX_RETRIES) {
            LOG.severe("IOException while uploading SDD. Will retry " + (MAX_RETRIES - l_retryCount - 1) + " times. Expection is " + e.getMessage());
            l_retryCount++;
          } else {
            throw e;
          }
        }
      }
    } finally {
      // Runs on normal end, on cancellation and on exceptions alike, so the bytes already written
      // are flushed on every exit.
      os.flush();
    }
  }
}
