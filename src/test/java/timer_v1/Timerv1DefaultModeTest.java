/*
 * Works each job of the Timer0 screen through Screen, clicking, typing and picking as a user does.
 * It checks the shown texts, the selected initializer's register options and additional settings,
 * the T0CKI pin and the alerts. Unless a test changes it, the clock is the external 100 kHz T0CKI
 * input in 8-bit mode without prescaler. One count is then 10 us, and the period is (256 - reload)
 * counts.
 */
package timer_v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.modules.models.TimerDefaultModel;

import javax.swing.JComponent;

import org.junit.Test;

/** The jobs of the Timer0 screen, worked as a user works them. */
public class Timerv1DefaultModeTest
{
    @Test
    public void opensWithDefaultInitializerOnT0ckiClock() throws Exception
    {
        Screen s = new Screen();
        assertEquals("InitializerDefault", s.selectedInitializer().getName());
        assertEquals("TMR0", s.t0cki.getModule().getName());
        assertEquals("T0CKl", s.option("T0CS"));
        assertEquals("0x00", s.text("reloadValue"));
        // 8-bit at reset, 100 kHz external clock: 256 counts of 10 us
        assertEquals("2.56 ms", s.text("periodValue"));
        assertEquals("10.0 us \u2264", s.text("minTimerPeriod"));
        assertEquals("\u2264 2.56 ms", s.text("maxTimerPeriod"));
    }

    @Test
    public void reloadValueInHexOrDecimalSetsRegistersAndPeriod() throws Exception
    {
        Screen s = new Screen();
        s.type("reloadValue", "0x10");
        assertEquals("16", s.option("TMR0L"));
        // 0x10 is 16, so the period is (256 - 16) × 10 us = 2.4 ms.
        assertEquals("2.4 ms", s.text("periodValue"));
        s.type("reloadValue", "200");
        // A decimal entry is shown back in hex: 200 is 0xC8, and (256 - 200) × 10 us = 560 us.
        assertEquals("0xC8", s.text("reloadValue"));
        assertEquals("200", s.option("TMR0L"));
        assertEquals("560.0 us", s.text("periodValue"));
    }

    @Test
    public void reloadValueIsClampedAndNoNumberKeepsTheLast() throws Exception
    {
        Screen s = new Screen();
        s.type("reloadValue", "300");
        // 300 does not fit in 8 bits and is clamped to 255, which leaves one count of 10 us.
        assertEquals("0xFF", s.text("reloadValue"));
        assertEquals("255", s.option("TMR0L"));
        assertEquals("10.0 us", s.text("periodValue"));
        // Text that is not a number leaves the value and the registers as they were.
        s.type("reloadValue", "abc");
        assertEquals("0xFF", s.text("reloadValue"));
        assertEquals("255", s.option("TMR0L"));
    }

    @Test
    public void typedPeriodComputesReloadValue() throws Exception
    {
        Screen s = new Screen();
        s.type("periodValue", "1 ms");
        // 1 ms is 100 counts of 10 us, so the reload is 256 - 100 = 156, which is 0x9C.
        assertEquals("0x9C", s.text("reloadValue"));
        assertEquals("156", s.option("TMR0L"));
        assertEquals("1.0 ms", s.text("periodValue"));
    }

    @Test
    public void typedPeriodIsKeptBetweenMinimumAndMaximum() throws Exception
    {
        Screen s = new Screen();
        s.type("periodValue", "1 us");
        // 1 us is below the one-count minimum of 10 us, so it is raised to that with reload 0xFF.
        // 3 s is lowered to the 8-bit maximum.
        assertEquals("0xFF", s.text("reloadValue"));
        assertEquals("10.0 us", s.text("periodValue"));
        s.type("periodValue", "3 s");
        assertEquals("2.56 ms", s.text("periodValue"));
    }

    @Test
    public void periodWithoutUnitKeepsTheLastPeriod() throws Exception
    {
        Screen s = new Screen();
        s.type("periodValue", "1 ms");
        // A number without a unit, or a unit without a number, is rejected, and the last period
        // and reload stay.
        s.type("periodValue", "5");
        assertEquals("1.0 ms", s.text("periodValue"));
        assertEquals("0x9C", s.text("reloadValue"));
        s.type("periodValue", "abc ms");
        assertEquals("1.0 ms", s.text("periodValue"));
        assertEquals("0x9C", s.text("reloadValue"));
    }

    @Test
    public void prescalerChangesThePeriods() throws Exception
    {
        Screen s = new Screen();
        s.click("enablePrescaler");
        assertEquals("assigned", s.option("PSA"));
        s.pick("prescalerBox", "1:8");
        assertEquals("1:8", s.option("T0PS"));
        // 1:8 makes a count 80 us, so 256 counts are 20.48 ms.
        assertEquals("20.48 ms", s.text("periodValue"));
        assertEquals("80.0 us \u2264", s.text("minTimerPeriod"));
    }

    @Test
    public void clockSourceTakesAndReleasesT0cki() throws Exception
    {
        Screen s = new Screen();
        s.click("addInitializer");
        // This sets Internal on the new initializer only. InitializerDefault still uses the
        // external clock, so the module keeps T0CKI.
        s.pick("clkSrc", "Internal (Fosc/4)");
        assertEquals("TMR0", s.t0cki.getModule().getName());
        s.pick("initializerNames", "InitializerDefault");
        s.pick("clkSrc", "Internal (Fosc/4)");
        // Once no initializer uses the external clock, the pin is released.
        assertNull(s.t0cki.getModule());
        // 256 counts of Fosc/4 at 16 MHz
        assertEquals("64.0 us", s.text("periodValue"));
        s.pick("clkSrc", "External (T0CKI pin)");
        assertEquals("TMR0", s.t0cki.getModule().getName());
        assertEquals("T0CKl", s.option("T0CS"));
    }

    @Test
    public void externalFrequencyAndEdgeAreKeptPerInitializer() throws Exception
    {
        Screen s = new Screen();
        s.type("extFreq", "1 MHz");
        // Text that is not a frequency is rejected, and the field shows the last good one.
        s.type("extFreq", "fast");
        assertEquals("1 MHz", s.text("extFreq"));
        // Resubmits the shown text, then checks that it is the stored extfreq setting.
        s.type("extFreq", s.text("extFreq"));
        assertEquals("1 MHz", s.selectedInitializer().getAdditionalSettingOption("extfreq"));
        s.click("clockRisingEdge");
        // At 1 MHz a count is 1 us, so 256 counts are 256 us.
        assertEquals("256.0 us", s.text("periodValue"));
        s.click("addInitializer");
        // A new initializer starts at 100 kHz on the falling edge, while the first keeps its own
        // frequency and edge.
        assertEquals("100 kHz", s.text("extFreq"));
        assertTrue(s.selected("clockFallingEdge"));
        s.pick("initializerNames", "InitializerDefault");
        assertEquals("1 MHz", s.text("extFreq"));
        assertTrue(s.selected("clockRisingEdge"));
        assertEquals("Increment_lo_hi", s.option("T0SE"));
        assertEquals("256.0 us", s.text("periodValue"));
    }

    @Test
    public void externalClockRaisesAlertWhenT0ckiIsHeldByAnotherModule() throws Exception
    {
        Screen s = new Screen();
        s.pick("clkSrc", "Internal (Fosc/4)");
        // Picking Internal freed T0CKI, so CCP1's request gets the pin. Switching back to External
        // then cannot take it and raises the alert.
        PCGManager.getManager().requestPin("T0CKI", new Module("CCP1", null));
        s.pick("clkSrc", "External (T0CKI pin)");
        assertEquals("CCP1", s.t0cki.getModule().getName());
        assertTrue(s.mode.getAlerts().containsValue("The T0CKI pin is not available"));
    }

    @Test
    public void timerModeSixteenBitTakesLargeReloadValues() throws Exception
    {
        Screen s = new Screen();
        s.click("mode16bit");
        assertEquals("16-bit", s.option("T08BIT"));
        assertEquals("\u2264 0xFFFF", s.text("maxReloadValue"));
        s.type("reloadValue", "0x1234");
        // 0x1234 splits into the high byte 0x12 (18) and the low byte 0x34 (52). The maximum
        // period is 65536 × 10 us = 655.36 ms.
        assertEquals("18", s.option("TMR0H"));
        assertEquals("52", s.option("TMR0L"));
        assertEquals("\u2264 655.36 ms", s.text("maxTimerPeriod"));
    }

    @Test
    public void eightBitModeWithLargeReloadWarnsAndStaysSixteenBit() throws Exception
    {
        Screen s = new Screen();
        s.click("mode16bit");
        s.type("reloadValue", "0x1234");
        // 0x1234 does not fit in 8 bits, so 8-bit mode is refused with a warning. After 0x12 it is
        // accepted and the warning is hidden.
        s.click("mode8bit");
        assertTrue(((JComponent) s.get("warningBitMode")).isVisible());
        assertTrue(s.selected("mode16bit"));
        assertEquals("16-bit", s.option("T08BIT"));
        s.type("reloadValue", "0x12");
        s.click("mode8bit");
        assertEquals("8-bit", s.option("T08BIT"));
        assertFalse(((JComponent) s.get("warningBitMode")).isVisible());
    }

    @Test
    public void enableTimerIsKeptPerInitializer() throws Exception
    {
        Screen s = new Screen();
        // The timer starts enabled, so one click turns it off for this initializer only, and a new
        // initializer starts enabled.
        s.click("startTimer");
        assertEquals("disabled", s.selectedInitializer().getAdditionalSettingOption("timerstart"));
        s.click("addInitializer");
        assertTrue(s.selected("startTimer"));
        s.pick("initializerNames", "InitializerDefault");
        assertFalse(s.selected("startTimer"));
    }

    @Test
    public void interruptAndCallbackRate() throws Exception
    {
        Screen s = new Screen();
        s.click("interruptEnable");
        assertTrue(s.mode.getDataModel().usesInterrupt("TMRI"));
        s.type("tickerFactor", "10");
        // Ten interrupts of 2.56 ms each give a callback every 25.6 ms.
        assertEquals("x Timer Period = 25.6 ms", s.text("callbackPeriod"));
        // A factor that is not a number is rejected, and the field keeps 10.
        s.type("tickerFactor", "abc");
        assertEquals("10", s.text("tickerFactor"));
        s.type("tickerFactor", s.text("tickerFactor"));
        assertEquals("10", ((TimerDefaultModel) s.mode.getDataModel()).getTickerFactor());
        assertEquals("x Timer Period = 25.6 ms", s.text("callbackPeriod"));
        s.click("interruptEnable");
        assertFalse(s.mode.getDataModel().usesInterrupt("TMRI"));
        // With the interrupt off, the ticker factor field is disabled.
        assertFalse(((JComponent) s.get("tickerFactor")).isEnabled());
    }

    @Test
    public void initializersAreAddedRenamedSelectedAndRemoved() throws Exception
    {
        Screen s = new Screen();
        s.click("addInitializer");
        assertEquals("InitializerNew", s.selectedInitializer().getName());
        // The name field fires the rename and then rebuilds the name list, so the list offers Fast
        // for the pick below.
        s.type("initializerName", "Fast");
        s.type("initializerComment", "runs fast");
        s.type("reloadValue", "0x10");
        assertEquals("Fast", s.mode.getDataModel().getInitializers().get(1).getName());
        assertEquals("runs fast", s.mode.getDataModel().getInitializers().get(1).getComment());
        s.pick("initializerNames", "InitializerDefault");
        assertEquals("0x00", s.text("reloadValue"));
        s.pick("initializerNames", "Fast");
        assertEquals("0x10", s.text("reloadValue"));
        s.click("removeInitializer");
        // After two removals one initializer is still expected, so the last one stays.
        s.click("removeInitializer");
        assertEquals(1, s.mode.getDataModel().getInitializers().size());
        assertEquals("InitializerDefault", s.text("initializerName"));
    }

    @Test
    public void cleanUpReleasesT0ckiAndInterrupts() throws Exception
    {
        Screen s = new Screen();
        s.click("interruptEnable");
        // cleanUp is expected to free T0CKI and drop the module's interrupt use.
        s.mode.cleanUp();
        assertNull(s.t0cki.getModule());
        assertFalse(s.mode.getDataModel().getUseInterrupt());
    }

    @Test
    public void callsForOtherModules() throws Exception
    {
        Timerv1DefaultMode mode = new Screen().mode;
        // 16e6 Hz is expected as 16.0 MHz, 1500 Hz as 1.5 kHz and 50 Hz as 50.0 Hz.
        assertEquals("16.0 MHz", mode.getStringFrequencyFromDouble(16e6));
        assertEquals("1.5 kHz", mode.getStringFrequencyFromDouble(1500));
        assertEquals("50.0 Hz", mode.getStringFrequencyFromDouble(50));
        assertEquals("prescaler", mode.getTimerFrequencyForSPI());
    }
}
