/*
 * Builds the Swing form where the player picks one value per configured option, and hands the
 * picks back through a future. The constructor lays out one radio-button group per option and
 * pre-selects stored choices. It shares two pieces of state with the listeners: optionTracker,
 * mapping option id to chosen value id, and unselectedOptions, the ids still without a choice,
 * which gates the proceed button. open puts the panel in a modal option-pane dialog. The future
 * completes with a copy of optionTracker on proceed, or with null when the window is closed.
 */
package com.cyvilix.launchconfiguration.gui;

import com.cyvilix.launchconfiguration.data.LaunchConfigurationSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

public class ConfigurationPanel extends JPanel {
    /**
     * Choices to return, keyed by option id; seeded from the stored options so that untouched
     * options keep their earlier value.
     */
    private final Map<String, String> optionTracker;
    private final JButton proceedButton;
    private final JLabel cannotProceedLabel;
    /**
     * Option ids with no selected value; the proceed button stays disabled until this set is
     * empty.
     */
    private final Set<String> unselectedOptions;

    public ConfigurationPanel(LaunchConfigurationSettings settings, Map<String, String> currentOptions, boolean inGameEdit) {
        final Set<String> knownOptions = settings.options().stream().map(LaunchConfigurationSettings.Option::id).collect(Collectors.toSet());
        this.optionTracker = new HashMap<>(currentOptions);
        // Drops stored entries for options the settings no longer define; stored {a, old} with
        // options {a, b} keeps only a.
        this.optionTracker.keySet().removeIf(Predicate.not(knownOptions::contains));
        this.unselectedOptions = new HashSet<>(knownOptions);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Title label, centered
        final JLabel title = new JLabel("Launch Configuration");
        SwingUtils.centred(title);
        SwingUtils.fontSize(title, 20);
        add(title);

        add(SwingUtils.bordered(SwingUtils.centred(new JLabel(settings.description())), 8, 8, 8, 8));
        this.proceedButton = new JButton(inGameEdit ? "Save" : "Proceed to Minecraft");
        this.cannotProceedLabel = SwingUtils.centred(new JLabel("You must select a value for all options before proceeding to launch the game"));
        cannotProceedLabel.setForeground(Color.RED);
        for (var option : settings.options()) {
            final var optionPanel = new JPanel();
            optionPanel.setLayout(new BoxLayout(optionPanel, BoxLayout.Y_AXIS));


            final var titlePanel = new JPanel();
            titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
            titlePanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
            final var leftLine = new JSeparator(JSeparator.HORIZONTAL);
            final var rightLine = new JSeparator(JSeparator.HORIZONTAL);
            leftLine.setMaximumSize(new Dimension(150, 1));
            rightLine.setMaximumSize(new Dimension(150, 1));
            leftLine.setBackground(Color.BLACK);
            rightLine.setBackground(Color.BLACK);
            final var titleLabel = new JLabel(option.name());
            SwingUtils.fontSize(titleLabel, 16);
            SwingUtils.bordered(titleLabel, 0, 6, 0, 6);
            titlePanel.add(leftLine);
            titlePanel.add(titleLabel);
            titlePanel.add(rightLine);
            optionPanel.add(titlePanel);

            optionPanel.add(SwingUtils.centred(new JLabel(option.description())));

            final var choiceGroup = new ButtonGroup();
            final var choices = SwingUtils.panel(BoxLayout.X_AXIS);
            choices.setBorder(BorderFactory.createEmptyBorder(8, 5, 8, 5));

            for (int i = 0; i < option.values().size(); i++) {
                final var value = option.values().get(i);

                final var valuePanel = SwingUtils.panel(BoxLayout.Y_AXIS);

                final var radioButton = new JRadioButton(value.name());
                SwingUtils.fontSize(radioButton, 15);
                radioButton.setSize(15, 15);
                radioButton.setIconTextGap(10);
                radioButton.setMargin(new Insets(3, 8, 0, 3));
                // A button is pre-selected only when the stored value id matches one of this
                // option's values; an unknown value id leaves the option unselected.
                radioButton.setSelected(Objects.equals(currentOptions.get(option.id()), value.id()));
                // Needed because the change listener is attached after this call and never sees
                // the initial selection.
                if (radioButton.isSelected()) {
                    unselectedOptions.remove(option.id());
                }
                // Change events also fire on rollover and press, hence the isSelected check; the
                // button that the group deselects needs no handling, since the newly selected one
                // records the value.
                radioButton.addChangeListener(e -> {
                    if (radioButton.isSelected()) {
                        optionTracker.put(option.id(), value.id());

                        if (!unselectedOptions.isEmpty()) {
                            // remove returns false for an option already chosen, so enabling
                            // happens once, when the last missing option is filled; with {b} left,
                            // picking any value of b empties the set and unlocks proceeding.
                            if (unselectedOptions.remove(option.id()) && unselectedOptions.isEmpty()) {
                                proceedButton.setEnabled(true);
                                remove(cannotProceedLabel);
                                revalidate();
                                repaint();
                            }
                        }
                    }
                });
                choiceGroup.add(radioButton);

                // ${font} in a value description is replaced by the name of this panel's font.
                final var description = new JLabel(value.description().replace("${font}", getFont().getFontName()));
                description.setBorder(BorderFactory.createEmptyBorder(0, 33, 0, 8));
                valuePanel.add(radioButton);
                valuePanel.add(description);
                choices.add(valuePanel);

                // Separators with glue on both sides go only between values; the last value gets
                // right padding instead.
                if (i < option.values().size() - 1) {
                    final var sep = new JSeparator(JSeparator.VERTICAL);
                    sep.setBackground(Color.BLACK);
                    sep.setMaximumSize(new Dimension(4, Short.MAX_VALUE));

                    choices.add(Box.createHorizontalGlue());
                    choices.add(sep);
                    choices.add(Box.createHorizontalGlue());
                } else {
                    valuePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
                }
            }

            optionPanel.add(choices);

            add(optionPanel);
        }

        // Editing from in game labels the button Save and warns that changes need a restart;
        // otherwise a note says where the GUI can be reopened.
        if (inGameEdit) {
            final var reqRestartLabel = new JLabel("These changes will only take effect after you restart the game!");
            SwingUtils.centred(reqRestartLabel);
            reqRestartLabel.setForeground(Color.RED);
            reqRestartLabel.setFont(reqRestartLabel.getFont().deriveFont(Font.BOLD));
            add(reqRestartLabel);
        } else {
            final var oneTimeLabel = new JLabel("You may access this GUI again by using the Config button for Launch Configuration in the mod list");
            SwingUtils.centred(oneTimeLabel);
            oneTimeLabel.setFont(oneTimeLabel.getFont().deriveFont(Font.ITALIC).deriveFont(10f));
            add(oneTimeLabel);
        }

        // Added last so the warning sits at the bottom, and only when some option still lacks a
        // stored choice.
        if (!unselectedOptions.isEmpty()) {
            proceedButton.setEnabled(false);
            add(cannotProceedLabel);
        }
    }

    public void configure(JDialog dialog) {
        // Lets Enter press the proceed button.
        dialog.getRootPane().setDefaultButton(proceedButton);
        final var icon = ConfigurationPanel.class.getResource("/launchconfiguration.png");
        if (icon != null) {
            dialog.setIconImage(new ImageIcon(icon).getImage());
        }
    }

    public static CompletableFuture<Map<String, String>> open(LaunchConfigurationSettings settings, Map<String, String> existingOptions, boolean inGameEdit) {
        final var panel = new ConfigurationPanel(settings, existingOptions, inGameEdit);
        final CompletableFuture<Map<String, String>> cf = new CompletableFuture<>();
        // With the proceed button as the only option, the pane adds no OK button of its own.
        final JOptionPane optionPane = new JOptionPane(
                panel,
                JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION,
                null,
                new Object[]{panel.proceedButton}
        );
        final var dialog = optionPane.createDialog("Minecraft modpack launch configuration");
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // Null marks a cancel. Disposing after proceed also reaches this method, but by
                // then the future is already complete, so this call has no effect.
                cf.complete(null);
                dialog.dispose();
            }
        });
        panel.configure(dialog);
        panel.proceedButton.addActionListener(e -> {
            // Map.copyOf takes an immutable snapshot of the tracker.
            cf.complete(Map.copyOf(panel.optionTracker));
            dialog.dispose();
        });
        // Dialogs from createDialog are modal, so this blocks until disposal and the future is
        // already complete when returned.
        dialog.setVisible(true);
        return cf;
    }

}
