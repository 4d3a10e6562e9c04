/*
 * Checks that ConfigurationPanel shows a notice beginning "You must select" as a direct child
 * until the selection of every option names a value offered in SETTINGS. The helpers walk the
 * Swing component tree and select radio buttons by their label.
 */
package com.cyvilix.launchconfiguration.gui;

import com.cyvilix.launchconfiguration.data.LaunchConfigurationSettings;

import java.awt.Component;
import java.awt.Container;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

import static com.cyvilix.launchconfiguration.data.DataTest.SETTINGS;
import static org.junit.jupiter.api.Assertions.*;

class ConfigurationPanelTest {
    static Stream<Component> all(Component c) {
        // Walks the tree depth first, giving each component before its descendants.
        return c instanceof Container parent ? Stream.concat(Stream.of(c), Arrays.stream(parent.getComponents()).flatMap(ConfigurationPanelTest::all)) : Stream.of(c);
    }

    static boolean showsNotice(ConfigurationPanel panel) {
        // Only direct children of the panel are searched for the notice label.
        return Arrays.stream(panel.getComponents()).anyMatch(c -> c instanceof JLabel l && l.getText().startsWith("You must select"));
    }

    static void choose(ConfigurationPanel panel, String name) {
        // Every radio button with that label is selected; the labels in SETTINGS are unique, so
        // this selects one button.
        all(panel).filter(c -> c instanceof JRadioButton b && b.getText().equals(name)).forEach(c -> ((JRadioButton) c).setSelected(true));
    }

    @Test
    void noticeStaysUntilEveryOptionHasAnOfferedValue() {
        final var settings = LaunchConfigurationSettings.read(new StringReader(SETTINGS));
        // The saved value "removed" for perf matches no value, while "Yes" for Minimap matches, so
        // only Yes starts selected.
        final var panel = new ConfigurationPanel(settings, Map.of("perf", "removed", "Minimap", "Yes"), false);
        assertTrue(all(panel).anyMatch(c -> c instanceof JRadioButton b && b.getText().equals("Yes") && b.isSelected()));
        assertTrue(showsNotice(panel));
        choose(panel, "No");
        // Choosing No for Minimap still leaves perf without an offered value, so the notice stays.
        assertTrue(showsNotice(panel));
        choose(panel, "Fancy");
        // Once Fancy is chosen, both options have offered values and the notice goes.
        assertFalse(showsNotice(panel));
    }
}
