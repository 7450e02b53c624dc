/*
 * Keeps a time of day as milliseconds since midnight in a long property and keeps the text in step
 * with it. Typed text is parsed on Enter and on focus loss, first as HH:mm:ss and then as HH:mm. A
 * match sets the property and rewrites the text as HH:mm:ss, while a failed parse restores the
 * text from the current value. Any change to the property, from parsing or from setTime, rewrites
 * the text through a listener, and negative times are never stored.
 */
package de.galrivio.sopas.fxgui.controls;

import de.galrivio.sopas.one.toolkit.fx.control.TimeUtil;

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
 * A TimeTextField converts a string field with time stamps to a standard time
 * format. Several time format input are possible e.g. 'HH:mm:ss' or 'HH:mm'
 *
 */
public class TimeTextField extends TextField
{
    /**
     * The formats are tried in array order, so a full HH:mm:ss entry matches first and HH:mm is
     * the fallback; "12:30" fails the first pattern and parses with the second. Both parse in the
     * default time zone.
     */
    private final SimpleDateFormat[] m_availableFormats = new SimpleDateFormat[] { new SimpleDateFormat("HH:mm:ss"), new SimpleDateFormat("HH:mm") };

    private final LongProperty m_timeProperty = new SimpleLongProperty();

    public long getTime()
    {
        return m_timeProperty.get();
    }

    /**
     * Negative values are silently ignored, so both the property and the text stay unchanged.
     */
    public void setTime(final long time)
    {
        if (time >= 0L)
        {
            m_timeProperty.set(time);
        }
    }

    public LongProperty timeProperty()
    {
        return m_timeProperty;
    }

    public TimeTextField()
    {
        this("00:00:00");
        // This runs after the delegating constructor, so only fields built without a value get
        // this alignment.
        setAlignment(Pos.BASELINE_RIGHT);
    }

    public TimeTextField(String value)
    {
        // Handlers are installed first so the time listener is already in place when parsing sets
        // the time.
        initHandlers();
        parseAndFormatInput(value);
        // Empty or null input returns early from parsing and leaves the text blank, so the text is
        // written from the property, here 0, which gives "00:00:00".
        setText(TimeUtil.millisToString(m_timeProperty.get()));
    }

    private void initHandlers()
    {
        // Listen for Action event on Enter key press
        setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(final ActionEvent arg0)
            {
                // Passing null makes the parser read the field's current text.
                parseAndFormatInput(null);
            }
        });

        focusedProperty().addListener(new ChangeListener<Boolean>()
        {
            @Override
            public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue)
            {
                // Parses only when focus is lost, not when it is gained.
                if (!newValue)
                {
                    parseAndFormatInput(null);
                }
            }
        });

        timeProperty().addListener(new ChangeListener<Number>()
        {
            @Override
            public void changed(final ObservableValue<? extends Number> obserable, final Number oldValue, final Number newValue)
            {
                setText(TimeUtil.millisToString((Long) newValue));
            }
        });
    }

    private void parseAndFormatInput(String input)
    {
        if (input == null)
        {
            input = getText();
        }
        // Empty text leaves the time unchanged and the field blank.
        if ((input == null) || (input.length() == 0))
        {
            // we should not do anything here, empty entry is OK in some cases
            return;
        }
        boolean l_validDate = false;
        for (int i = 0; i < m_availableFormats.length; i++)
        {
            try
            {
                // The loop stops at the first pattern that parses; a ParseException moves on to
                // the next.
                Date l_date = m_availableFormats[i].parse(input);
                String l_time = getTimeFromDate(l_date);
                setText(l_time);
                l_validDate = true;
                break;
            }
            catch (ParseException e)
            {
                // not parsable, so lets try the next one in the list
            }
        }
        // When no pattern matches, the input is discarded and the last valid time is shown again.
        if (!l_validDate)
        {
            setText(TimeUtil.millisToString(getTime()));
        }

    }

    /**
     * Converts the parsed Date to milliseconds since local midnight, stores that value and returns
     * the time as zero-padded HH:mm:ss, so 9 becomes "09". SimpleDateFormat places the time on the
     * epoch day in the default zone, so the epoch value is shifted by that zone's offset. For
     * example, "01:30" in a zone one hour ahead of UTC parses to 1,800,000 ms, and adding
     * 3,600,000 gives 5,400,000, which is 1 h 30 min.
     */
    private String getTimeFromDate(final Date date)
    {
        Calendar l_calendar = GregorianCalendar.getInstance(Locale.getDefault());
        l_calendar.setTime(date);
        // setTime fires the text listener before this method returns; the caller's setText then
        // writes the string built here.
        setTime(date.getTime() + l_calendar.getTimeZone().getOffset(date.getTime()));

        int l_hour = l_calendar.get(Calendar.HOUR_OF_DAY);
        int l_minute = l_calendar.get(Calendar.MINUTE);
        int l_second = l_calendar.get(Calendar.SECOND);

        StringBuffer l_time = new StringBuffer();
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
