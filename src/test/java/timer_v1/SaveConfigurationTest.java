/*
 * Saves a two-initializer Timer0 setup to the manager's properties file and reopens it in a new
 * screen. The first test checks the per-initializer fields and the module-wide settings. The
 * second reopens a saved external-clock setup while another module holds T0CKI. saveConfiguration
 * writes only modes registered as module listeners, and loadConfiguration skips a module with no
 * initializer count in the file.
 */
package timer_v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;

import example.Timer0Example;

import java.io.File;

import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveConfigurationTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedInitializersReopenAsTheyWere() throws Exception
    {
        File file = new File(folder.getRoot(), "timer0.properties");
        Screen s = new Screen();
        s.type("initializerName", "Slow");
        s.type("initializerComment", "counts T0CKI");
        s.click("enablePrescaler");
        s.pick("prescalerBox", "1:64");
        s.type("reloadValue", "0x80");
        s.click("startTimer");
        s.click("addInitializer");
        s.type("initializerName", "Fast");
        s.type("initializerComment", "counts Fosc/4");
        s.pick("clkSrc", "Internal (Fosc/4)");
        s.type("reloadValue", "0x20");
        // Interrupt and ticker factor are set while Fast is selected but read back while Slow is
        // selected, so they are expected to be module-wide settings.
        s.click("interruptEnable");
        s.type("tickerFactor", "5");
        PCGManager.getManager().saveConfiguration(file);

        Screen r = new Screen(file);
        // loadConfiguration does not read back the pin entries that saveConfiguration writes, so
        // this checks what the module itself takes on reload.
        assertEquals("TMR0", r.t0cki.getModule().getName());
        assertTrue(r.selected("interruptEnable"));
        assertEquals("5", r.text("tickerFactor"));
        assertEquals("Slow", r.text("initializerName"));
        assertEquals("counts T0CKI", r.text("initializerComment"));
        assertTrue(r.selected("enablePrescaler"));
        assertEquals("1:64", ((JComboBox<?>) r.get("prescalerBox")).getSelectedItem());
        assertEquals("External (T0CKI pin)", ((JComboBox<?>) r.get("clkSrc")).getSelectedItem());
        assertEquals("0x80", r.text("reloadValue"));
        // One click switched Slow's timer start off, while Fast kept the on state that a new
        // initializer starts with.
        assertFalse(r.selected("startTimer"));
        r.pick("initializerNames", "Fast");
        assertEquals("counts Fosc/4", r.text("initializerComment"));
        assertFalse(r.selected("enablePrescaler"));
        assertEquals("Internal (Fosc/4)", ((JComboBox<?>) r.get("clkSrc")).getSelectedItem());
        assertEquals("0x20", r.text("reloadValue"));
        assertTrue(r.selected("startTimer"));
    }

    @Test
    public void reopenedExternalClockRaisesAlertWhenT0ckiIsHeld() throws Exception
    {
        File file = new File(folder.getRoot(), "timer0.properties");
        new Screen();
        PCGManager.getManager().saveConfiguration(file);

        Timer0Example.createDevice();
        // requestPin finds the newly created T0CKI free and gives it to this CCP1 module. findPin
        // compares modules by identity, so TMR0's module can no longer get the pin.
        PCGManager.getManager().requestPin("T0CKI", new Module("CCP1", null));
        Timerv1DefaultMode mode = Timer0Example.start(file);
        assertTrue(mode.getAlerts().containsValue("The T0CKI pin is not available"));
    }
}
