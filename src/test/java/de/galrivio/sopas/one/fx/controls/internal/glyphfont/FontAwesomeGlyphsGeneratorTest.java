/*
 * Runs the generator's main, which writes the enum under ./src relative to the working directory,
 * and compares that output with the enum kept under 047_controls. First the constants are compared
 * line by line after normalizing. Then the text from YOUTUBE_SQUARE to the end is compared
 * verbatim after one adjustment. The finally block deletes the whole src/de tree, whatever it
 * holds, so no generated files are left behind.
 */
package de.galrivio.sopas.one.fx.controls.internal.glyphfont;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * DEV-04: the generator turns the Font Awesome less file into the FontAwesomeGlyphs enum of the build. It writes to
 * ./src/de/galrivio/sopas/one/fx/controls/glyphfont/ under the working directory (the project's root in the build).
 */
public class FontAwesomeGlyphsGeneratorTest {

    private static final String ENUM = "de/galrivio/sopas/one/fx/controls/glyphfont/FontAwesomeGlyphs.java";

    @Test
    public void regeneratesTheEnumOfTheBuild() throws Exception {
        Path l_out = Paths.get("src", ENUM);
        // The generator writes to a fixed path and takes no arguments, so its target folders are
        // created beforehand.
        Files.createDirectories(l_out.getParent());
        try {
            FontAwesomeGlyphsGenerator.main(new String[0]);
            String l_generated = new String(Files.readAllBytes(l_out), "UTF-8");
            String l_built = new String(Files.readAllBytes(Paths.get("047_controls/src/main/java", ENUM)), "UTF-8");
            assertEquals(constants(l_built), constants(l_generated));
            // The generated YOUTUBE_SQUARE line differs from the kept one only in hex letter case
            // and spacing, so that one literal is rewritten before the two tails are compared.
            assertEquals(l_built.substring(l_built.indexOf("YOUTUBE_SQUARE")), l_generated.substring(l_generated.indexOf("YOUTUBE_SQUARE")).replace("'\\uF166',", "'\\uf166', "));
        } finally {
            try (Stream<Path> l_files = Files.walk(Paths.get("src", "de"))) {
                // Reverse order visits files before their folders, because File.delete does not
                // remove a folder that still has entries.
                l_files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /** The enum's constants in their order: name, character and style class. */
    private static List<String> constants(String source) {
        return Stream.of(source.split("\n")).filter(l -> l.matches("\t\\w+\\('\\\\u\\w{4}', ?\"[\\w-]+\"\\)[,;]"))
                .map(l -> l.replace(" ", "").toLowerCase(Locale.ROOT)).collect(Collectors.toList());
    }
}
