/*
 * Checks the module's side of its exchanges with the manager. These are a system clock change
 * reaching the screen, the pin manager unassigning and assigning T0CKI, and the module events that
 * a listener hears when the prescaler or period changes.
 */
package timer_v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.Test;

/** What MCC tells the module, and what the module tells the other modules. */
public class MccEventsTest
{
    @Test
    public void systemClockChangeShowsNewPeriods() throws Exception
    {
        Screen s = new Screen();
        s.pick("clkSrc", "Internal (Fosc/4)");
        s.click("interruptEnable");
        s.type("tickerFactor", "2");
        // setClockFrequency sends clockChanged to each PCG listener. At 8 MHz, Fosc/4 is 2 MHz, so
        // one count is 500 ns, 256 counts are 128 us, and a ticker factor of 2 gives 256 us.
        PCGManager.getManager().setClockFrequency(8e6);
        assertEquals("128.0 us", s.text("periodValue"));
        assertEquals("500.0 ns \u2264", s.text("minTimerPeriod"));
        assertEquals("x Timer Period = 256.0 us", s.text("callbackPeriod"));
    }

    @Test
    public void t0ckiUnassignedAndAssignedInThePinManager() throws Exception
    {
        Screen s = new Screen();
        PCGManager.getManager().unassignPin(s.t0cki, s.mode);
        assertNull(s.t0cki.getModule());
        assertTrue(s.mode.getAlerts().containsValue("The T0CKI pin is not assigned to the Timer0 module"));
        s.pick("clkSrc", "Internal (Fosc/4)");
        // With Internal picked, giving T0CKI to the module is expected to clear the alert and
        // switch the clock source back to the external pin.
        PCGManager.getManager().assignPin(s.t0cki, s.mode);
        assertTrue(s.mode.getAlerts().isEmpty());
        assertEquals("External (T0CKI pin)", ((JComboBox<?>) s.get("clkSrc")).getSelectedItem());
        assertEquals("T0CKl", s.option("T0CS"));
    }

    @Test
    public void prescalerAndPeriodChangesReachListeningModules() throws Exception
    {
        Screen s = new Screen();
        List<ModuleEvent> heard = new ArrayList<>();
        // The listener is a plain lambda, not a ModuleMode, so fireModuleEvent never skips it as
        // the source.
        PCGManager.getManager().addModuleListener(heard::add);
        s.click("enablePrescaler");
        s.pick("prescalerBox", "1:8");
        ModuleEvent prescaler = heard.get(heard.size() - 1);
        assertEquals("TMR0", prescaler.getModuleName());
        assertEquals("prescalerchanged", prescaler.getProperty());
        assertEquals("8", prescaler.getValue());
        assertNull(prescaler.getOldValue());
        heard.clear();
        // With prescaler 1:8 on the 100 kHz clock a count is 80 us, and 10.24 ms is 128 counts.
        // The reload is therefore 256 - 128 = 128, sent as a single event.
        s.type("periodValue", "10.24 ms");
        assertEquals(1, heard.size());
        assertEquals("timer0_reload", heard.get(0).getProperty());
        assertEquals("128", heard.get(0).getValue());
    }
}
