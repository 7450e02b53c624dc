/*
 * Shows a popup balloon with an image, a title, content and an arrow that points at one control,
 * placed in screen coordinates derived from that control's scene and window. The nested Builder
 * gathers options, and build() creates the balloon and ties it to an activation property: true
 * shows it and false hides it. It also shows the balloon at once if the property is already true.
 * showBalloon shows the popup, positions it, fades it in, starts an optional hide timer and
 * registers listeners that reposition it whenever the control, scene or window moves. hide()
 * undoes the listeners and the timer. Positioning tries the preferred side, flips above if the
 * bottom overflows the scene, then below if the top overflows, and clamps x inside the scene.
 */
package de.galrivio.sopas.one.fx.controls.balloon;

import com.sun.javafx.event.RedirectedEvent;

import de.galrivio.sopas.fxgui.FXUtil;
import de.galrivio.sopas.one.fx.controls.common.Type;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventDispatchChain;
import javafx.event.EventDispatcher;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.Duration;

public class Balloon extends Popup
{

    
    /**
     * Values for the Builder's side choice: true places the balloon below the control, false above
     * it.
     */
    private static final boolean SHOW_BELOW_CONTROL = true;
    private static final boolean SHOW_ABOVE_CONTROL = false;

    /**
     * Horizontal inset in pixels, used both for the anchor's distance from a control edge and for
     * the arrow's distance from a balloon edge.
     */
    private static final double ARROW_SPACING = 30;

    /**
     * These FXML fields are filled from Balloon.fxml by the load call in the constructor, which
     * must run before any of them is used.
     */
    @FXML
    private AnchorPane balloonParent;
    @FXML
    private VBox balloonBox;
    @FXML
    private HBox titleContainer;
    @FXML
    private ImageView image;
    @FXML
    private Label titleText;
    @FXML
    private BorderPane contentContainer;
    @FXML
    private Pane topArrow;
    @FXML
    private Pane bottomArrow;

    /**
     * The node the balloon points at; every coordinate and the owner window are read through its
     * scene.
     */
    private final Node m_control;
    /**
     * One shared listener instance, so that removePositionListener can remove exactly what
     * appendPositionListener added.
     */
    private final UpdatePosition m_updatePosition;
    private final BalloonActivationListener m_windowShowingListener;
    private final BalloonPosition m_balloonPosition;
    /**
     * Preferred side from the Builder. m_showBelowProperty holds the side actually used after
     * flipping and drives which arrow is visible.
     */
    private final boolean m_showBelowControl;
    private final BooleanProperty m_showBelowProperty = new SimpleBooleanProperty();

    /**
     * Created lazily on the first timed show, then cancelled and set to null on hide, because a
     * cancelled Timer cannot schedule again.
     */
    private Timer m_currentHideTimer;
    /**
     * startHideTimer reads this without a null check, so it must be set before showBalloon runs;
     * build() keeps that order.
     */
    private Duration m_visibilityDuration;

    /**
     * Runs on the timer's background thread once the visibility duration has passed, and hides
     * this balloon.
     */
    private class HideTask extends TimerTask
    {
        @Override
        public void run()
        {
            Balloon.this.hide();
        }
    }

    /**
     * Chooses where on the control the arrow anchors and which way the balloon extends. LEFT
     * anchors near the control's left edge with the balloon reaching left, CENTER uses the middle,
     * and RIGHT anchors near the right edge with the balloon reaching right.
     */
    public enum BalloonPosition
    {
        LEFT,
        CENTER,
        RIGHT;
    }

    /**
     * Only the Builder calls this. It loads the FXML, fills the visual parts and installs the
     * window's event handling.
     */
    private Balloon(Node control, Type imageType, String title, Node content, BalloonPosition balloonPosition, boolean showBelowControl)
    {
        m_control = control;
        m_balloonPosition = balloonPosition;
        m_showBelowControl = showBelowControl;
        m_showBelowProperty.set(showBelowControl);
        try
        {
            // A failed FXML load is rethrown unchecked, so no half-built balloon is returned.
            FXUtil.loadFXML(Balloon.class.getResource("Balloon.fxml"), this);
        }
        catch ( IOException l_exception )
        {
            throw new RuntimeException(l_exception);
        }
        // The popup's own auto-hide is off. Outside mouse presses are handled by the dispatcher
        // installed below instead, while Escape still hides.
        setAutoFix(true);
        setAutoHide(false);
        setHideOnEscape(true);
        // The id is "balloon-" plus the control's id, e.g. "speed" gives "balloon-speed"; a
        // control without an id gives "balloon-null".
        balloonParent.setId(new StringBuilder("balloon-").append(m_control.getId()).toString());
        titleText.setText(title);
        image.setImage(imageType.getImage());
        contentContainer.setCenter(content);
        m_updatePosition = new UpdatePosition();
        m_windowShowingListener = new BalloonActivationListener(this);
        // Exactly one arrow is visible: the top arrow when the balloon sits below the control, the
        // bottom arrow otherwise.
        topArrow.visibleProperty().bind(m_showBelowProperty);
        bottomArrow.visibleProperty().bind(m_showBelowProperty.not());
        getContent().add(balloonParent);
        // Replaces the popup window's dispatcher. A redirected event whose original is a mouse
        // press hides the balloon, other redirected events are dropped, and everything else
        // continues down the chain. Returning null marks the event as consumed.
        getScene().getWindow().setEventDispatcher(new EventDispatcher()
        {
            @Override
            public Event dispatchEvent(Event event, EventDispatchChain tail)
            {
                if ( event.getEventType() == RedirectedEvent.REDIRECTED )
                {
                    RedirectedEvent ev = (RedirectedEvent) event;
                    if ( ev.getOriginalEvent().getEventType() == MouseEvent.MOUSE_PRESSED )
                    {
                        Balloon.this.hide();
                    }
                }
                else
                {
                    // forward to original event dispatcher, if it is not a redirected event
                    tail.dispatchEvent(event);
                }
                return null;
            }
        });
    }

    public void setVisibilityDuration(Duration visibilityDuration)
    {
        m_visibilityDuration = visibilityDuration;
    }

    /**
     * All show overloads ignore their arguments and route to showBalloon, so the owner is always
     * the control's window.
     */
    @Override
    public void show(Window owner)
    {
        showBalloon();
    }

    @Override
    public void show(Window ownerWindow, double screenX, double screenY)
    {
        showBalloon();
    }

    @Override
    public void show(Node ownerNode, double screenX, double screenY)
    {
        showBalloon();
    }

    /**
     * Does nothing unless the control is in a scene whose window exists and is focused.
     * Positioning follows super.show, so the width and height used in the position math come from
     * the shown popup.
     */
    public void showBalloon()
    {
        if ( scene() == null || window() == null || !window().isFocused() )
        {
            return;
        }
        super.show(window());
        updatePosition();
        startFadeInTransition();
        startHideTimer();
        appendPositionListener();
    }

    /**
     * Runs on every show and on every change seen by the position listeners. Returns early when
     * the control has left its scene or window.
     */
    private void updatePosition()
    {
        if ( scene() == null || window() == null )
        {
            return;
        }

        // Order matters: the above-flip runs before the below-flip, so when the balloon overflows
        // at both ends the below placement is kept.
        Point2D l_balloonStartPoint = calculateNormalPosition();
        l_balloonStartPoint = flipAboveControlIfNeeded(l_balloonStartPoint);
        l_balloonStartPoint = flipBelowControlIfNeeded(l_balloonStartPoint);
        setX(l_balloonStartPoint.getX());
        setY(l_balloonStartPoint.getY());
    }

    private Point2D calculateNormalPosition()
    {
        // Resets the arrow side to the preferred one on every run, so that a flip from an earlier
        // run does not stick.
        m_showBelowProperty.set(m_showBelowControl);
        Point2D l_anchorPointAtControl = calculateAnchor(m_showBelowControl);
        Point2D l_balloonStartPoint = calculateBalloonCoordinates(l_anchorPointAtControl, m_showBelowControl);
        updateArrowPosition(l_anchorPointAtControl, l_balloonStartPoint, m_showBelowControl);
        return l_balloonStartPoint;
    }

    /**
     * Used when the balloon's top would start above the scene's top edge. It recomputes the
     * anchor, the position and the arrow for the below side.
     */
    private Point2D flipBelowControlIfNeeded(Point2D normalBalloonStartPoint)
    {
        if ( normalBalloonStartPoint.getY() < minimumYCoordinate() )
        {
            m_showBelowProperty.set(true);
            Point2D l_anchorPointAtControl = calculateAnchor(true);
            Point2D l_balloonStartPoint = calculateBalloonCoordinates(l_anchorPointAtControl, true);
            updateArrowPosition(l_anchorPointAtControl, l_balloonStartPoint, true);
            return l_balloonStartPoint;
        }
        return normalBalloonStartPoint;
    }

    /**
     * Used when the balloon's bottom edge would pass the scene's bottom edge. It recomputes
     * everything for the above side.
     */
    private Point2D flipAboveControlIfNeeded(Point2D normalBalloonStartPoint)
    {
        double l_yBalloonEnd = normalBalloonStartPoint.getY() + getHeight();
        if ( l_yBalloonEnd > maximumYCoordinate() )
        {
            m_showBelowProperty.set(false);
            Point2D l_anchorPointAtControl = calculateAnchor(false);
            Point2D l_balloonStartPoint = calculateBalloonCoordinates(l_anchorPointAtControl, false);
            updateArrowPosition(l_anchorPointAtControl, l_balloonStartPoint, false);
            return l_balloonStartPoint;
        }
        return normalBalloonStartPoint;
    }

    /**
     * Screen point = window origin + scene offset in the window + control point in the scene. For
     * example, window (100,50), scene offset (8,30) and control point (40,200) give (148,280).
     */
    private Point2D calculateAnchor(boolean belowControl)
    {
        Point2D l_relativeToControl = anchorPointRelativeToControl(belowControl);
        Point2D l_relativeToScene = m_control.localToScene(l_relativeToControl);
        double l_xCoordinate = minimumXCoordinate() + l_relativeToScene.getX();
        double l_yCoordinate = minimumYCoordinate() + l_relativeToScene.getY();
        return new Point2D(l_xCoordinate, l_yCoordinate);
    }

    /**
     * The anchor's y is the control's bottom edge for a below placement and its top edge (0)
     * otherwise.
     */
    private Point2D anchorPointRelativeToControl(boolean belowControl)
    {
        double l_controlHeight = referencedControlBounds().getHeight();
        double l_yRelativeToControl = belowControl ? l_controlHeight : 0;
        return new Point2D(xRelativeToControl(), l_yRelativeToControl);
    }

    private Bounds referencedControlBounds()
    {
        return m_control.getBoundsInParent();
    }

    /**
     * With a control 200 wide, LEFT gives 30, CENTER gives 100 and RIGHT gives 170.
     */
    private double xRelativeToControl()
    {
        double l_controlWidth = referencedControlBounds().getWidth();
        switch ( m_balloonPosition )
        {
            case LEFT:
                return ARROW_SPACING;
            case CENTER:
                return l_controlWidth / 2;
            default:
                return l_controlWidth - ARROW_SPACING;
        }
    }

    /**
     * x is clamped at the right side first and then at the left side, so a balloon wider than the
     * scene is aligned to the scene's left edge. y is moved 20 pixels toward the control: with
     * anchor y 280 and height 120, above gives 180 and below gives 260.
     */
    private Point2D calculateBalloonCoordinates(Point2D anchorPoint, boolean belowControl)
    {
        double l_xCoordinate = anchorPoint.getX() - xRelativeToAnchor(belowControl);
        l_xCoordinate = stickAtRightSide(l_xCoordinate);
        l_xCoordinate = stickAtLeftSide(l_xCoordinate);
        double l_yRelativeToAnchor = belowControl ? 0 : getHeight();
        double l_yCoordinate = anchorPoint.getY() - l_yRelativeToAnchor;
        l_yCoordinate += belowControl ? -20 : 20;

        return new Point2D(l_xCoordinate, l_yCoordinate);
    }

    /**
     * Distance from the balloon's left edge to the anchor. With width 250 and a 20-wide arrow,
     * LEFT gives 210, CENTER gives 125 and RIGHT gives 40.
     */
    private double xRelativeToAnchor(boolean belowControl)
    {
        switch ( m_balloonPosition )
        {
            case LEFT:
                return getWidth() - halfArrowWidth(belowControl) - ARROW_SPACING;
            case CENTER:
                return getWidth() / 2;
            default:
                return halfArrowWidth(belowControl) + ARROW_SPACING;
        }
    }

    /**
     * Keeps the balloon's left edge no further left than the scene's left edge.
     */
    private double stickAtLeftSide(double xCoordinate)
    {
        return Math.max(xCoordinate, minimumXCoordinate());
    }

    /**
     * Moves the balloon left so its right edge ends at the scene's right edge when it would
     * overflow.
     */
    private double stickAtRightSide(double xCoordinate)
    {
        double l_xEnd = xCoordinate + getWidth();

        if ( l_xEnd > maximumXCoordinate() )
        {
            return maximumXCoordinate() - getWidth();
        }

        return xCoordinate;
    }

    /**
     * These four methods give the scene's content area in screen coordinates, which is the range
     * the balloon is kept within.
     */
    private double minimumXCoordinate()
    {
        return window().getX() + scene().getX();
    }

    private double maximumXCoordinate()
    {
        return minimumXCoordinate() + scene().getWidth();
    }

    private double minimumYCoordinate()
    {
        return window().getY() + scene().getY();
    }

    private double maximumYCoordinate()
    {
        return minimumYCoordinate() + scene().getHeight();
    }

    /**
     * Uses the arrow that will be visible for the given side.
     */
    private double halfArrowWidth(boolean belowControl)
    {
        double l_arrowWidth = belowControl ? topArrow.getWidth() : bottomArrow.getWidth();
        return l_arrowWidth / 2;
    }

    /**
     * Places the arrow under the anchor relative to the balloon's current x, so the arrow keeps
     * pointing at the control even after clamping moved the balloon. For example, anchor 300,
     * balloon 260 and half arrow 10 give 30, and RIGHT adds 5 to give 35. Both arrows get the same
     * offset.
     */
    private void updateArrowPosition(Point2D anchorPoint, Point2D balloonPoint, boolean belowControl)
    {
        double l_balloonX = balloonPoint.getX();
        double l_anchorX = anchorPoint.getX();
        double l_leftSpacer = l_anchorX - l_balloonX - halfArrowWidth(belowControl);

        switch ( m_balloonPosition )
        {
            case LEFT:
                l_leftSpacer -= 20;
                break;
            case CENTER:
                l_leftSpacer -= 10;
                break;
            case RIGHT:
                l_leftSpacer += 5;
                break;
        }

        AnchorPane.setLeftAnchor(topArrow, l_leftSpacer);
        AnchorPane.setLeftAnchor(bottomArrow, l_leftSpacer);
    }

    /**
     * Fades the balloon in once, from fully transparent to opaque over 300 ms with an ease-in-out
     * spline.
     */
    private void startFadeInTransition()
    {
        Interpolator l_spline = Interpolator.SPLINE(0.8, 0.2, 0.2, 0.8);
        FadeTransition l_fadeInTransition = new FadeTransition(Duration.millis(300), balloonParent);
        l_fadeInTransition.setInterpolator(l_spline);
        l_fadeInTransition.setCycleCount(1);
        l_fadeInTransition.setAutoReverse(false);
        l_fadeInTransition.setFromValue(0.0);
        l_fadeInTransition.setToValue(1.0);
        l_fadeInTransition.play();
    }

    /**
     * An indefinite duration schedules nothing. Otherwise one HideTask fires after the duration in
     * milliseconds, using a daemon timer that does not keep the JVM alive.
     */
    private void startHideTimer()
    {
        if ( !m_visibilityDuration.isIndefinite() )
        {
            long l_durationInMilliseconds = (long) m_visibilityDuration.toMillis();
            if ( m_currentHideTimer == null )
            {
                m_currentHideTimer = createHideTimer();
            }
            m_currentHideTimer.schedule(new HideTask(), l_durationInMilliseconds);
        }
    }

    /**
     * Any change of a watched value reruns the full position calculation.
     */
    private class UpdatePosition implements ChangeListener<Object>
    {

        @Override
        public void changed(ObservableValue<? extends Object> boundsInParent, Object oldValue, Object newValue)
        {
            updatePosition();
        }

    }

    /**
     * Listens for control moves and resizes, scene and window moves, and the window showing or
     * hiding, so a hidden owner window also hides the balloon.
     */
    private void appendPositionListener()
    {
        m_control.boundsInParentProperty().addListener(m_updatePosition);
        m_control.localToSceneTransformProperty().addListener(m_updatePosition);
        scene().xProperty().addListener(m_updatePosition);
        scene().yProperty().addListener(m_updatePosition);
        window().xProperty().addListener(m_updatePosition);
        window().yProperty().addListener(m_updatePosition);
        window().showingProperty().addListener(m_windowShowingListener);
    }

    /**
     * Does nothing if the control is no longer in a scene or window. Otherwise it hides the
     * balloon, detaches the listeners and drops any pending hide task.
     */
    @Override
    public void hide()
    {
        if ( scene() == null || window() == null )
        {
            return;
        }
        super.hide();
        removePositionListener();
        cancelHideTimer();
    }

    private void removePositionListener()
    {
        m_control.boundsInParentProperty().removeListener(m_updatePosition);
        m_control.localToSceneTransformProperty().removeListener(m_updatePosition);
        scene().xProperty().removeListener(m_updatePosition);
        scene().yProperty().removeListener(m_updatePosition);
        window().xProperty().removeListener(m_updatePosition);
        window().yProperty().removeListener(m_updatePosition);
        window().showingProperty().removeListener(m_windowShowingListener);
    }

    private void cancelHideTimer()
    {
        if ( m_currentHideTimer != null )
        {
            m_currentHideTimer.cancel();
            m_currentHideTimer = null;
        }
    }

    private static Timer createHideTimer()
    {
        return new Timer("Balloon-Hide-Timer", true);
    }

    /**
     * Maps a true value to showBalloon and a false value to hide. It serves both the Builder's
     * activation property and the owner window's showing property.
     */
    private static class BalloonActivationListener implements javafx.beans.value.ChangeListener<Boolean>
    {

        private final Balloon m_balloon;

        public BalloonActivationListener(Balloon balloon)
        {
            m_balloon = balloon;
        }

        @Override
        public void changed(ObservableValue<? extends Boolean> focus, Boolean oldValue, Boolean newValue)
        {
            if ( newValue )
            {
               m_balloon.showBalloon();
            }
            else
            {
                m_balloon.hide();
            }
        }

    }

    /**
     * Callers check scene() for null first, because this method dereferences it.
     */
    private Window window()
    {
        return scene().getWindow();
    }

    private Scene scene()
    {
        return m_control.getScene();
    }

    /**
     * Defaults: shown indefinitely, RIGHT position, above the control, and a new false activation
     * property, so the balloon only appears automatically if an activation property is supplied.
     */
    public static class Builder
    {
        private static final String EMPTY_TITLE = "";

        private final Node m_control;

        private Duration m_visibilityDuration;
        private final Type m_imageType;
        private BalloonPosition m_balloonPosition;
        private boolean m_showBelowControl;
        private ObservableValue<Boolean> m_activationProperty;
        /**
         * m_helium is the node placed in the center of the balloon's content area.
         */
        private final Node m_helium;
        private final String m_title;

        private Builder(Node control, Type imageType, String title, Node helium)
        {
            m_control = control;
            m_imageType = imageType;
            m_helium = helium;
            m_title = title;
            m_visibilityDuration = Duration.INDEFINITE;
            m_balloonPosition = BalloonPosition.RIGHT;
            m_showBelowControl = SHOW_ABOVE_CONTROL;
            m_activationProperty = new SimpleBooleanProperty();
        }

        public static Builder create(Node control, Type imageType, String title, Node helium)
        {
            return new Builder(control, imageType, title, helium);
        }

        public static Builder create(Node control, Type imageType, String helium)
        {
            return create(control, imageType, EMPTY_TITLE, helium);
        }

        public static Builder create(Node control, Type imageType, Node helium)
        {
            return create(control, imageType, EMPTY_TITLE, helium);
        }

        /**
         * Text content is wrapped in a Label with text wrapping turned off.
         */
        public static Builder create(Node control, Type imageType, String title, String helium)
        {
            Label l_label = new Label(helium);
            l_label.setWrapText(false);
            return create(control, imageType, title, l_label);
        }

        /**
         * The duration is set before the optional immediate show, because startHideTimer needs it.
         */
        public Balloon build()
        {
            Balloon l_balloon = new Balloon(m_control, m_imageType, m_title, m_helium, m_balloonPosition, m_showBelowControl);
            m_activationProperty.addListener(new BalloonActivationListener(l_balloon));
            l_balloon.setVisibilityDuration(m_visibilityDuration);
            if ( m_activationProperty.getValue() )
            {
                l_balloon.showBalloon();
            }
            return l_balloon;
        }

        /**
         * Null keeps the current property, so build() never has to deal with a missing property.
         */
        public Builder activationProperty(ObservableValue<Boolean> activationProperty)
        {
            if ( activationProperty != null )
            {
                m_activationProperty = activationProperty;
            }
            return this;
        }

        /**
         * Null keeps the previous duration, which is indefinite unless it was changed earlier.
         */
        public Builder visbilityDuration(Duration visibilityDuration)
        {
            if ( visibilityDuration != null )
            {
                m_visibilityDuration = visibilityDuration;
            }
            return this;
        }

        public Builder balloonPosition(BalloonPosition arrowPosition)
        {
            m_balloonPosition = arrowPosition;
            return this;
        }

        public Builder belowControl()
        {
            m_showBelowControl = SHOW_BELOW_CONTROL;
            return this;
        }

    }

}
