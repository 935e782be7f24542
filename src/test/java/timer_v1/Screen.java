package timer_v1;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Pin;

import example.Timer0Example;

import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Starts the Timer0 module as the example does and works its screen as a user does. */
class Screen
{
    /**
     * Field initializers run before the constructor body, so the device and its T0CKI pin exist
     * before the module starts.
     */
    final Pin t0cki = Timer0Example.createDevice();
    final Timerv1DefaultMode mode;
    final Timerv1DefaultViewer viewer;

    Screen() throws Exception
    {
        this(null);
    }

    Screen(java.io.File configuration) throws Exception
    {
        mode = Timer0Example.start(configuration);
        viewer = (Timerv1DefaultViewer) mode.getViewer();
    }

    /** A component of the screen, by its field name in the viewer or in MCC's container around it. */
    @SuppressWarnings("unchecked")
    <T> T get(String name) throws Exception
    {
        // getDeclaredField sees only the fields a class declares itself, so the walk goes up
        // through the superclasses to MCC's container. A name found nowhere throws.
        for (Class<?> c = viewer.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field field = c.getDeclaredField(name);
                // The fields are private, so reflection has to open them.
                field.setAccessible(true);
                return (T) field.get(viewer);
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Types the text into the field and presses Enter. */
    void type(String field, String text) throws Exception
    {
        JTextField textField = get(field);
        textField.setText(text);
        // postActionEvent fires the field's action listeners as Enter does, whereas setText alone
        // fires none.
        textField.postActionEvent();
    }

    void click(String button) throws Exception
    {
        ((AbstractButton) get(button)).doClick();
    }

    void pick(String combo, Object item) throws Exception
    {
        ((JComboBox<?>) get(combo)).setSelectedItem(item);
    }

    String text(String component) throws Exception
    {
        Object c = get(component);
        // Any component other than a JLabel is taken to be a JTextField.
        return c instanceof JLabel ? ((JLabel) c).getText() : ((JTextField) c).getText();
    }

    boolean selected(String button) throws Exception
    {
        return ((AbstractButton) get(button)).isSelected();
    }

    Initializer selectedInitializer()
    {
        return mode.getDataModel().getSelectedInitializer();
    }

    String option(String alias)
    {
        return selectedInitializer().getOptionByAlias(alias);
    }
}
