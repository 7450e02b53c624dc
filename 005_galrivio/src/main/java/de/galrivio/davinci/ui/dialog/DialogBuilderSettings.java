/*
 * Mutable settings that DialogBuilder fills through its fluent setters and passes to a
 * DialogBuilderTrait. By default a dialog is modal, not resizable and not reopenable, with no
 * title, bundle or parent. The position starts at -1/-1, and DialogBuilder centers the dialog
 * while X is negative. handleReopening stores the position of a dialog it closes so the
 * replacement opens in the same place.
 */
package de.galrivio.davinci.ui.dialog;

import java.util.ResourceBundle;

import javafx.stage.Stage;

public class DialogBuilderSettings {
	private String _dialogID;
	private String _fxmlPath;

	private ResourceBundle _bundle = null;
	private boolean _resizeable = false;
	private boolean _modal = true;
	private String _title = null;
	private boolean _reopenable = false;

	/**
	 * -1 means no position is set; configStage checks only X, so any negative X centers the dialog
	 * whatever Y holds.
	 */
	private double _openDlgX = -1;

	private double _openDlgY = -1;


	private Stage _parentStg = null;

	/**
	 * fromFXML passes the same string as ID and path, while fromId passes a null path, so
	 * FXDialogBuilderTrait creates no stage for it.
	 */
	public DialogBuilderSettings(String id, String pathFXML) {
		_dialogID = id;
		_fxmlPath = pathFXML;
	}

	public String getDialogID() {
		return _dialogID;
	}

	public String getFXMLPath() {
		return _fxmlPath;
	}

	public ResourceBundle getBundle() {
		return _bundle;
	}

	public void setBundle(ResourceBundle bundle) {
		this._bundle = bundle;
	}

	public boolean isResizeable() {
		return _resizeable;
	}

	public void setResizeable(boolean resizeable) {
		this._resizeable = resizeable;
	}

	public boolean isModal() {
		return _modal;
	}

	public void setModal(boolean modal) {
		this._modal = modal;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	public boolean isReopenable() {
		return _reopenable;
	}

	public void setReopenable(boolean reopenable) {
		this._reopenable = reopenable;
	}

	public double getX() {
		return _openDlgX;
	}

	public void setOpenDlgX(double openDlgX) {

	}

	public double getY() {
		return _openDlgY;
	}

	public Stage getParentStage() {
		return _parentStg;
	}

	public void setParentStage(Stage parentStg) {
		this._parentStg = parentStg;
	}
	
	/**
	 * Sets both coordinates together, so a non-negative X always comes with the matching Y.
	 */
	public void setPosition(double x, double y){
		_openDlgX = x;
		_openDlgY = y;
		
	}
	
}
