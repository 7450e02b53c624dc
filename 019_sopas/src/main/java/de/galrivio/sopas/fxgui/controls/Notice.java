/*
 * Loads an FXML layout into a vertical box that shows a title, a type-dependent image and an
 * arbitrary content node. The title and content properties are the label's text and the border
 * pane's center, so reading or writing them acts on those controls directly. The type is kept in
 * its own property, and initialize() adds a listener that swaps the image whenever the type
 * changes.
 */
package de.galrivio.sopas.fxgui.controls;

import de.galrivio.sopas.fxgui.FXUtil;

import java.io.IOException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

public class Notice 
	extends VBox
{
	@FXML
	private Label noticeTitleText;
	
	@FXML
	private ImageView image;
	
	@FXML
	private BorderPane noticeContentContainer;
	
	/**
	 * Starts at NO_IMAGE. The image view changes only when the type later changes, through the
	 * listener added in initialize().
	 */
	private ObjectProperty<Type> m_type = new SimpleObjectProperty<>(Type.NO_IMAGE);
	
	public Notice()
	{
		try
		{
			FXUtil.loadFXML(this, this);
		}
		catch (IOException l_exception)
		{
			throw new RuntimeException(l_exception);
		}
	}

	public void initialize(String title, Type noticeType, Node content)
	{
		// Sets the image directly and keeps typeProperty in step with it.
		image.setImage(noticeType.getImage());
		m_type.set(noticeType);
		
		noticeTitleText.setText(title);
		noticeContentContainer.setCenter(content);
	}

	public void initialize()
	{
		// The listener fires only when the value actually changes, so setting the same type again
		// leaves the image as it is.
		m_type.addListener((ObservableValue<? extends Type> observable, Type oldValue, Type newValue) -> {
			FXUtil.runLaterAndWait(() -> {
				image.setImage(newValue.getImage());
			});
		});
	}
	
	public StringProperty titleProperty()
	{
		return noticeTitleText.textProperty();
	}
	
	public String getTitle()
	{
		return titleProperty().get();
	}
	
	public void setTitle(String title)
	{
		titleProperty().set(title);
	}
	
	public void setContent(Node content)
	{
		contentProperty().set(content);
	}
	
	public Node getContent ()
	{
		return contentProperty().get();
	}
	
	public ObjectProperty<Node> contentProperty()
	{
		return noticeContentContainer.centerProperty();
	}

	public Type getType()
	{
		return typeProperty().get();
	}
	
	public void setType(Type value)
	{
		typeProperty().set(value);
	}
	
	public ObjectProperty<Type> typeProperty()
	{
		return m_type;
	}
}
