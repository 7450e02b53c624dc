package de.galrivio.sopas.one.toolkit.fx.control;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalField;
import java.time.temporal.TemporalUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javafx.beans.NamedArg;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ReadOnlyLongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.util.StringConverter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation of a local time spinner with steps of seconds, minutes, hours.
 */
public class LocalTimeSpinner extends Spinner<LocalTime> {

    private final LongProperty m_timeProperty = new SimpleLongProperty( 0 );

    /**
     * Creates a LocalTimeSpinner from LocalTime.MIN to LocalTime.MAX.
     */
    public LocalTimeSpinner()
    {
        this( LocalTime.MIN, LocalTime.MAX );
    }

    /**
     * Creates a LocalTimeSpinner with the given initial value.
     *
     * @param min Minimum value
     * @param max Maximum value
     */
    public LocalTimeSpinner( @Nonnull @NamedArg( "min" ) final String min,
                             @Nonnull @NamedArg( "max" ) final String max,
                             @Nullable @NamedArg( "initialValue" ) final String initialValue )
    {
        // The ISO format is used, for example "08:30" or "08:30:15". A null or empty initial value
        // starts at min.
        this( LocalTime.parse( min ), LocalTime.parse( max ), initialValue != null && !initialValue.isEmpty() ? LocalTime.parse( initialValue ) : null );
    }

    /**
     * Creates a LocalTimeSpinner with the given minimum and maximum value.
     *
     * @param min Minimum value
     * @param max Maximum value
     */
    public LocalTimeSpinner( @Nonnull final LocalTime min, @Nonnull final LocalTime max )
    {
        this( min, max, null );
    }

    /**
     * Creates a LocalTimeSpinner with the given initial value.
     *
     * @param min Minimum value
     * @param max Maximum value
     * @param init Value of the spinner
     */
    public LocalTimeSpinner( @Nonnull final LocalTime min, @Nonnull final LocalTime max, @Nullable final LocalTime init )
    {
        super();
        setValueFactory( new LocalTimeSpinnerValueFactory( min, max, init ) );

        getValueFactory().valueProperty().addListener( new ChangeListener<LocalTime>()
        {
            @Override
            public void changed( final ObservableValue<? extends LocalTime> observable, final LocalTime oldValue, final LocalTime newValue )
            {
                // The time property mirrors the value in milliseconds of day and is written here
                // and once at construction.
                m_timeProperty.set( newValue.getLong( ChronoField.MILLI_OF_DAY ) );
            }
        } );
        m_timeProperty.set( getValueFactory().getValue().getLong( ChronoField.MILLI_OF_DAY ) );

        editableProperty().addListener( new ChangeListener<Boolean>()
        {
            @Override
            public void changed( final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue )
            {
                if( newValue != null && newValue )
                {
                    // This handler is installed only when editable turns true and is removed when
                    // it turns false. UP and DOWN step by one current unit.
                    getEditor().setOnKeyPressed( ( final KeyEvent event ) ->
                    {
                        switch( event.getCode() )
                        {
                            case UP:
                                increment( 1 );
                                break;
                            case DOWN:
                                decrement( 1 );
                                break;
                            default:
                                break;
                        }
                    } );
                }
                else
                {
                    getEditor().setOnKeyPressed( null );
                }
            }
        } );

        // Each caret move updates the step unit, so the arrows and the UP/DOWN keys step the field
        // under the caret.
        getEditor().caretPositionProperty().addListener( ( event ) ->
        {
            updateChronoUnit();
        } );
    }

    /**
     * Gets the current time of the spinner in ms of day.
     *
     * @return Time in ms of day
     */
    public long getTime()
    {
        return getTime( ChronoField.MILLI_OF_DAY );
    }

    /**
     * Gets the current time of the spinner in
     * the specified time format.
     *
     * @param field Time format
     * @return Time in the specified format
     */
    public long getTime( final TemporalField field )
    {
        // The LocalTime supports time fields only. A date field such as DAY_OF_MONTH throws.
        return getValueFactory().getValue().getLong( field );
    }

    /**
     * Sets the value of the spinner in ms of day.
     *
     * @param time Time in milliseconds of day
     */
    public void setTime( final long time )
    {
        // The time must lie in 0..86,399,999 ms, or LocalTime.ofNanoOfDay throws; for example,
        // 3,600,000 ms is 01:00:00. This value is not checked against the minimum and maximum.
        getValueFactory().setValue( LocalTime.ofNanoOfDay( TimeUnit.MILLISECONDS.toNanos( time ) ) );
    }

    /**
     * Gets the minimum value of the spinner.
     *
     * @return Minimum value of the spinner
     */
    public LocalTime getMin()
    {
        // This cast assumes the value factory was never replaced with one of another type.
        return ( (LocalTimeSpinnerValueFactory) getValueFactory() ).getMin();
    }

    /**
     * Sets the minimum value of the spinner.
     *
     * @param newMin New minimum value of
     * the spinner
     */
    public void setMin( final LocalTime newMin )
    {
        ( (LocalTimeSpinnerValueFactory) getValueFactory() ).setMin( newMin );
    }

    /**
     * Gets the maximum value of the spinner.
     *
     * @return Maximum value of the spinner
     */
    public LocalTime getMax()
    {
        return ( (LocalTimeSpinnerValueFactory) getValueFactory() ).getMax();
    }

    /**
     * Sets the maximum value of the spinner.
     *
     * @param newMax New maximum value of the spinner
     */
    public void setMax( final LocalTime newMax )
    {
        ( (LocalTimeSpinnerValueFactory) getValueFactory() ).setMax( newMax );
    }

    /**
     * The property of the current time of the spinner in
     * milliseconds of day.
     *
     * @return Time property of the spinner in
     * milliseconds of day
     */
    public ReadOnlyLongProperty timeProperty()
    {
        return m_timeProperty;
    }

    // The caret position in the "HH:mm:ss" text selects the unit used for stepping.
    private void updateChronoUnit()
    {
        // Positions 1–2 select hours and 4–5 select minutes. Position 0 keeps the current unit,
        // and every other position, including 3, selects seconds.
        switch( getEditor().getCaretPosition() )
        {
            case 0:
            {
                break;
            }
            case 1:
            case 2:
            {
                ( (LocalTimeSpinnerValueFactory) getValueFactory() ).setTemporalUnit( ChronoUnit.HOURS );
                break;
            }
            case 4:
            case 5:
            {
                ( (LocalTimeSpinnerValueFactory) getValueFactory() ).setTemporalUnit( ChronoUnit.MINUTES );
                break;
            }
            default:
            {
                ( (LocalTimeSpinnerValueFactory) getValueFactory() ).setTemporalUnit( ChronoUnit.SECONDS );
            }
        }
    }

    /**
     * Custom implementation of a value factory for the LocalTimeSpinner.
     */
    static class LocalTimeSpinnerValueFactory extends SpinnerValueFactory<LocalTime>
    {
        /**
         * Seconds are the finest unit shown, so fractions of a second never appear in the editor.
         */
        static final DateTimeFormatter LOCALTIME_FORMATTER = DateTimeFormatter.ofPattern( "HH:mm:ss" );

        private LocalTime m_min;
        private LocalTime m_max;
        private TemporalUnit m_timeUnit = ChronoUnit.SECONDS;

        /**
         * Construct a LocalTime spinner value factory,
         * using the specified minimum and maximum
         * values.
         *
         * @param minValue The minimum allowed LocalTime value.
         * @param maxValue The maximum allowed LocalTime value.
         */
        public LocalTimeSpinnerValueFactory( @Nonnull final LocalTime minValue, @Nonnull final LocalTime maxValue, @Nullable final LocalTime initValue )
        {
            super();

            // Min must be strictly before max, and init must lie within the inclusive range. A
            // null init starts at min.
            if( minValue.equals( maxValue ) )
            {
                throw new IllegalArgumentException( "Min and max value may not be the same!" );
            }
            else if( minValue.isAfter( maxValue ) )
            {
                throw new IllegalArgumentException( "Minimum time must not be after maximum time!" );
            }
            else if( initValue != null && ( ( !initValue.equals( minValue ) && initValue.isBefore( minValue ) ) || ( !initValue.equals( maxValue ) && initValue.isAfter( maxValue ) ) ) )
            {
                throw new IllegalArgumentException( "InitialValue is out of range!" );
            }

            setValue( initValue == null ? minValue : initValue );
            m_min = minValue;
            m_max = maxValue;

            setConverter( new StringConverter<LocalTime>()
            {
                @Override
                public String toString( final LocalTime time )
                {
                    if( time == null )
                    {
                        return "";
                    }
                    return time.format( LOCALTIME_FORMATTER );
                }

                @Override
                public LocalTime fromString( final String time )
                {
                    final LocalTime l_oldValue = getValue();
                    // The value property notifies listeners only when its value changes. Shifting
                    // it back one millisecond first makes sure that the value returned next, even
                    // if it equals the old one, counts as a change and the editor text is
                    // rewritten. At 00:00:00 the shift wraps to 23:59:59.999. The time property
                    // listener also sees this value briefly.
                    valueProperty().set( l_oldValue.minus( 1, ChronoUnit.MILLIS ) );

                    try
                    {
                        // The pattern matches LOCALTIME_FORMATTER, so text produced by toString
                        // parses back.
                        final Date l_date = new SimpleDateFormat( "HH:mm:ss" ).parse( time );
                        // The Date was parsed in the default time zone and is read back in the
                        // same zone, so the hour is not shifted.
                        final Calendar l_calendar = GregorianCalendar.getInstance( Locale.getDefault() );
                        l_calendar.setTime( l_date );
                        // Only hour, minute and second are kept. SimpleDateFormat is lenient by
                        // default, so out-of-range fields roll over: "25:00:00" gives 01:00:00
                        // before the range check below.
                        LocalTime l_value = LocalTime.of( l_calendar.get( Calendar.HOUR_OF_DAY ), l_calendar.get( Calendar.MINUTE ), l_calendar.get( Calendar.SECOND ) );

                        // Keep time inside of valid range.
                        final long l_newValueInMillis = l_value.getLong( ChronoField.MILLI_OF_DAY );
                        final long l_maxValueInMillis = getMax().getLong( ChronoField.MILLI_OF_DAY );
                        final long l_minValueInMillis = getMin().getLong( ChronoField.MILLI_OF_DAY );
                        if( l_newValueInMillis > l_maxValueInMillis )
                        {
                            l_value = getMax() == null ? LocalTime.MAX : getMax();
                        }
                        else if( l_newValueInMillis < l_minValueInMillis )
                        {
                            l_value = getMin() == null ? LocalTime.MIN : getMin();
                        }
                        return l_value;
                    }
                    catch( final ParseException e )
                    {
                        // Parse error, revert to old value.
                        return LocalTime.from( l_oldValue );
                    }
                }
            } );
        }

        /**
         * Sets the minimum value of the spinner value factory.
         *
         * @param newMin The new minimum value of the spinner.
         */
        public void setMin( final LocalTime newMin )
        {
            // With no value, the minimum is left unchanged.
            if( getValue() == null )
            {
                return;
            }

            // A minimum after the maximum is clamped to the maximum, so min may end up equal to
            // max, which the constructor rejects. The recursion stops because max is never after
            // itself.
            if( newMin.isAfter( getMax() ) )
            {
                setMin( getMax() );
                return;
            }

            // The value is pulled up before the new minimum is stored.
            if( getValue().isBefore( newMin ) )
            {
                setValue( newMin );
            }

            m_min = newMin;
        }

        /**
         * Returns the minimum value of the spinner.
         *
         * @return Minimum value of the spinner.
         */
        public LocalTime getMin()
        {
            return m_min;
        }

        /**
         * Sets the maximum value of the spinner.
         *
         * @param newMax New maximum value of the spinner.
         */
        public void setMax( final LocalTime newMax )
        {
            if( getValue() == null )
            {
                return;
            }

            // A maximum before the minimum is clamped to the minimum. The recursion stops after
            // one call.
            if( newMax.isBefore( getMin() ) )
            {
                setMax( getMin() );
                return;
            }

            // The value is pulled down before the new maximum is stored.
            if( getValue().isAfter( newMax ) )
            {
                setValue( newMax );
            }

            m_max = newMax;
        }

        /**
         * Gets the maximum value of the spinner.
         *
         * @return Maximum value of the spinner.
         */
        public LocalTime getMax()
        {
            return m_max;
        }

        /**
         * Gets the temporal unit which is used for increment/decrement operations.
         *
         * @return This temporal unit for increment/decrement operations
         */
        public TemporalUnit getTemporalUnit()
        {
            return m_timeUnit;
        }

        /**
         * Sets the temporal unit used for increment/decrement operations.
         *
         * @param unit Temporal unit used for increment/decrement operations
         */
        public void setTemporalUnit( final ChronoUnit unit )
        {
            m_timeUnit = unit;
        }

        @Override
        public void decrement( final int steps )
        {
            final LocalTime l_currentValue = getValue();
            final LocalTime l_min = getMin();

            // Hours, minutes and seconds have exact durations. For example, 1 step of MINUTES is
            // 60,000 ms.
            final Duration l_duration = Duration.of( steps, getTemporalUnit() );
            final long l_durationInMillis = l_duration.toMillis();

            final long l_currentValueInMillis = l_currentValue.getLong( ChronoField.MILLI_OF_DAY );
            // Without wrap-around, a step that would pass the minimum lands exactly on it. With
            // 00:00:30, minimum 00:00:00 and a one-minute step, the result is 00:00:00. With
            // wrap-around, LocalTime.minus goes past midnight and ignores the minimum: 00:00:30
            // becomes 23:59:30.
            if( !isWrapAround() && l_currentValueInMillis - l_durationInMillis < l_min.getLong( ChronoField.MILLI_OF_DAY ) )
            {
                setValue( l_min );
            }
            else
            {
                setValue( l_currentValue.minus( l_duration ) );
            }
        }

        @Override
        public void increment( final int steps )
        {
            final LocalTime l_currentValue = getValue();
            final LocalTime l_max = getMax();

            final Duration l_duration = Duration.of( steps, getTemporalUnit() );
            final long l_durationInMillis = l_duration.toMillis();

            final long l_currentValueInMillis = l_currentValue.getLong( ChronoField.MILLI_OF_DAY );
            // This mirrors decrement. Comparison uses milliseconds, so LocalTime.MAX counts as
            // 86,399,999 ms and its extra nanoseconds are dropped. With wrap-around, the maximum
            // is ignored.
            if( !isWrapAround() && l_durationInMillis + l_currentValueInMillis > l_max.getLong( ChronoField.MILLI_OF_DAY ) )
            {
                setValue( l_max );
            }
            else
            {
                setValue( l_currentValue.plus( l_duration ) );
            }
        }
    }
}
