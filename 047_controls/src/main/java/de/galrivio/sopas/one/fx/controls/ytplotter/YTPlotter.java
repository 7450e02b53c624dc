/*
 * Draws a scrolling line chart where the newest point sits at x = 0 and older points carry
 * negative x values in seconds. A Timeline fires each update tick and calls plot, which appends
 * model entries not yet marked for this plotter's digester id. When there are none, it appends a
 * sample read from the value property and also writes that sample back to the model. cleanupSeries
 * then drops points past the axis's lower bound. init, setDigesterId and setDigestersInTotal must
 * be called before play.
 */
package de.galrivio.sopas.one.fx.controls.ytplotter;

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

public class YTPlotter extends LineChart<Number, Number>{
    private Timeline m_ticker;
    private Model m_model;
    private ReadOnlyDoubleProperty m_valueProperty;
    private XYChart.Series<Number, Number> m_series;
    private double m_updateTick;
    private int m_digesterId;
    private int m_digestersInTotal;
    
    public YTPlotter(
            @NamedArg("xAxis") Axis<Number> xAxis,
            @NamedArg("yAxis") Axis<Number> yAxis) {
        super(xAxis, yAxis);
        // Id and count start at -1; if they are left like that, allocating the flag array in
        // generateArtificalValue throws NegativeArraySizeException.
        m_updateTick = 2000;
        m_digesterId = -1;
        m_digestersInTotal = -1;
        m_series = new XYChart.Series<>();
        getData().add(m_series);
        createTimeline();
    }
    
    public int getDigesterId() {
        return m_digesterId;
    }
    
    public void setDigesterId(int digesterId) {
        this.m_digesterId = digesterId;
    }
    
    public int getDigestersInTotal() {
        return m_digestersInTotal;
    }
    
    public void setDigestersInTotal(int digestersInTotal) {
        this.m_digestersInTotal = digestersInTotal;
    }
    
    public void setUpdateTick(double millis) {
        this.m_updateTick = millis;
        updateTimeline();
    }
    
    private void updateTimeline() {
        // The timeline holds a single key frame, so replacing index 0 changes the tick interval;
        // the timeline is not restarted here.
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
        m_ticker.getKeyFrames().add(new KeyFrame(
                Duration.millis(m_updateTick),
                 new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent actionEvent) {
                        plot();
                        cleanupSeries();
                    }
                }));
    }
    
    public void play() {
        // A first point is taken from the value property before the timeline starts, so the chart
        // is not empty until the first tick; this needs the model and property set by init.
        generateArtificalValue(m_model.getValues());
        m_ticker.play();
    }

    public void stop() {
        m_ticker.stop();
    }
    
    private void cleanupSeries() {
        // Rule: Remove the values which exceed the left side of the x-axis
        //       This method is called after each update tick, that should be
        //       enough
        List<XYChart.Data<Number, Number>> l_removalList = new ArrayList<>();
        for (XYChart.Data<Number, Number> l_point : m_series.getData()) {
            // The cast assumes the x axis is a NumberAxis. Points are collected and removed after
            // the loop, because removing inside the for-each would throw
            // ConcurrentModificationException.
            if (l_point.getXValue().doubleValue() < ((NumberAxis)getXAxis()).getLowerBound()) {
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
                // The first entry has no predecessor and is appended without a shift. For a later
                // entry, every point first moves left by the gap to the previous entry: e.g.
                // timestamps 1000 and 3500 give 2.5, so points at 0 and -1 move to -2.5 and -3.5,
                // and the new point lands at 0.
                if (i > 0) {
                    // get the difference of the times in seconds
                    long l_valueTime = l_values.get(i).getTimestamp();
                    long l_previousValueTime = l_values.get(i - 1).getTimestamp();
                    double l_xLambda = (l_valueTime - l_previousValueTime) / 1000.0;
                    translate(l_xLambda);
                }
                // Only the first value of the set is plotted.
                XYChart.Data<Number, Number> l_newPoint = new XYChart.Data<>(0d, l_valueSet.getValues()[0]);
                m_series.getData().add(l_newPoint);
                l_valueSet.setDigested(m_digesterId, true);
                l_newValueWasDigested = true;
            }
        }
        if (!l_newValueWasDigested) {
            generateArtificalValue(l_values);
        }
    }
    
    private void generateArtificalValue(LinkedList<ValueSet> values) {
        long l_currentTime = System.currentTimeMillis();
        double l_yValue = m_valueProperty.get();
        if (values.size() > 0) {
            long l_valueLastTime = values.getLast().getTimestamp();
            double l_xLambda = (l_currentTime - l_valueLastTime) / 1000.0;
            translate(l_xLambda);
        }
        XYChart.Data<Number, Number> l_newPoint = new XYChart.Data<>(0d, l_yValue);
        m_series.getData().add(l_newPoint);
        // The array has one slot per plotter and only this plotter's slot is set, so other
        // plotters sharing the model still plot the sample.
        boolean[] l_digestedForPlotter = new boolean[m_digestersInTotal];
        l_digestedForPlotter[m_digesterId] = true;
        ValueSet l_valueSet = new ValueSet(l_currentTime, new Number[]{l_yValue}, l_digestedForPlotter);
        m_model.addValueSet(l_valueSet);
    }
    
    // This algorithm will translate all existing entries
    // to the left, by x seconds
    private void translate(double lambda) {
        for (XYChart.Data<Number, Number> l_point : m_series.getData()) {
            double l_xValue = l_point.getXValue().doubleValue();
            l_point.setXValue(l_xValue - lambda);
        }
    }

    public void init(Model model, ReadOnlyDoubleProperty valueProperty) {
        this.m_model = model;
        this.m_valueProperty = valueProperty;
    }

}
