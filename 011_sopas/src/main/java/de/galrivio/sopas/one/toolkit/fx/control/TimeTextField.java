package de.galrivio.sopas.one.toolkit.fx.control;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.TextField;

/**
 * A TextField only holding a time as text.
 * It is internally represented in milliseconds.
 */
public class TimeTextField extends TextField
{
    /**
     * Formats are tried in this order. DateFormat.parse(String) need not consume the whole text,
     * so "HH:mm" would also accept "12:30:45" and drop the seconds; the longer pattern must come
     * first.
     */
    private final SimpleDateFormat[] m_availableFormats =
    {
            new SimpleDateFormat("HH:mm:ss"),
            new SimpleDateFormat("HH:mm")
    };

    private final LongProperty m_timeProperty = new SimpleLongProperty();

    /**
     * Returns the time.
     *
     * @return time in milliseconds
     */
    public long getTime()
    {
        return m_timeProperty.get();
    }

    /**
     * Sets the time displayed.
     *
     * @param time the time in milliseconds to set, if a negative value is given, the value is ignored.
     */
    public void setTime(long time)
    {
        // A negative time leaves both the property and the text unchanged.
        if (time < 0L)
        {
            return;
        }
        m_timeProperty.set(time);
    }

    /**
     * The time property.
     *
     * @return the property
     */
    public LongProperty timeProperty()
    {
        return m_timeProperty;
    }

    /**
     * Creates a TimeTextField with "00:00:00" as default.
     */
    public TimeTextField()
    {
        this("00:00:00");
        setAlignment(Pos.BASELINE_RIGHT);
    }

    /**
     * Creates a TimeTextField with a parsable string as default.
     *
     * @param value
     *            String, as initial value, that can be parsed into a date
     */
    public TimeTextField(String value)
    {
        initHandlers();
        // If the value cannot be parsed, the time stays 0 and the text is rebuilt from that.
        parseAndFormatInput(value);
        setText(TimeUtil.millisToString(m_timeProperty.get()));
    }

    /**
     * Inits the change and focus handler.
     */
    private void initHandlers()
    {
        /**
         * Listen for ENTER action.
         */
        setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent arg0)
            {
                // ENTER re-parses the current text; null means "read getText()".
                parseAndFormatInput(null);
            }
        });

        /**
         * Listen for focus changes.
         */
        focusedProperty().addListener(new ChangeListener<Boolean>()
        {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable,
                    Boolean oldValue, Boolean newValue)
            {
                // Only losing focus commits the typed text; gaining focus does nothing.
                if (!newValue)
                {
                    parseAndFormatInput(null);
                }
            }
        });

        /**
         * Listen for new time values.
         */
        timeProperty().addListener(new ChangeListener<Number>()
        {
            @Override
            public void changed(ObservableValue<? extends Number> obserable, Number oldValue, Number newValue)
            {
                // Keeps the text in step with the time for any change, including setTime from
                // outside. Setting the same value again fires no change, so parseAndFormatInput
                // writes the text itself as well.
                setText(TimeUtil.millisToString((Long) newValue));
            }
        });
    }

    /**
     * Try to parse the content or use default value.
     *
     * @param input
     *            the string to parse
     */
    private void parseAndFormatInput(String input)
    {
        // A null input means "use the current text". Empty text returns early and leaves the text
        // and the time as they were.
        if (input == null)
        {
            input = getText();
        }
        if (input == null || input.length() == 0)
        {
            return;
        }
        boolean l_validDate = false;
        for (int i = 0; i < m_availableFormats.length; i++)
        {
            try
            {
                Date l_date = m_availableFormats[i].parse(input);
                String l_time = getTimeFromDate(l_date);
                setText(l_time);
                l_validDate = true;
                break;
            }
            catch (ParseException e)
            {
                // try the next format
            }
        }
        // Neither format matched, so the text reverts to the last accepted time.
        if (!l_validDate)
        {
           setText(TimeUtil.millisToString(getTime()));
        }
    }

    /**
     * Extracts the time from a date and sets it internally.
     *
     * @param date
     *            to get the time from
     * @return the time as string
     */
    private String getTimeFromDate(Date date)
    {
        Calendar l_calendar = GregorianCalendar.getInstance(Locale
                .getDefault());
        l_calendar.setTime(date);
        // The parsed Date is an instant on 1970-01-01 in the default time zone. Adding that zone's
        // offset turns it into milliseconds since midnight. Example: in UTC+1, "01:00" parses to 0
        // ms, and 0 + 3,600,000 = 3,600,000, which is one hour.
        setTime(date.getTime() + l_calendar.getTimeZone().getOffset(date.getTime()));
        int l_hour = l_calendar.get(Calendar.HOUR_OF_DAY);
        int l_minute = l_calendar.get(Calendar.MINUTE);
        int l_second = l_calendar.get(Calendar.SECOND);
        StringBuffer l_time = new StringBuffer();
        // Each field is padded to two digits, so 9, 5 and 3 become "09:05:03".
        if (l_hour < 10)
        {
            l_time.append("0");
        }
        l_time.append(l_hour);
        l_time.append(":");
        if (l_minute < 10)
        {
            l_time.append("0");
        }
        l_time.append(l_minute);
        l_time.append(":");
        if (l_second < 10)
        {
            l_time.append("0");
        }
        l_time.append(l_second);
        return l_time.toString();
    }
}
