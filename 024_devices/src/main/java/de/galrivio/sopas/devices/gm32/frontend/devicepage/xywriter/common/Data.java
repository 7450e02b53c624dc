package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * This class saves datas and calculates the max- and minValues
 * and stores them into local variables.
 *
 * <pre>
 * It also returns the X and Y values to display on the diagram view,
 * recalculated to the diagram borders while zoom mode is active.
 * </pre>
 * @see IXYWriterDiagramPaint
 */
public class Data
{
  /**
   * Parallel lists of Float: the X at index i pairs with the Y at index i. Values are always added
   * and cleared in both lists together.
   */
  private ArrayList dataX;
  private ArrayList dataY;
  /**
   * Used only inside setZoomMode. Both are created fresh there and advanced in step.
   */
  private Iterator itX;
  private Iterator itY;


  /** If this variable is <code>false</code> the array lists have not
   * been trimmed to size yet.
   */
  private boolean initialLoad = false;

  /**
   * This variable indicates the maximum float X-Value in the arraylist.
   */
  private float maxX = 0;
  /**
   * This variable indicates the minimum float X-Value in the arraylist.
   */
  private float minX = 0;
  /**
   * This variable indicates the maximum float Y-Value in the arraylist.
   */
  private float maxY = 0;
  /**
   * This variable indicates the minimum float Y-Value in the arraylist.
   */
  private float minY = 0;

  /* Border variables that are shown on x- and y-axis in the diagram. */
  /**
   * This variable indicates the floored minimum X-Value.
   */
  private float fMinX = 0;
  /**
   * This variable indicates the ceiled maximum X-Value.
   */
  private float fMaxX = 0;
  /**
   * This variable indicates the floored minimum Y-Value.
   */
  private float fMinY = 0;
  /**
   * This variable indicates the ceiled maximum Y-Value.
   */
  private float fMaxY = 0;
  /**
   * This variable stores the original fMaxY value
   * that would be the last value before the first zoom switch-on.
   */
  private float orgFMaxY = 0;
  /**
   * This variable stores the original fMinY value
   * that would be the last value before the first zoom switch-on.
   */
  private float orgFMinY = 0;

  /**
   * This boolean is true if at least one data is taken into the extrema,
   * else it is false.
   */
  private boolean firstData = false;
  /**
   * This variable indicates if the diagram is in zoom mode or not.
   */
  private boolean zoomMode = false;

  /**
   * The lowest Y border value that is drawn on the diagram view.
   */
  private float minBorderY = 0;
  /**
   * The highest Y border value that is drawn on the diagram view.
   */
  private float maxBorderY = 0;

  /**
   * The minimum X-Value when in zoom mode.
   */
  private float minBorderX = 0;

  /**
   * The maximum X-Value when in zoom mode.
   */
  private float maxBorderX = 0;

  /**
   * The recalculated X value, so the borderValues and the axis
   * keep the same.
   */
  private float newX = 0;
  /**
   * Indicates when the class should return the new calculated X values.
   * When it is <code>false</code> the class will return normal X values.
   */
  private boolean useNewX = false;
  /**
   * Indicates when the class should return two values with
   * the minBorderY to get 2 X values for recalculation.
   * When it is <code>false</code> the class will return
   * only one value.
   */
  private boolean returnTwoValuesBelow = false;
  /**
   * Indicates when the class should return two values with
   * the maxBorderY.
   * When it is <code>false</code> the class will return
   * only one value.
   */
  private boolean returnTwoValuesAbove = false;
  /**
   * Indicates which of the two border values is returned next.
   */
  private boolean firstOfTwoValues = true;
  /* NaN is returned when the value is not drawn on the diagram.
  *
  * POSITIVE_INFINITY or NEGATIVE_INFINITY is returned before
  * two border values (above or below) are returned.
  */

  /**
   * The first displayed element ID in zoom mode.
   */
  private int startXIndex = 0;
  /**
   * The last displayed element ID in zoom mode.
   */
  private int endXIndex = 0;
  /**
   * The start Y position in zoom mode.
   */
  private int startYIndex = 0;
  /**
   * The end Y position in zoom mode.
   */
  private int endYIndex = 0;

  // Cases of the first value: position of the current and the next value
  // relative to the Y range (below, within or above).
  /**
   * Case when the current and the next Value are below.
   */
  private static final int VALUE_ID_0_BELOW_BELOW = 0;
  /**
   * Case when the current Value is below and the next is within.
   */
  private static final int VALUE_ID_0_BELOW_WITHIN = 1;
  /**
   * Case when the current Value is below and the next is above.
   */
  private static final int VALUE_ID_0_BELOW_ABOVE = 2;
  /**
   * Case when the current Value is within and the next is below.
   */
  private static final int VALUE_ID_0_WITHIN_BELOW = 3;
  /**
   * Case when the current and the next Value are within.
   */
  private static final int VALUE_ID_0_WITHIN_WITHIN = 4;
  /**
   * Case when the current Value is within and the next is above.
   */
  private static final int VALUE_ID_0_WITHIN_ABOVE = 5;
  /**
   * Case when the current Value is above and the next is below.
   */
  private static final int VALUE_ID_0_ABOVE_BELOW = 6;
  /**
   * Case when the current Value is above and the next is within.
   */
  private static final int VALUE_ID_0_ABOVE_WITHIN = 7;
  /**
   * Case when the current and the next Value are above.
   */
  private static final int VALUE_ID_0_ABOVE_ABOVE = 8;

  // Cases of the middle values: position of the last, the current and
  // the next value relative to the Y range.
  /**
   * Case when the last, the current and the next Value are below.
   */
  private static final int VALUE_BELOW_BELOW_BELOW = 9;
  /**
   * Case when the last Value is below, the current is also below
   * and the next is within.
   */
  private static final int VALUE_BELOW_BELOW_WITHIN = 10;
  /**
   * Case when the last Value is below, the current is also below
   * and the next is above.
   */
  private static final int VALUE_BELOW_BELOW_ABOVE = 11;
  /**
   * Case when the last Value is below, the current is within
   * and the next is below.
   */
  private static final int VALUE_BELOW_WITHIN_BELOW = 12;
  /**
   * Case when the last Value is below, the current is within
   * and the next is also within.
   */
  private static final int VALUE_BELOW_WITHIN_WITHIN = 13;
  /**
   * Case when the last Value is below, the current is within
   * and the next is above.
   */
  private static final int VALUE_BELOW_WITHIN_ABOVE = 14;
  /**
   * Case when the last Value is below, the current is above
   * and the next is below.
   */
  private static final int VALUE_BELOW_ABOVE_BELOW = 15;
  /**
   * Case when the last Value is below, the current is above
   * and the next is within.
   */
  private static final int VALUE_BELOW_ABOVE_WITHIN = 16;
  /**
   * Case when the last Value is below, the current is above
   * and the next is above.
   */
  private static final int VALUE_BELOW_ABOVE_ABOVE = 17;
  /**
   * Case when the last Value is within, the current is below
   * and the next is below.
   */
  private static final int VALUE_WITHIN_BELOW_BELOW = 18;
  /**
   * Case when the last Value is within, the current is below
   * and the next is within.
   */
  private static final int VALUE_WITHIN_BELOW_WITHIN = 19;
  /**
   * Case when the last Value is within, the current is below
   * and the next is above.
   */
  private static final int VALUE_WITHIN_BELOW_ABOVE = 20;
  /**
   * Case when the last Value is within, the current is within
   * and the next is below.
   */
  private static final int VALUE_WITHIN_WITHIN_BELOW = 21;
  /**
   * Case when the all datas are within.
   */
  private static final int VALUE_WITHIN_WITHIN_WITHIN = 22;
  /**
   * Case when the last value is within, the current is within
   * and the next is above.
   */
  private static final int VALUE_WITHIN_WITHIN_ABOVE = 23;
  /**
   * Case when the last value is within, the current is above
   * and the next is below.
   */
  private static final int VALUE_WITHIN_ABOVE_BELOW = 24;
  /**
   * Case when the last value is within, the current is above
   * and the next is within.
   */
  private static final int VALUE_WITHIN_ABOVE_WITHIN = 25;
  /**
   * Case when the last value is within, the current is above
   * and the next is above.
   */
  private static final int VALUE_WITHIN_ABOVE_ABOVE = 26;
  /**
   * Case when the last value is above, the current is below
   * and the next is below.
   */
  private static final int VALUE_ABOVE_BELOW_BELOW = 27;
  /**
   * Case when the last value is above, the current is below
   * and the next is within.
   */
  private static final int VALUE_ABOVE_BELOW_WITHIN = 28;
  /**
   * Case when the last value is above, the current is below
   * and the next is above.
   */
  private static final int VALUE_ABOVE_BELOW_ABOVE = 29;
  /**
   * Case when the last value is above, the current is within
   * and the next is below.
   */
  private static final int VALUE_ABOVE_WITHIN_BELOW = 30;
  /**
   * Case when the last value is above, the current is within
   * and the next is within.
   */
  private static final int VALUE_ABOVE_WITHIN_WITHIN = 31;
  /**
   * Last value above, current within, next above. The three constants after it keep last and
   * current above, with next below, within or above.
   */
  private static final int VALUE_ABOVE_WITHIN_ABOVE = 32;
  private static final int VALUE_ABOVE_ABOVE_BELOW = 33;
  private static final int VALUE_ABOVE_ABOVE_WITHIN = 34;
  private static final int VALUE_ABOVE_ABOVE_ABOVE = 35;
  // Cases of the last value: position of the value before it and of the
  // last value relative to the Y range.
  private static final int VALUE_LAST_ID_BELOW_BELOW = 36;
  /**
   * As for VALUE_LAST_ID_BELOW_BELOW, the first position is the value before the last one and the
   * second is the last value. Here the previous value is below and the last is within.
   */
  private static final int VALUE_LAST_ID_BELOW_WITHIN = 37;
  private static final int VALUE_LAST_ID_BELOW_ABOVE = 38;
  private static final int VALUE_LAST_ID_WITHIN_BELOW = 39;
  private static final int VALUE_LAST_ID_WITHIN_WITHIN = 40;
  private static final int VALUE_LAST_ID_WITHIN_ABOVE = 41;
  private static final int VALUE_LAST_ID_ABOVE_BELOW = 42;
  private static final int VALUE_LAST_ID_ABOVE_WITHIN = 43;
  private static final int VALUE_LAST_ID_ABOVE_ABOVE = 44;


  /**
   * This constructor initializes the two arraylists.
   */
  public Data()
  {
    // Both lists start with the same capacity, so loading up to that many values does not regrow
    // them. setInitialLoad trims the unused part once.
    dataX = new ArrayList(2088);
    dataY = new ArrayList(2088);
  }


  /**
   * Switches the initial load status to true and trims
   * all ArrayLists to size by using a java
   * ArrayList method the first time it is called.
   */
  public void setInitialLoad()
  {
    // Trimming happens only on the first call. Later calls still recompute the borders and reapply
    // the zoom.
    if (!initialLoad)
    {
      initialLoad = true;
      dataX.trimToSize();
      dataY.trimToSize();
    }
    // Calculates the floor Values to show them on the diagram:
    calculateFExtrema();
    // Zoom is reapplied with the stored indexes, so the Y borders are recomputed for the current
    // list size. The stored start index equals the argument, so the X range is not widened a
    // second time.
    if (zoomMode)
    {
      setZoomMode(true, startXIndex, startYIndex, endXIndex, endYIndex);
    }
  }

  /**
   * Adds the datas x and y to the arraylists and calculates the extrema.
   * @param x The new float X-Value.
   * @param y The new float Y-Value.
   */
  public void addData(float x, float y)
  {
    // Values are boxed as Float, and every reader unboxes or casts them back.
    dataX.add(new Float(x));
    dataY.add(new Float(y));
    // Extrema only widen here. A smaller range needs clearData or setZoomMode to reseed them.
    calculateExtrema(x, y);
  }


  /**
   * Calculates the absolute extrema (X- and Y-Values) when new Datas are added.
   * @param x The new loaded X-Value.
   * @param y The new loaded Y-Value.
   */
  private void calculateExtrema(float x, float y)
  {
    // The first value seeds all four extrema, so the initial zeros never count as data. For
    // example, values 5 and 7 give minX 5, not 0.
    if (!firstData)
    {
      // initial the Values with the first data
      firstData = true;
      maxX = x;
      minX = x;
      maxY = y;
      minY = y;
    }
    if (x > maxX)
    {
      maxX = x;
    }
    if (x < minX)
    {
      minX = x;
    }
    if (y > maxY)
    {
      maxY = y;
    }
    if (y < minY)
    {
      minY = y;
    }
  }


  /**
   * Calculates the floor values of the variables used to display the outer borders of the diagram.
   */
  private void calculateFExtrema()
  {
    /* The Min Values of X and Y are calculated with Math.floor,
     * the Max Values with Math.ceil.
     */

    fMinX = (float) Math.floor(minX);
    // Rounding goes outward, so every value lies inside the axis. For example, minX 0.3 and maxX
    // 4.7 give borders 0 and 5.
    fMaxX = (float) Math.ceil(maxX);
    fMinY = (float) Math.floor(minY);
    fMaxY = (float) Math.ceil(maxY);

    // Small ranges are widened around their mean value:
    if (fMaxX - fMinX <= 2)
    {
      // A range of two or less is rebuilt as mean plus and minus the spread, the spread rounded by
      // truncFloat. A single value 5 gives xDiff 0 and mean 5, so both borders become 5 until the
      // check below moves them.
      float xDiff = truncFloat(maxX - minX);
      float mean = (maxX + minX) / 2;
      fMinX = mean - xDiff;
      fMaxX = mean + xDiff;
      // Equal borders would give a zero-width axis, so each is pushed one unit outward (5 becomes
      // 4 and 6).
      if (fMaxX == fMinX)
      {
        fMaxX += 1;
        fMinX -= 1;
      }
    }
    // Y is widened the same way as X. For example, a single Y value 5 ends with borders 4 and 6.
    if (fMaxY - fMinY <= 2)
    {
      float yDiff = truncFloat(maxY - minY);
      float mean = (maxY + minY) / 2;
      fMinY = mean - yDiff;
      fMaxY = mean + yDiff;
      if (fMaxY == fMinY)
      {
        fMaxY += 1;
        fMinY -= 1;
      }
    }
  }

  /**
   * Clears all arraylist datas.
   */
  public void clearData()
  {
    // Extrema, rounded borders and zoom indexes keep their old values until new data arrives or
    // setZoomMode runs.
    dataX.clear();
    dataY.clear();

    // The extrema need to be initialized again with the next data.
    firstData = false;
  }

  /**
   * This method switches the zoom mode to on and off. If it is switched on, the variables
   * which are indexes of the array list, are used as higher or lower index values
   * when zoom mode is on.
   * The extrema are recalculated from the datas in the selected range.
   */
  public void setZoomMode(boolean _b, int startXPos, int startYPos, int endXPos, int endYPos)
  {
    // The unzoomed Y borders are saved only on the switch from off to on. Later zoom calls
    // therefore scale their Y positions against the full range, not against the previous zoom.
    if (_b && !zoomMode)
    {
      /* The following two values need to be stored to restore
       * the Y values when zoom mode is switched on the first time.
       */
      orgFMaxY = fMaxY;
      orgFMinY = fMinY;
    }
    // Both iterators are advanced together below, which keeps each X paired with its Y.
    itX = dataX.iterator();
    itY = dataY.iterator();

    boolean wasZoomed = zoomMode;
    int oldStartXIndex = startXIndex;
    int oldEndXIndex = endXIndex;
    zoomMode = _b;
    // The extrema are calculated again from the iterated datas.
    firstData = false;

    int i = 0; // The iteratable ID of the ArrayList.

    if (zoomMode)
    {
      // Calculates the minBorder and maxBorder of Y out of the original range.
      minBorderY = orgFMinY + Math.abs(orgFMaxY - orgFMinY) / dataY.size() * startYPos;
      maxBorderY = orgFMinY + Math.abs(orgFMaxY - orgFMinY) / dataY.size() * endYPos;

      // The X range is extended by one value on each side.
      if (startXPos > 0 && startXPos != startXIndex)
      {
        startXIndex = startXPos - 1;
      }
      else
      {
        startXIndex = startXPos;
      }

      // The end is clamped to the last index or moved one value right. It is left unchanged when
      // it equals the stored index.
      if (endXPos >= dataX.size() - 1)
      {
        endXIndex = dataX.size() - 1;
      }
      else if (endXPos != endXIndex)
      {
        endXIndex = endXPos + 1;
      }

      // When both indexes are unchanged, the X borders and extrema are kept and only the rounded
      // borders are recomputed below.
      if (wasZoomed && startXIndex == oldStartXIndex && endXIndex == oldEndXIndex)
      {
        // Nothing to recalculate.
      }
      else
      {
        // X borders are the raw X values at the widened indexes, without rounding.
        minBorderX = dataXgetData(startXIndex);
        maxBorderX = dataXgetData(endXIndex);
        while (itX.hasNext() && itY.hasNext())
        {
          // Pairs outside the range are still consumed, so i keeps matching the list index.
          if (i < startXIndex || i > endXIndex)
          {
            // Omits Values that do not should be in the selected range
            itX.next();
            itY.next();
          }
          else
          {
            // Only the visible pairs feed the extrema, which were reset through firstData above.
            calculateExtrema((Float) itX.next(), (Float) itY.next());
          }
          i++;
        }
      }
      calculateFExtrema();

      startYIndex = startYPos;
      endYIndex = endYPos;
    }
    else
    {
      // Uses non-zoomed values:
      while (itX.hasNext() && itY.hasNext())
      {
        calculateExtrema((Float) itX.next(), (Float) itY.next());
        i++;
      }
      calculateFExtrema();

      // Off mode covers the whole list. With an empty list both end indexes become -1.
      startXIndex = 0;
      endXIndex = dataX.size() - 1;
      startYIndex = 0;
      endYIndex = dataY.size() - 1;
    }
  }


  /**
   * Method used to to get the Y values to display in zoom mode.
   * If zoom mode is off, this method only returns the data without any arithmetic.
   * In zoom mode values out of the Y range are replaced by the border values
   * (with a recalculated X value) or by NaN if they are not drawn.
   * @param _id The index of the value relative to the start of the displayed range.
   * @return The Y value to display.
   */

  public float getYDataFromID(int _id)
  {
    if (zoomMode)
    {
      // _id counts from startXIndex. Neighbours past the end of the list read as 0 from
      // dataYgetData.
      float value = dataYgetData(_id + startXIndex);
      int actualCase = -1;
      // The first displayed value has no left neighbour, so only the current and next values are
      // classified. Comparisons are strict: a value equal to a border counts as within.
      if (_id == 0)
      {
        useNewX = false;
        float nextValue = dataYgetData(_id + startXIndex + 1);
        if (value < minBorderY)
        {
          if (nextValue < minBorderY)
          {
            actualCase = VALUE_ID_0_BELOW_BELOW;
          }
          else if (nextValue > maxBorderY)
          {
            actualCase = VALUE_ID_0_BELOW_ABOVE;
          }
          else
          {
            actualCase = VALUE_ID_0_BELOW_WITHIN;
          }
        }
        else if (value > maxBorderY)
        {
          if (nextValue < minBorderY)
          {
            actualCase = VALUE_ID_0_ABOVE_BELOW;
          }
          else if (nextValue > maxBorderY)
          {
            actualCase = VALUE_ID_0_ABOVE_ABOVE;
          }
          else
          {
            actualCase = VALUE_ID_0_ABOVE_WITHIN;
          }
        }
        else
        {
          if (nextValue < minBorderY)
          {
            actualCase = VALUE_ID_0_WITHIN_BELOW;
          }
          else if (nextValue > maxBorderY)
          {
            actualCase = VALUE_ID_0_WITHIN_ABOVE;
          }
          else
          {
            actualCase = VALUE_ID_0_WITHIN_WITHIN;
          }
        }
      }

      else if (_id == endXIndex - startXIndex)
      {
        float lastValue = dataYgetData(_id + startXIndex - 1);
        if (value < minBorderY)
        {
          if (lastValue < minBorderY)
          {
            actualCase = VALUE_LAST_ID_BELOW_BELOW;
          }
          else if (lastValue > maxBorderY)
          {
            actualCase = VALUE_LAST_ID_ABOVE_BELOW;
          }
          else
          {
            actualCase = VALUE_LAST_ID_WITHIN_BELOW;
          }
        }
        else if (value > maxBorderY)
        {
          if (lastValue < minBorderY)
          {
            actualCase = VALUE_LAST_ID_BELOW_ABOVE;
          }
          else if (lastValue > maxBorderY)
          {
            actualCase = VALUE_LAST_ID_ABOVE_ABOVE;
          }
          else
          {
            actualCase = VALUE_LAST_ID_WITHIN_ABOVE;
          }
        }
        else
        {
          if (lastValue < minBorderY)
          {
            actualCase = VALUE_LAST_ID_BELOW_WITHIN;
          }
          else if (lastValue > maxBorderY)
          {
            actualCase = VALUE_LAST_ID_ABOVE_WITHIN;
          }
          else
          {
            actualCase = VALUE_LAST_ID_WITHIN_WITHIN;
          }
        }
      }

      // The first and the last case are different to the others:
      else
      {
        // This is the pair announced by an infinity result. The next two calls return the border,
        // first cut toward the left neighbour and then toward the right, using the _id passed in.
        // A call for the first or last index drops the pending pair, because the flags are reset
        // further down.
        if (returnTwoValuesBelow)
        {
          if (firstOfTwoValues)
          {
            firstOfTwoValues = false;
            // Returns the first of the two border values,
            // with the X value calculated to the left.
            useNewX = true;
            calculateXPos(_id, minBorderY, false);
            return minBorderY;
          }
          else
          {
            returnTwoValuesBelow = false;
            firstOfTwoValues = true;
            // Returns the second of the two border values,
            // with the X value calculated to the right.
            useNewX = true;

            calculateXPos(_id, minBorderY, true);
            return minBorderY;
          }
        }
        else if (returnTwoValuesAbove)
        {
          // Same pair as above, but on the upper border.
          if (firstOfTwoValues)
          {
            firstOfTwoValues = false;
            useNewX = true;
            calculateXPos(_id, maxBorderY, false);
            return maxBorderY;
          }
          else
          {
            returnTwoValuesAbove = false;
            firstOfTwoValues = true;
            useNewX = true;
            calculateXPos(_id, maxBorderY, true);
            return maxBorderY;
          }
        }

        else
        {
          float lastValue = dataYgetData(_id + startXIndex - 1);
          float nextValue = dataYgetData(_id + startXIndex + 1);
          if (value < minBorderY)
          {
            if (lastValue < minBorderY)
            {
              if (nextValue < minBorderY)
              {
                actualCase = VALUE_BELOW_BELOW_BELOW;
              }
              else if (nextValue > maxBorderY)
              {
                actualCase = VALUE_BELOW_BELOW_ABOVE;
              }
              else
              {
                actualCase = VALUE_BELOW_BELOW_WITHIN;
              }
            }
            else if (lastValue > maxBorderY)
            {
              if (nextValue < minBorderY)
              {
                actualCase = VALUE_ABOVE_BELOW_BELOW;
              }
              else if (nextValue > maxBorderY)
              {
                actualCase = VALUE_ABOVE_BELOW_ABOVE;
              }
              else
              {
                actualCase = VALUE_ABOVE_BELOW_WITHIN;
              }
            }
            else
            {
              if (nextValue < minBorderY)
              {
                actualCase = VALUE_WITHIN_BELOW_BELOW;
              }
              else if (nextValue > maxBorderY)
              {
                actualCase = VALUE_WITHIN_BELOW_ABOVE;
              }
              else
              {
                actualCase = VALUE_WITHIN_BELOW_WITHIN;
              }
            }
          }
          else if (value > maxBorderY)
          {
            if (lastValue < minBorderY)
            {
              if (nextValue < minBorderY)
              {
                actualCase = VALUE_BELOW_ABOVE_BELOW;
              }
              else if (nextValue > maxBorderY)
              {
                actualCase = VALUE_BELOW_ABOVE_ABOVE;
              }
              else
              {
                actualCase = VALUE_BELOW_ABOVE_WITHIN;
              }
            }
            else if (lastValue > maxBorderY)
            {
              if (nextValue < minBorderY)
              {
                actualCase = VALUE_ABOVE_ABOVE_BELOW;
              }
              else if (nextValue > maxBorderY)
              {
                actualCase = VALUE_ABOVE_ABOVE_ABOVE;
              }
              else
              {
                actualCase = VALUE_ABOVE_ABOVE_WITHIN;
              }
            }
            else
            {
              if (nextValue < minBorderY)
              {
                actualCase = VALUE_WITHIN_ABOVE_BELOW;
              }
              else if (nextValue > maxBorderY)
              {
                actualCase = VALUE_WITHIN_ABOVE_ABOVE;
              }
              else
              {
                actualCase = VALUE_WITHIN_ABOVE_WITHIN;
              }
            }
          }
          else
          {
            if (lastValue < minBorderY)
            {
              if (nextValue < minBorderY)
              {
                actualCase = VALUE_BELOW_WITHIN_BELOW;
              }
              else if (nextValue > maxBorderY)
              {
                actualCase = VALUE_BELOW_WITHIN_ABOVE;
              }
              else
              {
                actualCase = VALUE_BELOW_WITHIN_WITHIN;
              }
            }
            else if (lastValue > maxBorderY)
            {
              if (nextValue < minBorderY)
              {
                actualCase = VALUE_ABOVE_WITHIN_BELOW;
              }
              else if (nextValue > maxBorderY)
              {
                actualCase = VALUE_ABOVE_WITHIN_ABOVE;
              }
              else
              {
                actualCase = VALUE_ABOVE_WITHIN_WITHIN;
              }
            }
            else
            {
              if (nextValue < minBorderY)
              {
                actualCase = VALUE_WITHIN_WITHIN_BELOW;
              }
              else if (nextValue > maxBorderY)
              {
                actualCase = VALUE_WITHIN_WITHIN_ABOVE;
              }
              else
              {
                actualCase = VALUE_WITHIN_WITHIN_WITHIN;
              }
            }
          }
        }
      }

      // The flags are reset before the case sets them again:
      useNewX = false;
      returnTwoValuesBelow = false;
      returnTwoValuesAbove = false;

      // Return values: NaN means the point is not drawn. A border value replaces the point with a
      // crossing whose X is in newX. POSITIVE_INFINITY or NEGATIVE_INFINITY announces two upper or
      // lower border points from the next two calls.
      switch (actualCase)
      {
        // The current value and every neighbour checked lie on the same outer side, so no segment
        // enters the range.
        case VALUE_ID_0_BELOW_BELOW:
        case VALUE_ID_0_ABOVE_ABOVE:
        case VALUE_BELOW_BELOW_BELOW:
        case VALUE_ABOVE_ABOVE_ABOVE:
        case VALUE_LAST_ID_BELOW_BELOW:
        case VALUE_LAST_ID_ABOVE_ABOVE:
        {
          // No value will be displayed because it
          // is out of the diagram range.
          return Float.NaN;
        }
        // Current below, next not below: the point moves to where the segment toward the right
        // neighbour crosses the lower border.
        case VALUE_ID_0_BELOW_WITHIN:
        case VALUE_ID_0_BELOW_ABOVE:
        case VALUE_BELOW_BELOW_WITHIN:
        case VALUE_BELOW_BELOW_ABOVE:
        {
          // The line enters the range from below on the right side:
          useNewX = true;
          calculateXPos(_id, minBorderY, true);
          return minBorderY;
        }
        case VALUE_ID_0_WITHIN_BELOW:
        case VALUE_ID_0_WITHIN_WITHIN:
        case VALUE_ID_0_WITHIN_ABOVE:
        case VALUE_BELOW_WITHIN_BELOW:
        case VALUE_BELOW_WITHIN_WITHIN:
        case VALUE_BELOW_WITHIN_ABOVE:
        case VALUE_WITHIN_WITHIN_BELOW:
        case VALUE_WITHIN_WITHIN_WITHIN:
        case VALUE_WITHIN_WITHIN_ABOVE:
        case VALUE_ABOVE_WITHIN_BELOW:
        case VALUE_ABOVE_WITHIN_WITHIN:
        case VALUE_ABOVE_WITHIN_ABOVE:
        case VALUE_LAST_ID_BELOW_WITHIN:
        case VALUE_LAST_ID_WITHIN_WITHIN:
        case VALUE_LAST_ID_ABOVE_WITHIN:
        {
          // The value is within the range and is returned as it is:
          return value;
        }
        // Current above, next not above: the point moves to the upper-border crossing toward the
        // right neighbour.
        case VALUE_ID_0_ABOVE_BELOW:
        case VALUE_ID_0_ABOVE_WITHIN:
        case VALUE_ABOVE_ABOVE_BELOW:
        case VALUE_ABOVE_ABOVE_WITHIN:
        {
          // The line enters the range from above on the right side:
          useNewX = true;
          calculateXPos(_id, maxBorderY, true);
          return maxBorderY;
        }
        // Current above and neither neighbour above: the line crosses the upper border once on
        // each side, so two points replace this one.
        case VALUE_BELOW_ABOVE_BELOW:
        case VALUE_BELOW_ABOVE_WITHIN:
        case VALUE_WITHIN_ABOVE_BELOW:
        case VALUE_WITHIN_ABOVE_WITHIN:
        {
          // Two values on the upper border follow:
          returnTwoValuesAbove = true;
          useNewX = true;
          return Float.POSITIVE_INFINITY;
        }
        // Current above, previous not above, and next above or absent: only the cut toward the
        // left neighbour is used.
        case VALUE_BELOW_ABOVE_ABOVE:
        case VALUE_WITHIN_ABOVE_ABOVE:
        case VALUE_LAST_ID_BELOW_ABOVE:
        case VALUE_LAST_ID_WITHIN_ABOVE:
        {
          // The line leaves the range above on the left side:
          useNewX = true;
          calculateXPos(_id, maxBorderY, false);
          return maxBorderY;
        }
        // Current below, previous not below, and next below or absent: only the cut toward the
        // left neighbour is used.
        case VALUE_WITHIN_BELOW_BELOW:
        case VALUE_ABOVE_BELOW_BELOW:
        case VALUE_LAST_ID_WITHIN_BELOW:
        case VALUE_LAST_ID_ABOVE_BELOW:
        {
          // The line leaves the range below on the left side:
          useNewX = true;
          calculateXPos(_id, minBorderY, false);
          return minBorderY;
        }
        // Current below and neither neighbour below: two lower-border points replace this one.
        case VALUE_WITHIN_BELOW_WITHIN:
        case VALUE_WITHIN_BELOW_ABOVE:
        case VALUE_ABOVE_BELOW_WITHIN:
        case VALUE_ABOVE_BELOW_ABOVE:
        {
          // Two values on the lower border follow:
          returnTwoValuesBelow = true;
          useNewX = true;
          return Float.NEGATIVE_INFINITY;
        }
        // Every classification above sets one of the handled cases, so this branch is not reached
        // with the current constants.
        default:
        {
          System.out.println("Dieser Fall darf nicht eitreten");
          return value;
        }
      }
    }
    else
    {

      useNewX = false;
      // startXIndex is 0 whenever zoom is off, so _id is the plain list index here.
      return dataYgetData(_id + startXIndex);
    }
  }

  /**
   * Calculates the new x value where the straight line between the current
   * value and its left or right neighbour cuts the given border.
   * @param _id The ID of the current value.
   * @param _border The Y border value the line is cut with.
   * @param _direction True if the right point is taken, false if the left is taken.
   */

  private void calculateXPos(int _id, float _border, boolean _direction)
  {

    /* A and B are the points of the current value and its neighbour.
     * B corresponds to the last or next data in the ArrayList,
     * A to the current point.
     */
    float xA = dataXgetData(_id + startXIndex);

    float yA = dataYgetData(_id + startXIndex);
    float xB;
    float yB;
    if (_direction)
    {
      xB = dataXgetData(_id + 1 + startXIndex);
      yB = dataYgetData(_id + 1 + startXIndex);
    }
    else
    {
      xB = dataXgetData(_id - 1 + startXIndex);
      yB = dataYgetData(_id - 1 + startXIndex);
    }
    /* Rechenparamter:
     * m = (y1 - y2) / (x1 - x2)
     * n = y1 - m * x1
     * x = (border - n) / m
     */
    if (xA - xB == 0 && yA - yB == 0)
    {
      // Identical points define no line, so newX falls back to 0.
      newX = 0;
    }
    else
    {
      // The line through A and B is solved for y = border. Example: A (2, 15), B (3, 5), border 10
      // gives m = -10, n = 35 and x = (10 - 35) / -10 = 2.5. In every calling case A and B lie on
      // opposite sides of the border, so yA differs from yB and m is not zero.
      newX = (_border - ((yA - yB) / (xA - xB) * -1 * xA + yA)) / ((yA - yB) / (xA - xB));
      useNewX = true;
    }
  }


  /**
   * Counter method used to return the recalculated X data.
   * If zoom mode is off, this method still returns the data without any arithmetic.
   * @param _id The index of the value relative to the start of the displayed range.
   * @return Returns the recalculated or the originally saved X-Value.
   */
  public float getXDataFromID(int _id)
  {
    if (zoomMode)
    {
      // useNewX and newX are left by the latest getYDataFromID call, so call this right after it
      // with the same _id.
      if (useNewX)
      {
        return newX;
      }
      else
      {
        return dataXgetData(_id + startXIndex);
      }
    }
    else
    {
      // The zoom mode is off and all Values are returned from index _id:
      return dataXgetData(_id);
    }
  }

  /**
   * Returns the number of X values that are displayed.
   * @return The length of the zoomed range or, when it is not in zoom mode,
   * the original length of the X array list.
   */
    public int getXDataLength()
    {
        // The range is inclusive: indexes 9 to 21 give 13 values.
        if (zoomMode) { return endXIndex - startXIndex + 1; }
        else return dataX.size();
      }


  /**
   * This method returns the Y length in zoom mode.
   * If zoom mode is off, this method returns the length of the array.
   * @return The number of the value.
   */
  public int getYDataLength()
  {
    if (zoomMode)
    {
      // Unlike getXDataLength there is no +1 here: this is the span between the two Y positions.
      return (endYIndex - startYIndex);
    }
    else
    {
      return dataY.size();
    }
  }


  /**
   * Method used to round a number to a few significant digits,
   * so it can be displayed on the diagram axis.
   * @param value The value that needs to be rounded.
   * @return The rounded value.
   */
  public float truncFloat(float value)
  {
    // Rounds to about two significant digits: 12345.678 gives 12000, 10.5 gives 11, 0.004237 gives
    // 0.0042. Zero and values strictly between -1 and 1 take the second branch.
    float result = 0;
    long count = 0;
    if (value >= 1 || value <= -1)
    {
      long i = 1;
      // count ends as the number of integer digits (5 for 12345.678). It is capped at 16, where i
      // reaches 10^16.
      while ((count <= 15) && !(Math.abs(value) < i))
      {
        count++;
        i *= 10;
      }

      // Magnitudes below 100 are rounded to whole numbers, so 3.4 gives 3.
      if (count == 1 || count == 2)
      {
        result = Math.round(value);
      }
      else if (count > 15)
      {
        // From 10^15 on the count is capped, so the value is rounded at 10^14 rather than to two
        // digits.
        result = (float) (Math.round(value / Math.pow(10, count - 2)) * Math.pow(10, count - 2));
      }
      else
      {
        // The pattern prints no fraction and no grouping, so Float.parseFloat can read the rounded
        // value back.
        DecimalFormat df = new DecimalFormat("###############");
        // calculates the rounded value:
        result = Float.parseFloat(df.format(Math.round(value / Math.pow(10, count - 2)) * Math.pow(10, count - 2)));
      }
    }
    else
    {
      float helpValue = value;
      long i = 10;
      // Multiplies by ten until the magnitude reaches 10, at most six times. For 0.004237 count
      // ends at 3 and helpValue at 42.37.
      while (count <= 5)
      {
        helpValue *= 10;
        if (Math.abs(helpValue) >= 10)
        {
          break;
        }
        count++;
        i *= 10;
      }

      // Calculates the rounded value:
      helpValue = Math.round(helpValue);
      // Continuing the example, 42 divided by 10^4 gives 0.0042.
      helpValue /= (float) Math.pow(10, count + 1);

      // To truncate float inaccuracies like in e.g. 4.1999999761581421e-06:
      if (count < 5)
      {
        // US symbols make the decimal separator a point, which Float.parseFloat requires.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
        DecimalFormat df = new DecimalFormat("#.#####", dfs);
        result = Float.parseFloat(df.format(helpValue));
      }
      else
      {
        // From count 5 on, the result has digits past the fifth decimal, which the pattern would
        // cut off, so it is returned unformatted.
        result = helpValue;
      }
    }
    return result;
  }


  /**
   * Returns the startXIndex value.
   * @return The first value of the ArrayList ID that is in the diagram range.
   */
  public int getStartXIndex()
  {
    return startXIndex;
  }

  /**
   * Returns the endXIndex value.
   * @return The last value of the ArrayList ID that is in the diagram range.
   */
  public int getEndXIndex()
  {
    return endXIndex;
  }

  /**
   * Returns the startYIndex value.
   * @return The start Y position of the zoom mode.
   */
  public int getStartYIndex()
  {
    return startYIndex;
  }

  /**
   * Returns the endYIndex value.
   * @return The end Y position of the zoom mode.
   */
  public int getEndYIndex()
  {
    return endYIndex;
  }

  /**
   * Returns the displayed maximum X value: the zoom border in zoom mode,
   * otherwise the rounded maximum of all X datas.
   * @return The max X-Value that is in the diagram range.
   */
  public float getFMaxX()
  {
    // In zoom mode the X borders are raw data values and the Y borders are scaled positions.
    // Otherwise all four are the rounded borders from calculateFExtrema.
    if (zoomMode) { return maxBorderX; }
    else { return fMaxX; }
  }

  /**
   * Returns the displayed minimum X value: the zoom border in zoom mode,
   * otherwise the rounded minimum of all X datas.
   * @return The min X-Value that is in the diagram range.
   */
  public float getFMinX()
  {
    if (zoomMode) { return minBorderX; }
    else { return fMinX; }
  }

  /**
   * Returns the displayed maximum Y value: the zoom border in zoom mode,
   * otherwise the rounded maximum of all Y datas.
   * @return The max Y-Value that is in the diagram range.
   */
  public float getFMaxY()
  {
    if (zoomMode) { return maxBorderY; }
    else { return fMaxY; }
  }

  /**
   * Returns the displayed minimum Y value: the zoom border in zoom mode,
   * otherwise the rounded minimum of all Y datas.
   * @return The min Y-Value that is in the diagram range.
   */
  public float getFMinY()
  {
    if (zoomMode) { return minBorderY; }
    else { return fMinY; }
  }

  /**
   * Returns the iterator along the X ArrayList.
   * @return The X array list iterator.
   */
  public Iterator getXIterator()
  {
    // Iterates the internal list itself. An addData or clearData during iteration makes the
    // following next() throw ConcurrentModificationException.
    return dataX.iterator();
  }

  /**
   * Returns the iterator along the Y ArrayList.
   * @return The Y array list iterator.
   */
  public Iterator getYIterator()
  {
    return dataY.iterator();
  }

  /**
   * Returns the <code>Float</code> out of the ArrayList at
   * the index that was given as argument.
   * @param _index Index of the dataX.get method.
   * @return A <code>Float</code> of 0
   * if the index is not smaller than dataX's size.
   */
  private Float dataXgetData(int _index)
  {
    // Only indexes at or past the end map to 0. A negative index reaches ArrayList.get and throws
    // IndexOutOfBoundsException.
    if (dataX.size() > _index)
    {
      return (Float) dataX.get(_index);
    }
    else { return new Float(0); }
  }

  /**
   * Returns the <code>Float</code> out of the ArrayList at
   * the index that was given as argument.
   * @param _index Index of the dataY.get method.
   * @return A <code>Float</code> of 0
   * if the index is not smaller than dataY's size.
   */
  private Float dataYgetData(int _index)
  {
    // Same rule as dataXgetData: past the end gives 0, and a negative index throws.
    if (dataY.size() > _index)
    {
      return (Float) dataY.get(_index);
    }
    else { return new Float(0); }
  }
}
