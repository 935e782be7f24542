/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): the panel that MCC puts around a module's
 * screen: an initializer bar (names, Add, Remove, name and comment) over the module's own panel.
 */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class ModeContainer extends JPanel
{
    private final JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JComboBox<String> initializerNames = new JComboBox<>();
    private final JButton addInitializer = new JButton("Add");
    private final JButton removeInitializer = new JButton("Remove");
    private final JTextField initializerName = new JTextField(12);
    private final JTextField initializerComment = new JTextField(20);
    private final JPanel it = new JPanel();
    private final List<ViewerEventListener> listeners = new ArrayList<>();
    private List<Initializer> initializers = new ArrayList<>();
    private boolean refreshing;

    public ModeContainer()
    {
        bar.add(new JLabel("Initializer:"));
        bar.add(initializerNames);
        bar.add(addInitializer);
        bar.add(removeInitializer);
        bar.add(new JLabel("Name:"));
        bar.add(initializerName);
        bar.add(new JLabel("Comment:"));
        bar.add(initializerComment);
        initializerNames.addActionListener(e ->
        {
            if (!refreshing && initializerNames.getSelectedIndex() >= 0)
            {
                fireViewerEvent("action", "initializerChanged", initializerNames.getSelectedIndex());
            }
        });
        addInitializer.addActionListener(e -> fireViewerEvent("action", "addInitializer", null));
        removeInitializer.addActionListener(e -> fireViewerEvent("action", "removeInit", null));
        initializerName.addActionListener(e ->
        {
            fireViewerEvent("action", "initializerNameChanged", initializerName.getText());
            setSelectedInitializer(initializerNames.getSelectedIndex());
        });
        initializerComment.addActionListener(e -> fireViewerEvent("action", "initializerComment", initializerComment.getText()));
    }

    /** The panel for the module's own layout. */
    public JPanel getIt()
    {
        return it;
    }

    /** Lays the initializer bar over the module's panel. */
    public void relayout()
    {
        removeAll();
        setLayout(new BorderLayout());
        add(bar, BorderLayout.NORTH);
        add(it, BorderLayout.CENTER);
        revalidate();
    }

    /** The module's live list of initializers. */
    public void setInitializers(List<Initializer> initializers)
    {
        this.initializers = initializers;
    }

    /** Refreshes the names and selects the initializer, firing nothing. */
    public void setSelectedInitializer(int index)
    {
        refreshing = true;
        initializerNames.removeAllItems();
        for (Initializer initializer : initializers)
        {
            initializerNames.addItem(initializer.getName());
        }
        initializerNames.setSelectedIndex(index);
        initializerName.setText(initializers.get(index).getName());
        initializerComment.setText(initializers.get(index).getComment());
        refreshing = false;
    }

    public void fireViewerEvent(String type, Object property, Object value)
    {
        ViewerEvent event = new ViewerEvent(type, property, value);
        for (ViewerEventListener listener : new ArrayList<>(listeners))
        {
            listener.viewerChanged(event);
        }
    }

    public void addViewerListener(ViewerEventListener listener)
    {
        listeners.add(listener);
    }

    public void removeViewerListener(ViewerEventListener listener)
    {
        listeners.remove(listener);
    }

    protected void cleanUp()
    {
        listeners.clear();
    }
}
