package de.galrivio.sopas.terminalfx.internal.macro;

import de.galrivio.sopas.terminalfx.internal.macro.parser.MacroFormat;
import de.galrivio.sopas.terminalfx.internal.macro.parser.power.PowerMacroParser;
import de.galrivio.sopas.terminalfx.internal.macro.parser.xml.XmlMacroParser;
import de.galrivio.sopas.terminalfx.internal.macro.player.commands.IMacroCommand;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.input.KeyCode;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Represents a macro which holds macro commands.
 *
 */
@XmlRootElement(name = "Macro")
public class Macro {

	private static final Logger LOG = Logger.getLogger(Macro.class
			.getName());

	/**
	 * The macro name
	 */
	private StringProperty m_nameProperty = new SimpleStringProperty();

	/**
	 * The macro format. Defaults to .macro format
	 */
	@XmlAttribute(name = "format", required = true)
	@XmlJavaTypeAdapter(MacroFormatXmlAdapter.class)
	private SimpleObjectProperty<MacroFormat> m_formatProperty = new SimpleObjectProperty<>(
			MacroFormat.MACRO);

	/**
	 * The current macro content.
	 */
	private String m_macroContent;

	/**
	 * The macro commands.
	 */
	private List<IMacroCommand> m_macroCommands;

	/**
	 * The macro shortcut for the macro.
	 */
	@XmlAttribute(name = "shortcut", required = false)
	@XmlJavaTypeAdapter(MacroShortcutXmlAdapter.class)
	private SimpleObjectProperty<KeyCode> m_shortcutProperty = new SimpleObjectProperty<KeyCode>(
			null);

	private ReadOnlyStringWrapper m_macroLabelProperty = new ReadOnlyStringWrapper("");

	public Macro() {
		this(null, null);
	}

	/**
	 * Creates a copy of the given macro.
	 */
	public Macro(Macro other) throws Exception {
		this(other.getName(), other.getFormat());
		this.setMacroShortcut(other.getShortcut());
		this.setMacroContent(other.getMacroContent());
	}

	public Macro(String name) {
		this(name, MacroFormat.MACRO);
	}

	/**
	 * Creates a new {@link Macro} instance.
	 *
	 * @param name
	 *            the name of the macro.
	 * @param format
	 *            the {@link MacroFormat} of the macro.
	 */
	public Macro(final String name, final MacroFormat format) {
		// Label is the name with the shortcut in brackets, e.g. name "Init" and shortcut F5 give
		// "Init (F5)"; a null or CLEAR shortcut shows the name alone.
		var l_macroLabelBinding = Bindings.createStringBinding(
				new Callable<String>() {

					@Override
					public String call() throws Exception {
						if (getShortcut() != null
								&& getShortcut() != KeyCode.CLEAR) {
							StringBuilder l_sb = new StringBuilder();
							l_sb.append(getName())
									.append(" (")
									.append(getShortcut())
									.append(")");
							return l_sb.toString();
						}
						return getName();
					}
				}, m_nameProperty, m_shortcutProperty);

		this.m_macroLabelProperty.bind(l_macroLabelBinding);

		setName(name);
		this.m_formatProperty = new SimpleObjectProperty<>(format);
	}

	public ReadOnlyStringProperty macroLabelProperty() {
		return m_macroLabelProperty;
	}

	public MacroFormat getFormat() {
		return m_formatProperty.get();
	}

	public void setMacroFormat(final MacroFormat format) {
		this.m_formatProperty.set(format);
	}

	public ObjectProperty<MacroFormat> formatProperty() {
		return m_formatProperty;
	}

	public String getMacroContent() {
		return m_macroContent;
	}

	/**
	 * Null or empty content clears both content and commands. Otherwise content is stored only
	 * after parsing succeeds, so a parse error leaves the previous content and commands in place.
	 */
	public void setMacroContent(String macroContent) throws Exception {
		if (macroContent == null || macroContent.isEmpty()) {
			LOG.log(Level.INFO, "Tried to set empty macro content. Resetting macro content.");
			this.m_macroContent = null;
			this.m_macroCommands = null;
			return;
		}
		// just to check if the macro contains errors at all
		test2ParseMacro(macroContent, getFormat());
		InputStream l_in = null;
		// A null format makes this switch throw NullPointerException.
		switch (this.getFormat()) {

		case XML:
			l_in = IOUtils.toInputStream(macroContent, "UTF-8");
			XmlMacroParser l_xmlMacroParser = new XmlMacroParser();
			this.m_macroCommands = l_xmlMacroParser.parseMacro(l_in);
			break;
		case MACRO:
			// .macro content is polished first so that bare lines are sent as ASCII.
			String l_polishedPowerMacroContent = polishPowerMacroContent(macroContent);
			l_in = IOUtils.toInputStream(l_polishedPowerMacroContent, "UTF-8");
			this.m_macroCommands = new PowerMacroParser().parseMacro(l_in);
			break;
		default:
			LOG.log(Level.SEVERE, "Unsupported macro format: "
					+ this.getFormat());
			throw new RuntimeException("Unsupported macro format.");
		}
		this.m_macroContent = macroContent;
	}

	/**
	 * Parses the given string with a parser and creates according
	 * {@link IMacroCommand}s.
	 *
	 * @param content
	 *            the macro content
	 * @param format
	 *            the format to use when parsing
	 * @return a list of parsed commands
	 */
	public static List<IMacroCommand> test2ParseMacro(final String content, final MacroFormat format) throws Exception {
		InputStream l_in = null;
		List<IMacroCommand> l_commands = null;
		switch (format) {
		case XML:
			l_in = IOUtils.toInputStream(content, "UTF-8");
			XmlMacroParser l_xmlMacroParser = new XmlMacroParser();
			l_commands = l_xmlMacroParser.parseMacro(l_in);
			break;
		case MACRO:
			String l_polishedPowerMacroContent = polishPowerMacroContent(content);
			l_in = IOUtils.toInputStream(l_polishedPowerMacroContent, "UTF-8");
			l_commands = new PowerMacroParser().parseMacro(l_in);
			break;
		default:
			LOG.log(Level.SEVERE, "Unsupported macro format: " + format);
			throw new RuntimeException("Unsupported macro format.");
		}
		return l_commands;
	}

	/**
	 * Unlike test2ParseMacro, .macro content is parsed as given, without polishPowerMacroContent,
	 * and with a parser created with false.
	 */
	public static void test2ParseLegacyMacro(final String content, final MacroFormat format) throws Exception {
		InputStream l_in = IOUtils.toInputStream(content, "UTF-8");
		switch (format) {
		case XML:
			XmlMacroParser l_xmlMacroParser = new XmlMacroParser();
			l_xmlMacroParser.parseMacro(l_in);
			break;
		case MACRO:
			new PowerMacroParser(false).parseMacro(l_in);
			break;
		default:
			LOG.log(Level.SEVERE, "Unsupported macro format: " + format);
			throw new RuntimeException("Unsupported macro format.");
		}
	}

	public StringProperty nameProperty() {
		return this.m_nameProperty;
	}

	@XmlAttribute(name = "name", required = true)
	public String getName() {
		return this.m_nameProperty.getValue();
	}

	public void setName(final String name) {
		this.m_nameProperty.setValue(name);
	}

	/**
	 * @return the macro shortcut
	 */
	public KeyCode getShortcut() {
		return m_shortcutProperty.get();
	}

	public void setMacroShortcut(KeyCode keycode) {
		this.m_shortcutProperty.set(keycode);
	}

	public ReadOnlyObjectProperty<KeyCode> macroShortcutProperty() {
		return this.m_shortcutProperty;
	}

	/**
	 * @return the macro commands represented with {@link IMacroCommand}s
	 */
	public List<IMacroCommand> getCommands() {
		// Never returns null: without content the result is an empty list.
		return Collections.unmodifiableList(Optional.ofNullable(
				this.m_macroCommands)
				.orElse(Collections.emptyList()));
	}

	/**
	 * Polishes the given .macro content and adds a $A prefix for text that has
	 * no command prefix and is thus meant as ASCII.
	 *
	 * @param macroContent
	 *            the macro content in non-xml format
	 * @return <code>macroContent</code> with a $A prefix for text that has no
	 *         command prefix
	 */
	public static String polishPowerMacroContent(String macroContent) {
		// Any run of CR and LF characters counts as one separator, so empty lines are dropped;
		// whitespace-only lines are kept without a prefix.
		String[] l_lines = StringUtils.split(macroContent, "\r\n");
		StringBuilder l_sb = new StringBuilder();

		// Example: "hello\r\n\r\n$W100" becomes "$Ahello\n$W100\n"; the result always ends with a
		// newline.
		for (String line : l_lines) {
			if (!(StringUtils.isBlank(line) || PowerMacroParser.isCommand(line))) {
				l_sb.append("$A");
			}
			l_sb.append(line);
			l_sb.append("\n");

		}

		return l_sb.toString();
	}

	/**
	 * T is the concrete builder type, so chained calls keep returning the subclass.
	 */
	private static class MacroBuilder<T extends MacroBuilder<?>> {
		private String m_name;
		private final MacroFormat m_format;
		private KeyCode m_shortcut;

		protected final StringBuilder m_macroContentBuilder = new StringBuilder();

		public MacroBuilder(String name, final MacroFormat format) {
			this.m_name = name;
			this.m_format = format;
		}

		@SuppressWarnings("unchecked")
		public T name(String name) {
			setName(name);
			return (T) this;
		}

		public void setName(String name) {
			this.m_name = name;
		}

		@SuppressWarnings("unchecked")
		public T shortcut(KeyCode shortcut) {
			this.setShortcut(shortcut);
			return (T) this;
		}

		public void setShortcut(KeyCode shortcut) {
			this.m_shortcut = shortcut;
		}

		/**
		 * Returns null, after logging, when the built content fails to parse; callers must check.
		 */
		public Macro build() {
			try {
				Macro l_macro = new Macro(m_name, m_format);
				l_macro.setMacroContent(m_macroContentBuilder.toString());
				l_macro.setMacroShortcut(m_shortcut);
				return l_macro;
			} catch (Exception e) {
				LOG.log(Level.SEVERE, "Failed to build macro!", e);
			}
			return null;
		}
	}

	/**
	 * Class representing a macro builder which can be used to construct a new
	 * macro.
	 */
	public static class Builder extends MacroBuilder<Builder> {

		/**
		 * Without a name the macro name is the empty string.
		 */
		public Builder() {
			super("", MacroFormat.MACRO);
		}

		public Builder(String name) {
			super(name, MacroFormat.MACRO);
		}

		/**
		 * Adds a comment to the macro.
		 *
		 * @param comment
		 *            the comment
		 * @return the builder
		 */
		public Builder addComment(final String comment) {
			this.m_macroContentBuilder.append("$C ").append(comment);
			return this.addNewLine();
		}

		/**
		 * Adds ASCII content to the macro.
		 *
		 * @param command
		 *            the command
		 * @return the builder
		 */
		public Builder addSendAscii(final String command) {
			this.m_macroContentBuilder.append("$A ").append(command);
			return this.addNewLine();
		}

		/**
		 * Adds hex content to the macro.
		 *
		 * @param command
		 *            the command
		 * @return the builder
		 */
		public Builder addSendHex(final String command) {
			this.m_macroContentBuilder.append("$X ").append(command);
			return this.addNewLine();
		}

		/**
		 * Adds the loop command.
		 *
		 * @return the builder
		 */
		public Builder addLoop() {
			this.m_macroContentBuilder.append("$L");
			return this.addNewLine();
		}

		/**
		 * Adds wait command.
		 *
		 * @param duration
		 *            the duration in milliseconds
		 * @return the builder
		 */
		public Builder addWait(final long duration) {
			// Durations are converted to whole milliseconds and truncated, e.g. addWait(2,
			// SECONDS) appends "$W2000" and 1500 microseconds give "$W1".
			return addWait(duration, TimeUnit.MILLISECONDS);
		}

		/**
		 * Adds wait command.
		 *
		 * @param duration
		 *            the duration
		 * @param timeUnit
		 *            the time unit of the duration
		 * @return the builder
		 */
		public Builder addWait(final long duration, final TimeUnit timeUnit) {
			this.m_macroContentBuilder.append("$W")
					.append(TimeUnit.MILLISECONDS.convert(duration, timeUnit));
			return this.addNewLine();
		}

		/**
		 * Adds the pause command.
		 *
		 * @return the builder
		 */
		public Builder addPause() {
			this.m_macroContentBuilder.append("$P");
			return this.addNewLine();
		}

		/**
		 * Adds the replay command.
		 *
		 * @return the builder
		 */
		public Builder addReplay() {
			this.m_macroContentBuilder.append("$R");
			return this.addNewLine();
		}

		/**
		 * Starts a new line in the macro content.
		 *
		 * @return the builder
		 */
		public Builder addNewLine() {
			// Every add method ends its command with this, so each command sits on its own line.
			m_macroContentBuilder.append("\n");
			return this;
		}
	}

	/**
	 * Private class used for marshalling/unmarshalling the macro format.
	 */
	private static class MacroFormatXmlAdapter extends
			XmlAdapter<String, ObjectProperty<MacroFormat>> {

		@Override
		public ObjectProperty<MacroFormat> unmarshal(String format)
				throws Exception {
			// A missing attribute gives a property holding null; an unknown name makes valueOf
			// throw IllegalArgumentException.
			if (format == null) {
				return new SimpleObjectProperty<MacroFormat>(null);
			}
			return new SimpleObjectProperty<MacroFormat>(
					MacroFormat.valueOf(format));
		}

		@Override
		public String marshal(
				ObjectProperty<MacroFormat> macroformatProperty)
				throws Exception {
			// A null format is written as an empty string.
			if (macroformatProperty.get() == null) {
				return new String();
			}
			return macroformatProperty.get().toString();
		}
	}

	/**
	 * Private class used for marshalling/unmarshalling macro shortcuts.
	 */
	private static class MacroShortcutXmlAdapter extends
			XmlAdapter<String, ObjectProperty<KeyCode>> {

		@Override
		public ObjectProperty<KeyCode> unmarshal(String key) throws Exception {
			if (key == null) {
				return new SimpleObjectProperty<KeyCode>(null);
			}
			KeyCode l_keyCode = KeyCode.getKeyCode(key);
			return new SimpleObjectProperty<KeyCode>(
					l_keyCode != null ? l_keyCode : KeyCode.valueOf(key));
		}

		@Override
		public String marshal(ObjectProperty<KeyCode> keyCodeProperty)
				throws Exception {
			// A null or CLEAR shortcut returns null, so no shortcut attribute is written.
			if (keyCodeProperty.get() == null) {
				return null;
			} else if (keyCodeProperty.get() == KeyCode.CLEAR) {
				return null;
			}
			return keyCodeProperty.get().getName();
		}

	}
}
