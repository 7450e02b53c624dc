package de.galrivio.sopas.et.view.plate;

import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class PseudoPlate extends BasePlate {

	private Integer m_count = 1;
	private final Pane m_p1, m_p2, m_p3;
	private final Circle m_outer;
	private final Text m_text;

	public PseudoPlate() {
		super();

		setMinSize(250, 250);

		m_p1 = new Pane();
		m_p1.setMinSize(200, 200);
		m_p1.getStyleClass().add("pseudo-plate3");
		m_p1.setTranslateX(0);
		m_p1.setTranslateY(0);
		// Added first, so it is drawn beneath the later panes, and it stays visible for any count.
		getChildren().add(m_p1);

		m_p2 = new Pane();
		m_p2.setMinSize(200, 200);
		m_p2.getStyleClass().add("pseudo-plate2");
		m_p2.setTranslateX(5);
		m_p2.setTranslateY(5);
		getChildren().add(m_p2);

		m_p3 = new Pane();
		m_p3.setMinSize(200, 200);
		m_p3.getStyleClass().add("pseudo-plate1");
		m_p3.setTranslateX(10);
		m_p3.setTranslateY(10);
		getChildren().add(m_p3);

		final StackPane l_container = new StackPane();
		// Offset 190,-10 lets the 40-pixel-wide badge overhang the top-right corner of the stack.
		l_container.setTranslateX(190);
		l_container.setTranslateY(-10);
		m_outer = new Circle();
		m_outer.getStyleClass().add("pseudo-plate-circle");
		m_outer.setRadius(20);
		l_container.getChildren().add(m_outer);

		m_text = new Text();
		m_text.setFill(Color.WHITE);
		m_text.setStroke(Color.WHITE);
		m_text.setText("0");
		m_text.setFont(Font.font("Verdana", 18));
		l_container.getChildren().add(m_text);

		getChildren().add(l_container);
	}

	public void enable() {
		setManaged(true);
		setVisible(true);
		// Raises the node above its siblings in the parent so nothing covers it.
		toFront();
	}

	public void disable() {
		setManaged(false);
		setVisible(false);
	}

	public void setCount(Integer count) {
		m_text.setText(String.valueOf(count));

		m_count = count;
		// count must not be null, since unboxing it here throws. A count of 2 shows the full stack
		// and the badge, while 1, 0 or a negative count leaves only the bottom pane.
		if (m_count > 1) {
			m_p2.setVisible(true);
			m_p2.setManaged(true);

			m_p3.setVisible(true);
			m_p3.setManaged(true);

			m_outer.setVisible(true);
			m_outer.setManaged(true);

			m_text.setVisible(true);
		} else {
			m_p2.setVisible(false);
			m_p2.setManaged(false);

			m_p3.setVisible(false);
			m_p3.setManaged(false);

			m_outer.setVisible(false);
			m_outer.setManaged(false);

			m_text.setVisible(false);
		}
	}
	
	
	@Override
	public void terminate() {
	}
}
