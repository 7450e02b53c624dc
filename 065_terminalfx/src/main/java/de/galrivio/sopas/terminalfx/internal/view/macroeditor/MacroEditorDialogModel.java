package de.galrivio.sopas.terminalfx.internal.view.macroeditor;

import de.galrivio.sopas.terminalfx.internal.macro.Macro;
import de.galrivio.sopas.terminalfx.internal.macro.parser.MacroFormat;
import de.galrivio.sopas.terminalfx.internal.macro.profile.MacroProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.input.KeyCode;
import javafx.util.Callback;
import javafx.util.Pair;

/**
 * A model holding a {@link Macro} which can be modified internally until {@link #applyChanges()} is called. The external {@link Macro} and its content is only updated at the time if the
 * changes were processed successfully. Until then the wrapped and external {@link Macro} and its model of given constructor stay untouched.
 */
public class MacroEditorDialogModel
{
	
	private final static Logger LOG = Logger.getLogger(MacroEditorDialogModel.class.getName());
	
	private final MacroProfile m_profile;
	private final Macro m_macro;
	private final OpeningMode m_openingMode;
	
	private final StringProperty m_macroNameProperty = new SimpleStringProperty();
	private final ObjectProperty<MacroFormat> m_macroFormatProperty = new SimpleObjectProperty<>();
	private final ObjectProperty<KeyCode> m_macroShortcutProperty = new SimpleObjectProperty<>();
	private final StringProperty m_macroContentProperty = new SimpleStringProperty();
	private final BooleanProperty m_validProperty = new SimpleBooleanProperty();
	
	private Callback<Pair<MacroFormat,String>, Boolean> m_macroContentValidator;
	
	/**
	 * Creates a new model with empty macro instance where data can be entered.
	 * 
	 * @param profile
	 *             Target profile the macro shall be added to. Must not be <tt>null</tt>.
	 */
	public MacroEditorDialogModel(MacroProfile profile)
	{
		// A new macro starts with an empty name, so the model stays invalid until a name is
		// entered.
		this(profile, new Macro(""), OpeningMode.NEW);
	}
	
	/**
	 * Creates the model to display and process an existing {@link Macro}. Potential changes must be mapped to the external macro using {@link #getMacro()} if {@link #applyChanges()} succeeds.
	 * 
	 * @param profile
	 * @param macro
	 */
	public MacroEditorDialogModel(MacroProfile profile, Macro macro)
	{
		// The mode depends on membership: a macro not yet in the profile opens as NEW and is later
		// added rather than updated.
		this(profile, macro, profile.getMacros().contains(macro) ? OpeningMode.EDIT : OpeningMode.NEW);
	}
	
	/**
	 * Creates a model to let user enter new values and to apply them to the macro instance when {@link #applyChanges()}.
	 *                 
	 * @param profile
	 * @param macro
	 * @param openingMode
	 */
	private MacroEditorDialogModel(MacroProfile profile, Macro macro, OpeningMode openingMode)
	{
		m_profile = profile;
		m_macro = macro;
		m_openingMode = openingMode;
		
		// Use macro values to set internal attributes
		m_macroNameProperty.set(macro.getName());
		m_macroFormatProperty.set(macro.getFormat());
		// A missing shortcut is shown as CLEAR ("no key"). applyChanges writes CLEAR back to the
		// macro as null.
		m_macroShortcutProperty.set(macro.getShortcut() == null ? KeyCode.CLEAR : macro.getShortcut());
		m_macroContentProperty.set(macro.getMacroContent());
		
		// Must be set before anything evaluates isValid, which calls the validator unguarded.
		setMacroContentValidator(this::isValidMacro);
		
		// Use internal attributes to mark the impending content as valid
		m_validProperty.bind(Bindings.createBooleanBinding(this::isValid, macroNameProperty(), macroFormatProperty(), macroContentProperty()));
	}
	
	public OpeningMode getOpeningMode()
	{
		return m_openingMode;
	}
	
	public Macro getMacro()
	{
		return m_macro;
	}
	
	public MacroProfile getProfile()
	{
		return m_profile;
	}
	
	public List<MacroFormat> getAvailableMacroFormatsUnmodifiable()
	{
		return Collections.unmodifiableList(Arrays.asList(MacroFormat.values()));
	}
	
	/**
	 * Returns all available {@link KeyCode}s for a macro excluding all key codes already assigned to macros in profile of this editor model.
	 * 
	 * @return Valid shortcuts KeyCodes of closed set collection.
	 */
	public List<KeyCode> getAvailableShortcutsUnmodifiable()
	{
		List<KeyCode> l_availableKeys = new ArrayList<>();
		
		// Add 'no key' option
		l_availableKeys.add(KeyCode.CLEAR);
		
		List<Macro> l_macrosWithShortcuts = m_profile.getMacros().stream().filter((macro) -> macro.getShortcut() != null).collect(Collectors.toList());
		// Only F2 to F12 are offered; F1 never appears.
		List<KeyCode> l_functionKeys = Arrays.asList(new KeyCode[]
		{ KeyCode.F2, KeyCode.F3, KeyCode.F4, KeyCode.F5, KeyCode.F6, KeyCode.F7, KeyCode.F8, KeyCode.F9, KeyCode.F10, KeyCode.F11, KeyCode.F12 });
		
		for (KeyCode k : l_functionKeys)
		{
			// The model's own current shortcut stays selectable even though a macro, possibly the
			// edited one, already holds it.
			if (k == getMacroShortcut())
			{
				l_availableKeys.add(k);
				continue;
			}
			
			boolean l_free = true;
			
			for (Macro m : l_macrosWithShortcuts)
			{
				if (m.getShortcut() == k)
				{
					l_free = false;
					break;
				}
			}
			
			if (l_free)
			{
				l_availableKeys.add(k);
			}
		}
		
		return Collections.unmodifiableList(l_availableKeys);
	}
	
	public String getMacroName()
	{
		return m_macroNameProperty.get();
	}
	
	public void setMacroName(String name)
	{
		m_macroNameProperty.set(name);
	}
	
	public StringProperty macroNameProperty()
	{
		return m_macroNameProperty;
	}
	
	public MacroFormat getMacroFormat()
	{
		return m_macroFormatProperty.get();
	}
	
	public void setMacroFormat(MacroFormat format)
	{
		m_macroFormatProperty.set(format);
	}
	
	public ObjectProperty<MacroFormat> macroFormatProperty()
	{
		return m_macroFormatProperty;
	}
	
	public KeyCode getMacroShortcut()
	{
		return m_macroShortcutProperty.get();
	}
	
	public void setMacroShortcut(KeyCode code)
	{
		m_macroShortcutProperty.set(code);
	}
	
	public ObjectProperty<KeyCode> macroShortcutProperty()
	{
		return m_macroShortcutProperty;
	}
	
	/**
	 * Returns the macro content properly formatted according the macro format. For example an '<tt>xml</tt>' format requires a Macro opening and closing tag.
	 * 
	 * @return Ready to use macro content.
	 */
	public String buildContent()
	{
		// Example: name "Init", content "  <Cmd/>\n\n" gives "<Macro name=\"Init\"
		// format=\"XML\">\n<Cmd/>\n</Macro>". Other formats return the content unchanged.
		if (getMacroFormat() == MacroFormat.XML)
		{
			StringBuilder l_macro = new StringBuilder();
			
			l_macro.append("<Macro name=\"").append(getMacroName()).append("\" format=\"XML\">").append("\n");
			l_macro.append(extractXmlMacroContent(getMacroContent()));
			l_macro.append("</Macro>");
			
			return l_macro.toString();
		}
		else
		{
			return getMacroContent();
		}
	}
	
	private String extractXmlMacroContent(String xmlContent)
	{
		StringBuilder l_rawMacro = new StringBuilder();
		
		// Null or empty content yields an empty body, so XML output is then just the wrapper tags.
		if (xmlContent == null || xmlContent.isEmpty())
		{
			return l_rawMacro.toString();
		}
		
		// Existing Macro tags are stripped so that re-editing stored XML does not nest a second
		// wrapper.
		String l_unformattedCommandsOnly = xmlContent.replaceAll("<Macro[^>]*>", "").replaceAll("</Macro>", "");
		
		for (String l_commandLine : l_unformattedCommandsOnly.split("\\n"))
		{
			// Removes leading spaces only; tabs stay. Blank lines are dropped, and every kept line
			// ends with a newline.
			String l_wsRemovedCmdLine = l_commandLine.replaceAll("^([ ]+)", "");
			if (l_wsRemovedCmdLine.isEmpty())
			{
				continue;
			}
			
			l_rawMacro.append(l_wsRemovedCmdLine).append("\n");
		}
		
		return l_rawMacro.toString();
	}
	
	public String getMacroContent()
	{
		return m_macroContentProperty.get();
	}
	
	public void setMacroContent(String content)
	{
		m_macroContentProperty.set(content);
	}
	
	public StringProperty macroContentProperty()
	{
		return m_macroContentProperty;
	}
	
	/**
	 * Uses a {@link Pair} of a {@link MacroFormat} and the content String representing the macro independent from it format as types to asks the validator if it is valid macro-command-
	 * sequence or not. Such validators are implemented in {@link Macro}.
	 * 
	 * @param validator
	 *                Functional macro validator of {@link Pair} to apply macro content against.
	 */
	public void setMacroContentValidator(Callback<Pair<MacroFormat,String>, Boolean> validator)
	{
		m_macroContentValidator = validator;
	}
	
	/**
	 * Gives the change to bind for listeners on that flag, in the sense of asking if the macro name and macro content are <tt>null</tt> or empty.
	 *                 
	 * @return Readyonly <tt>boolean</tt> property
	 */
	public ReadOnlyBooleanProperty validProperty()
	{
		return m_validProperty;
	}
	
	/**
	 * Checks that the mandatory fields of macro name and content are neither <tt>null</tt> nor empty.
	 *                 
	 * @return true if this model could be applied to the external macro instance to change their content.
	 */
	public boolean isValid()
	{
		// Cheap empty checks run first so the parser is not called for incomplete input.
		if (getMacroName() == null || getMacroName().isEmpty())
		{
			return false;
		}
		
		if (getMacroContent() == null || getMacroContent().isEmpty())
		{
			return false;
		}
		
		// The validator sees the built content, so XML is checked including its generated wrapper.
		return m_macroContentValidator.call(new Pair<MacroFormat,String>(getMacroFormat(), buildContent()));
	}
	
	private boolean isValidMacro(Pair <MacroFormat, String> macro)
	{
		try
		{
			// Valid only if parsing yields at least one command. Parse errors count as invalid and
			// are logged at FINE, since this runs on every content change.
			return !Macro.test2ParseMacro(macro.getValue(), macro.getKey()).isEmpty();
		}
		catch (Exception e)
		{
			LOG.log(Level.FINE, "Failed to parse macro content: " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Finally inserts the observed values into the external Macro if they are valid.
	 *                 
	 * @return <tt>true</tt> on successful operation, <tt>false</tt> on error.
	 *                         
	 * @see #isValid()
	 */
	public boolean applyChanges()
	{
		try
		{
			// Setters run in this order. If one throws, the values already written stay on the
			// macro and false is returned.
			m_macro.setMacroContent(buildContent());
			m_macro.setName(getMacroName());
			m_macro.setMacroFormat(getMacroFormat());
			m_macro.setMacroShortcut(getMacroShortcut() == KeyCode.CLEAR ? null : getMacroShortcut());
		}
		catch (Exception e)
		{
			LOG.log(Level.SEVERE, "Failed to apply changes to macro!", e);
			return false;
		}
		
		return true;
	}
	
}
