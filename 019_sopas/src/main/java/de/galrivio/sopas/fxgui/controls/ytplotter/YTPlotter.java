/*
 * Draws a scrolling time plot as a line chart fed from a shared Model. A Timeline fires every
 * update tick, and each tick plots new values and then trims points off the left edge. The newest
 * point always sits at x 0, and each later value shifts every earlier point left by the elapsed
 * seconds. init must supply the model and value property before play, and the digester id and
 * total must index each ValueSet's flag array.
 */
package de.galrivio.sopas.fxgui.controls.ytplotter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.NamedArg;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.util.Duration;

public class YTPlotter extends LineChart<Number, Number> {
    private Timeline m_ticker;
    private Model m_model;
    private ReadOnlyDoubleProperty m_valueProperty;
    private Series<Number, Number> m_series;
    private double m_updateTick = 2000;

    /**
     * The -1 default is used directly as an index into the digest flags, so both fields must be
     * set before play or the first tick.
     */
    private int m_digesterId = -1;
    private int m_digestersInTotal = -1;

    public YTPlotter(@NamedArg("xAxis") Axis<Number> xAxis, @NamedArg("yAxis") Axis<Number> yAxis) {
        super(xAxis, yAxis);

        m_series = new Series<>();
        getData().add(m_series);
        createTimeline();
    }

    public int getDigesterId() {
        return m_digesterId;
    }

    public void setDigesterId(int digesterId)
    {
        this.m_digesterId = digesterId;
    }

    public int getDigestersInTotal() {
        return m_digestersInTotal;
    }

    public void setDigestersInTotal(int digestersInTotal)
    {
        this.m_digestersInTotal = digestersInTotal;
    }

    public void setUpdateTick(double millis) {
        m_updateTick = millis;
        updateTimeline();
    }

    private void updateTimeline()
    {
        // Assumes the timeline holds exactly the one key frame added at creation, so that frame is
        // replaced rather than a second one being added.
        m_ticker.getKeyFrames().remove(0);
        addKeyFrame();
    }

    public double getUpdateTick() {
        return m_updateTick;
    }

    private void createTimeline() {
        m_ticker = new Timeline();
        m_ticker.setCycleCount(Timeline.INDEFINITE);
        addKeyFrame();
    }

    private void addKeyFrame() {
        m_ticker.getKeyFrames().add(new KeyFrame(Duration.millis(m_updateTick), new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                // New values are drawn before trimming, so points pushed past the axis lower bound
                // by this tick are removed in the same tick.
                plot();
                cleanupSeries();
            }
        }));
    }

    public void play() {
        generateArtificalValue(m_model.getValues());
        m_ticker.play();
    }

    public void stop() {
        m_ticker.stop();
    }

    private void cleanupSeries() {
        List<XYChart.Data<Number, Number>> l_removalList = new ArrayList<>();

        for (XYChart.Data<Number, Number> l_point : m_series.getData()) {
            // Casts the x axis, so the chart needs a NumberAxis. Points are collected first and
            // removed afterwards so the list is not changed while it is being iterated.
            if (l_point.getXValue().doubleValue() < ((NumberAxis) getXAxis()).getLowerBound()) {
                l_removalList.add(l_point);
            }
        }
        m_series.getData().removeAll(l_removalList);
    }

    public void plot() {
        boolean l_newValueWasDigested = false;
        LinkedList<ValueSet> l_values = m_model.getValues();

        for (int i = 0; i < l_values.size(); i++) {

            ValueSet l_valueSet = l_values.get(i);

            if (!l_valueSet.isDigested(m_digesterId)) {
                if (i > 0) {
                    long l_valueTime = l_values.get(i).getTimestamp();
                    long l_previousValueTime = l_values.get(i - 1).getTimestamp();

                    // Takes the gap to the previous value in seconds. For example, 1000 ms and
                    // 1500 ms give 0.5, so older points move 0.5 left and the new point lands at x
                    // 0.
                    double l_xLambda = (l_valueTime - l_previousValueTime) / 1000d;
                    translate(l_xLambda);
                }

                Data<Number, Number> l_newPoint = new Data<>(0d, l_valueSet.getValues()[0]);
                m_series.getData().add(l_newPoint);

                l_valueSet.setDigested(m_digesterId, true);
                l_newValueWasDigested = true;
            }
        }

        // With nothing new in the model, a sample from the property is plotted so the line keeps
        // advancing.
        if (!l_newValueWasDigested) {
            generateArtificalValue(l_values);
        }
    }

    private void generateArtificalValue(LinkedList<ValueSet> values) {
        long l_currentTime = System.currentTimeMillis();

        double l_yValue = m_valueProperty.get();

        if (values.size() > 0) {
            long l_valueLastTime = values.getLast().getTimestamp();

            double l_xLambda = (l_currentTime - l_valueLastTime) / 1000d;
            translate(l_xLambda);
        }

        Data<Number, Number> l_newPoint = new Data<>(0d, l_yValue);
        m_series.getData().add(l_newPoint);

        boolean [] l_digestedForPlotter = new boolean[m_digestersInTotal];
        // Sets only this plotter's flag, so other plotters sharing the model still draw the value
        // on their next tick.
        l_digestedForPlotter[m_digesterId] = true;

        ValueSet l_valueSet = new ValueSet(l_currentTime, new Number[] {l_yValue}, l_digestedForPlotter);
        m_model.addValueSet(l_valueSet);
    }

    private void translate(double lambda) {
        for (XYChart.Data<Number, Number> l_point : m_series.getData()) {
            double l_xValue = l_point.getXValue().doubleValue();
            l_point.setXValue(l_xValue - lambda);
        }
    }

    public void init(Model model, ReadOnlyDoubleProperty valueProperty) {
        m_model = model;
        m_valueProperty = valueProperty;
    }
}
