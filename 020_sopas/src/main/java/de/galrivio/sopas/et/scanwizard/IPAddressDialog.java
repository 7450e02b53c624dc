/*
 * Modal dialog for entering one scan target as a single IP address, an address range or a DNS
 * name, working on a clone of the given IPConfig and writing that clone into the shared
 * configuration list on OK. loadData links the radio buttons to the clone's type, binds the
 * dialog's valid flag to checks for the chosen type, and enables only that type's inputs. The
 * three address fields are filled once from the clone and copied back only in applyChanges, while
 * the DNS text stays bound both ways. In CREATE mode the result is appended; in EDIT mode it takes
 * the original entry's place.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.IPConfig;
import de.galrivio.sopas.one.fx.controls.ipaddress.IPAddressField;
import de.galrivio.sopas.one.toolkit.fx.EnumProperty;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.stage.Window;

final class IPAddressDialog extends Dialog 
{
	@FXML
	private RadioButton radioSingleIPAddress;
	
	@FXML 
	private IPAddressField iafSingleIPAddress;
	
	@FXML
	private RadioButton radioIPAddressRange;
	
	@FXML
	private IPAddressField iafIPRangeFrom;
	
	@FXML
	private IPAddressField iafIPRangeTo;

	@FXML
	private RadioButton radioDNS;
	
	@FXML
	private TextField txtDNS;

	
	/**
	 * The caller's list, which the dialog writes the result into directly.
	 */
	private final ObservableList<IPConfig> m_configurations;
	/**
	 * The entry passed in; it is only used in EDIT mode, to find the position to replace.
	 */
	private final IPConfig m_originalItem;
	/**
	 * Working copy bound to the controls; this instance is what gets stored and what
	 * getNewIpConfig returns.
	 */
	private final IPConfig m_newIpConfigItem;
	private final OpeningMode m_mode;
	private BooleanBinding m_inputValid;
	
	protected IPAddressDialog(Window owner, String title, ObservableList<IPConfig> configurations)
	{
		// Create mode starts from an empty IPConfig.
		this(owner, title, configurations, new IPConfig(), OpeningMode.CREATE);
	}
	
	protected IPAddressDialog(Window owner, String title, ObservableList<IPConfig> configurations, IPConfig ipconfig, OpeningMode mode)
	{	
		super(owner, true, false, title);
		m_configurations = configurations;
		m_mode = mode;
		m_originalItem = ipconfig;
		// The controls bind to the clone's properties, not to those of ipconfig.
		m_newIpConfigItem = ipconfig.clone();
	}

	protected Node createContent()
	{
		FXMLLoader loader;
		try
		{
			// The layout is loaded with this dialog passed in; an IOException is rethrown
			// unchecked because createContent declares none.
			loader = FXUtil.loadFXML(this);
			return (Node) loader.getRoot(); 
		} 
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void loadData() 
	{
		// Maps the three radio buttons to the IPConfig.Type values and ties the selection to the
		// clone's type both ways, so the type stored in the clone preselects a button.
		EnumProperty<IPConfig.Type> typeProperty = FXUtil.createEnumBinding(IPConfig.Type.class, radioSingleIPAddress, radioIPAddressRange, radioDNS);
		typeProperty.bindBidirectional(m_newIpConfigItem.typeProperty());
		setValid(false);
		// Valid only when the chosen type's input passes: single needs a valid address, range
		// needs both ends valid, and otherwise DNS needs non-blank text. For example, DNS text "
		// " trims to "" and is invalid. The properties listed after the Callable are what trigger
		// recomputation.
		m_inputValid = Bindings.createBooleanBinding
				(
						new Callable<Boolean>() 
						{
							@Override
							public Boolean call() throws Exception
							{
								if (radioSingleIPAddress.selectedProperty().get())
								{
									return iafSingleIPAddress.isValid();
								} 
								else
								{
									if (radioIPAddressRange.selectedProperty().get())
									{
										if (iafIPRangeFrom.isValid() && iafIPRangeTo.isValid())
										{
											return true;
										} 
										else
										{
											return false;
										}
									} 
									else
									{
										// A null DNS text is treated as "".
										return !Optional.ofNullable(txtDNS.textProperty().get()).orElse("").trim().isEmpty();
									}
								}
							}
						}
						, iafSingleIPAddress.ipAddressProperty(), txtDNS.textProperty(), iafIPRangeFrom.ipAddressProperty(), iafIPRangeTo.ipAddressProperty(), radioDNS.selectedProperty(), radioIPAddressRange.selectedProperty(), radioSingleIPAddress.selectedProperty()
				);
		validProperty().bind(m_inputValid);
		// This is a one-way copy into the fields, so edits to these fields reach the clone only
		// when applyChanges copies them back.
		iafSingleIPAddress.setText(m_newIpConfigItem.addressProperty().get());
		iafIPRangeFrom.setText(m_newIpConfigItem.fromProperty().get());
		iafIPRangeTo.setText(m_newIpConfigItem.toProperty().get());
		txtDNS.textProperty().bindBidirectional(m_newIpConfigItem.dnsProperty());

		ReadOnlyBooleanProperty isSingle = typeProperty.enumIsProperty(IPConfig.Type.SINGLE);
		ReadOnlyBooleanProperty isRange = typeProperty.enumIsProperty(IPConfig.Type.RANGE);
		ReadOnlyBooleanProperty isDNS = typeProperty.enumIsProperty(IPConfig.Type.DNS);
		// Only the inputs of the chosen type are enabled.
		FXUtil.bindEnabled(isSingle, iafSingleIPAddress);
		FXUtil.bindEnabled(isRange, iafIPRangeFrom, iafIPRangeTo);
		FXUtil.bindEnabled(isDNS, txtDNS);
		
		// Switching type moves focus to the first input of the new type; for DNS the text is also
		// selected so it can be overwritten.
		isSingle.addListener(new ChangeListener<Boolean>() 
		{
			@Override
			public void changed(final ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) 
			{
				if (newValue)
				{
					iafSingleIPAddress.requestFocus();
				}
			}
		});
		
		isRange.addListener(new ChangeListener<Boolean>()
		{
			@Override
			public void changed(final ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) 
			{
				if (newValue)
					iafIPRangeFrom.requestFocus();
			}
		});

		isDNS.addListener(new ChangeListener<Boolean>()
		{
			@Override
			public void changed(final ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) 
			{
				if (newValue)
					focusAndSelect(txtDNS);
			}
		});
		
		// Initial focus follows the type the clone was opened with.
		switch (typeProperty.get()) 
		{
		case SINGLE:
			iafSingleIPAddress.requestFocus();
			break;
		case RANGE:
			iafIPRangeFrom.requestFocus();
			break;
		case DNS:
			focusAndSelect(txtDNS);
			break;
			default:
				break;
		}
	}

	@Override
	protected boolean applyChanges() 
	{
		// The address fields are not bound, so their text must be copied in here before cleanup
		// runs.
		m_newIpConfigItem.addressProperty().set(iafSingleIPAddress.getText());
		m_newIpConfigItem.fromProperty().set(iafIPRangeFrom.getText());
		m_newIpConfigItem.toProperty().set(iafIPRangeTo.getText());
		m_newIpConfigItem.cleanup();
		
		if (m_mode == OpeningMode.CREATE)
		{
			m_configurations.add(m_newIpConfigItem);
		}
		else if (m_mode == OpeningMode.EDIT)
		{
			// indexOf compares with equals; if the original is no longer in the list, the result
			// is simply appended.
			int index = m_configurations.indexOf(m_originalItem);
			if (index == -1)
			{
				m_configurations.add(m_newIpConfigItem);
			}
			else
			{
				// Removing and then inserting at the same index keeps the entry's position in the
				// underlying list.
				m_configurations.remove(m_originalItem);
				m_configurations.add(index, m_newIpConfigItem);
			}
		}
		
		// A new or edited entry always comes back selected.
		m_newIpConfigItem.selectedProperty().set(true);
		
		return true;
	}
	
	/**
	 * This is the same instance that was inserted into the list, so callers can select it there.
	 */
	public IPConfig getNewIpConfig()
	{
		return m_newIpConfigItem;
	}
	
	private void focusAndSelect(TextField txt)
	{
		txt.requestFocus();
		txt.selectAll();
	}
	
	public enum OpeningMode
	{
		CREATE,
		EDIT
	}
}
