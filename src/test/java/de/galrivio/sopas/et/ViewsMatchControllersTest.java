/*
 * Walks every FXML file under the resources folder and derives a controller class from its path.
 * For each element it checks that an fx:id names a field whose type accepts the element's JavaFX
 * class, and that an #onAction handler names a method. Views with no controller class are skipped.
 * All problems are collected and reported together, and 50 or fewer checked views also fail the
 * test.
 */
package de.galrivio.sopas.et;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every view (FXML) of the main program's screens fits the controller of the same name: each
 * fx:id names a field of a fitting type and each #handler a method of the controller. A view
 * that does not fit fails at the moment its screen opens.
 */
public class ViewsMatchControllersTest {

    /**
     * A relative path, so the test must run from the folder that contains 020_sopas.
     */
    private static final Path VIEWS = Paths.get("020_sopas/src/main/resources");

    @Test
    public void everyViewFitsItsController() throws Exception {
        List<String> l_problems = new ArrayList<>();
        List<Path> l_views;
        try (Stream<Path> l_files = Files.walk(VIEWS)) {
            l_views = l_files.filter(p -> p.toString().endsWith(".fxml")).collect(Collectors.toList());
        }
        int l_checked = 0;
        for (Path l_view : l_views) {
            // The path inside the folder with separators turned into dots and the extension
            // dropped, so a/b/Foo.fxml becomes a.b.Foo.
            String l_name = VIEWS.relativize(l_view).toString().replace(File.separatorChar, '.').replaceAll("\\.fxml$", "");
            Class<?> l_controller = controller(l_name);
            // A view whose name gives no loadable class is neither counted nor checked.
            if (l_controller == null)
                continue;
            l_checked++;
            // The factory is not namespace-aware, so getAttribute("fx:id") matches the attribute
            // as written, and it returns an empty string when the attribute is absent.
            NodeList l_elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(l_view.toFile()).getElementsByTagName("*");
            for (int i = 0; i < l_elements.getLength(); i++) {
                Element l_element = (Element) l_elements.item(i);
                Field l_field = field(l_controller, l_element.getAttribute("fx:id"));
                // The type is checked only when both a field and a JavaFX class for the tag are
                // found; tags from other packages are not checked.
                Class<?> l_type = l_field == null ? null : type(l_element.getTagName());
                if (l_type != null && !l_field.getType().isAssignableFrom(l_type))
                    l_problems.add(l_view + ": " + l_field.getName() + " is no " + l_type.getSimpleName());
                String l_handler = l_element.getAttribute("onAction");
                // Only handlers written with # are checked; empty attributes are skipped.
                if (l_handler.startsWith("#") && !hasMethod(l_controller, l_handler.substring(1)))
                    l_problems.add(l_view + ": no handler " + l_handler);
            }
        }
        assertTrue("views checked: " + l_checked, l_checked > 50);
        assertTrue(String.join("\n", l_problems), l_problems.isEmpty());
    }

    /** The controller is the class of the view's name (or, for the menu and tool bars, the class that loads them). */
    private static Class<?> controller(String view) {
        // menuBar and toolBar views map to SopasMenuAndToolBar under the et package and to
        // DeviceMenuAndToolbar elsewhere; status and layout bars map by their package ending.
        String l_name = view.replaceAll("\\.(menuBar|toolBar)$", view.startsWith("de.galrivio.sopas.et.") ? ".SopasMenuAndToolBar" : ".DeviceMenuAndToolbar")
                .replaceAll("\\.et\\.statusBar$", ".et.SopasStatusBar").replaceAll("\\.ui\\.statusBar$", ".ui.DeviceStatusBar")
                .replaceAll("\\.ui\\.layoutBar$", ".ui.DeviceLayoutBar");
        try {
            // The false argument loads the class without initializing it, so no static code of a
            // controller runs.
            return Class.forName(l_name, false, ViewsMatchControllersTest.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Tries the tag as a class name in four JavaFX packages in turn and returns the first one
     * found, or null.
     */
    private static Class<?> type(String tag) {
        for (String l_package : new String[] {"javafx.scene.control.", "javafx.scene.layout.", "javafx.scene.image.", "javafx.scene.text."}) {
            try {
                return Class.forName(l_package + tag, false, ViewsMatchControllersTest.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        return null;
    }

    private static Field field(Class<?> c, String name) {
        // Searches declared fields up the superclass chain, so inherited fields count; an empty
        // name returns null at once.
        for (Class<?> k = c; k != null && !name.isEmpty(); k = k.getSuperclass())
            for (Field l_field : k.getDeclaredFields())
                if (l_field.getName().equals(name))
                    return l_field;
        return null;
    }

    private static boolean hasMethod(Class<?> c, String name) {
        for (Class<?> k = c; k != null; k = k.getSuperclass())
            for (Method l_method : k.getDeclaredMethods())
                if (l_method.getName().equals(name) && l_method.getParameterCount() <= 1)
                    return true;
        return false;
    }
}
