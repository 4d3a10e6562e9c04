/*
 * Fluent Swing helpers: each modifier sets one property on the component it is given and returns
 * that same component, so calls can be nested around a constructor, while panel makes a JPanel
 * laid out by a BoxLayout along the given axis.
 */
package com.cyvilix.launchconfiguration.gui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class SwingUtils {
    public static <T extends JComponent> T centred(T component) {
        component.setAlignmentX(Component.CENTER_ALIGNMENT);
        return component;
    }

    public static <T extends Component> T fontSize(T component, float size) {
        // size is a float because deriveFont(float) sets the point size; deriveFont(int) would set
        // the style instead.
        component.setFont(component.getFont().deriveFont(size));
        return component;
    }

    public static <T extends JComponent> T bordered(T component, int top, int left, int bottom, int right) {
        // The empty border adds padding in pixels, in the order top, left, bottom, right.
        component.setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
        return component;
    }

    public static JPanel panel(int axis) {
        final var panel = new JPanel();
        // BoxLayout must be given the very container it lays out, so the panel is created first.
        panel.setLayout(new BoxLayout(panel, axis));
        return panel;
    }
}
