/*
 * Drives the Timer0 screen through two initializers and runs the manager's code generation into a
 * temporary folder. It then checks the text of the generated C source and header. Last, it checks
 * that a later screen change puts the mode back on the generate list. The source is cut between
 * function signatures, so the templates must write InitializerDefault, InitializerNew and TMR0_ISR
 * in that order.
 */
package timer_v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.microchip.mplab.modules.pcg.core.PCGManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodeGenerationTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void generatesTheScreensSettingsIntoCAndHeader() throws Exception
    {
        Screen s = new Screen();
        s.click("mode16bit");
        s.type("reloadValue", "0x1234");
        s.click("enablePrescaler");
        s.pick("prescalerBox", "1:8");
        s.click("startTimer");
        s.click("interruptEnable");
        s.type("tickerFactor", "10");
        s.click("addInitializer");
        // The Add click selected the new initializer, so this reload goes only into
        // InitializerNew, while 0x1234 stays with the first initializer.
        s.type("reloadValue", "0x10");

        List<File> written = PCGManager.getManager().generate(folder.getRoot());
        // generate writes a .c and a .h for each listed mode and skips a mode whose template or
        // file write fails, so two files means exactly one mode was generated.
        assertEquals(2, written.size());
        String c = new String(Files.readAllBytes(new File(folder.getRoot(), "tmr0.c").toPath()));
        String h = new String(Files.readAllBytes(new File(folder.getRoot(), "tmr0.h").toPath()));
        // If a signature is missing or out of order, indexOf gives -1 or the bounds cross, and
        // substring throws.
        String first = c.substring(c.indexOf("void TMR0_InitializerDefault(void)"), c.indexOf("void TMR0_InitializerNew(void)"));
        String second = c.substring(c.indexOf("void TMR0_InitializerNew(void)"), c.indexOf("void TMR0_ISR(void)"));
        // 16-bit, T0CKI, falling edge, prescaler assigned at 1:8
        assertTrue(first, first.contains("T0CON = 0xB2 & 0x7F;"));
        // 0x1234 is expected as the high byte 0x12 followed on the next line by the low byte 0x34.
        assertTrue(first.contains("TMR0H = 0x12;\n    TMR0L = 0x34;"));
        assertTrue(first.contains("INTCONbits.TMR0IE = 1;"));
        // One click on startTimer switched the default initializer's timer start off, while a new
        // initializer starts with it on, as the second slice shows.
        assertFalse(first.contains("TMR0ON = 1"));
        assertTrue(second.contains("TMR0L = 0x10;"));
        assertTrue(second.contains("T0CONbits.TMR0ON = 1;"));
        // The ticker factor of 10 typed above becomes the callback count limit in the source.
        assertTrue(c.contains("if (++callBackCount >= 10)"));
        assertTrue(h.contains("void TMR0_InitializerDefault(void);\n"));
        assertTrue(h.contains("void TMR0_InitializerNew(void);\n"));
        assertTrue(h.contains("void TMR0_CallBack(void);\n"));

        // The mode is expected off the generate list once generation is done, and a screen change
        // adds it again.
        assertFalse(PCGManager.getManager().getGenerateList().contains(s.mode));
        s.click("startTimer");
        assertTrue(PCGManager.getManager().getGenerateList().contains(s.mode));
    }
}
