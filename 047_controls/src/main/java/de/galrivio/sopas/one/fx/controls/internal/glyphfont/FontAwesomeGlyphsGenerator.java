package de.galrivio.sopas.one.fx.controls.internal.glyphfont;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import lombok.SneakyThrows;

/**
 * <p>Font Awesome Glyph generator class that generates the FontAwesomeGlyphs class for a particular version of Font
 * Awesome.</p>
 */
public class FontAwesomeGlyphsGenerator {

  /**
   * <p>Main method to start the generation of the FontAwesomeGlyphs. The information will be read from the less file of
   * Font Awesome. Must be a resource with the same name.</p>
   */
  @SneakyThrows({URISyntaxException.class, IOException.class})
  public static void main(String[] args) throws IOException, URISyntaxException {
    List<String> l_lines = Files.readAllLines(Paths.get(FontAwesomeGlyphsGenerator.class.getResource("variables" +
        ".fontawesome-webfont.4.7" +
        ".0.less").toURI()));

    StringBuilder l_glyphsBuilder = new StringBuilder();
    for (String l_line : l_lines) {
      if (l_line.startsWith("@fa-var-")) {
        // The name is the text between the prefix and the colon, upper-cased; a leading digit gets
        // an underscore because a Java identifier cannot start with one, so "500PX" becomes
        // "_500PX".
        String l_glyphNameRaw = l_line.substring("@fa-var-".length(), l_line.indexOf(":")).toUpperCase();
        String
            l_glyphName =
            Character.isDigit(l_glyphNameRaw.charAt(0)) ? "_" + l_glyphNameRaw : l_glyphNameRaw;

        l_glyphName = l_glyphName.replaceAll("-", "_");

        // For the line @fa-var-arrow-up: "\f0ab"; this yields code F0AB, name ARROW_UP and style
        // class fa-arrow-up, because the "-var" segment is dropped from the prefix.
        String l_glyphCode = l_line.substring(l_line.indexOf("\"\\") + 2, l_line.indexOf("\";")).toUpperCase();
        String l_glyphStyleClass = l_line.substring(1, l_line.indexOf(":")).replaceAll("-var", "");

        l_glyphsBuilder.append(String.format("\t%s('\\\\u%s',\"%s\"),\n",
            l_glyphName,
            l_glyphCode,
            l_glyphStyleClass));

      }
    }
    //Remove last ',' & replace with ';'
    l_glyphsBuilder.replace(l_glyphsBuilder.length() - 2, l_glyphsBuilder.length(), ";");


    StringBuffer l_class = new StringBuffer();

    try (InputStreamReader l_inputStreamReader = new InputStreamReader(FontAwesomeGlyphsGenerator.class.getResourceAsStream
        ("FontAwesomeGlyphs" +
            ".template"))) {
      try (BufferedReader l_rdr = new BufferedReader(l_inputStreamReader)) {
        String l_buf = null;
        while ((l_buf = l_rdr.readLine()) != null) {
          if (l_buf.contains("{{GLYPHS}}")) {
            l_class.append(l_buf.replaceAll("\\{\\{GLYPHS\\}\\}", l_glyphsBuilder.toString()));
          } else {
            l_class.append(l_buf);
          }
          l_class.append("\n");
        }
      }
    }

    // String.getBytes here uses the platform default charset.
    Files.write(Paths.get("./src/de/galrivio/sopas/one/fx/controls/glyphfont/FontAwesomeGlyphs.java"), l_class.toString().getBytes());
    System.out.println("FontAwesomeGlyph successfully created!");
  }

}
