/*
 * Example that does MCC's part for the Timer0 module: it describes the PIC18 Timer0 registers and
 * the device, starts the module as MCC does and shows its screen in a window, with MCC's Generate
 * and Save, the system clock and the T0CKI pin of the pin manager.
 * Usage: Timer0Example [output folder, default "generated"] [configuration file, default "timer0.properties"]
 */
package example;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import timer_v1.Timerv1DefaultMode;

public class Timer0Example
{
    /** The PIC18 Timer0 registers: T0CON, TMR0H and TMR0L. */
    public static Module createTimer0()
    {
        Setting prescaler = new Setting("T0PS", "T0PS", 0, 3);
        for (int i = 0; i < 8; i++)
        {
            prescaler.option("1:" + (2 << i), i);
        }
        Register t0con = new Register("T0CON", 0xFF,
                new Setting("TMR0ON", "TMR0ON", 7, 1).option("off", 0).option("on", 1),
                new Setting("T08BIT", "T08BIT", 6, 1).option("16-bit", 0).option("8-bit", 1),
                new Setting("T0CS", "T0CS", 5, 1).option("FOSC/4", 0).option("T0CKl", 1),
                new Setting("T0SE", "T0SE", 4, 1).option("Increment_lo_hi", 0).option("Increment_hi_lo", 1),
                new Setting("PSA", "PSA", 3, 1).option("assigned", 0).option("not_assigned", 1),
                prescaler);
        Register tmr0h = new Register("TMR0H", 0, new Setting("TMR0H", "TMR0H", 0, 8));
        Register tmr0l = new Register("TMR0L", 0, new Setting("TMR0L", "TMR0L", 0, 8));
        return new Module("TMR0", new ModuleData(t0con, tmr0h, tmr0l));
    }

    /** A fresh manager for a PIC18 with the pin RA4/T0CKI and a system clock of 16 MHz; returns that pin. */
    public static Pin createDevice()
    {
        Pin t0cki = new Pin("RA4", "RA4/T0CKI");
        PCGManager.newManager().addPin(t0cki);
        PCGManager.getManager().setClockFrequency(16e6);
        return t0cki;
    }

    /**
     * Starts the Timer0 module as MCC does: registers it, reopens its saved configuration when
     * the file exists, then enables it.
     */
    public static Timerv1DefaultMode start(File configuration) throws IOException
    {
        Timerv1DefaultMode mode = new Timerv1DefaultMode(createTimer0());
        PCGManager.getManager().addModuleListener(mode);
        if (configuration != null && configuration.exists())
        {
            PCGManager.getManager().loadConfiguration(configuration);
        }
        mode.enableMode();
        mode.additionalActions();
        return mode;
    }

    public static void main(String[] args) throws IOException
    {
        File output = new File(args.length > 0 ? args[0] : "generated");
        File configuration = new File(args.length > 1 ? args[1] : "timer0.properties");
        Pin t0cki = createDevice();
        PCGManager manager = PCGManager.getManager();
        Timerv1DefaultMode mode = start(configuration);

        SwingUtilities.invokeLater(() ->
        {
            JFrame frame = new JFrame(mode.getModuleName() + " - " + mode.getConfigurationDescription());
            JPanel mcc = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JButton generate = new JButton("Generate");
            JButton save = new JButton("Save");
            JTextField clock = new JTextField(Long.toString((long) manager.getClockFrequency()), 10);
            JCheckBox pinBox = new JCheckBox("T0CKI on " + t0cki.getName(), t0cki.getModule() != null);
            JLabel status = new JLabel(" ");
            generate.addActionListener(e ->
            {
                List<File> written = manager.generate(output);
                status.setText(written.isEmpty() ? "Nothing to generate" : "Wrote " + written);
            });
            save.addActionListener(e ->
            {
                try
                {
                    manager.saveConfiguration(configuration);
                    status.setText("Saved " + configuration);
                }
                catch (IOException ex)
                {
                    status.setText("Not saved: " + ex.getMessage());
                }
            });
            clock.addActionListener(e -> manager.setClockFrequency(Double.parseDouble(clock.getText())));
            pinBox.addActionListener(e ->
            {
                if (pinBox.isSelected())
                {
                    manager.assignPin(t0cki, mode);
                }
                else
                {
                    manager.unassignPin(t0cki, mode);
                }
            });
            mcc.add(generate);
            mcc.add(save);
            mcc.add(new JLabel("System clock (Hz):"));
            mcc.add(clock);
            mcc.add(pinBox);
            JPanel south = new JPanel(new BorderLayout());
            south.add(mcc, BorderLayout.CENTER);
            south.add(status, BorderLayout.SOUTH);
            frame.add(mode.getViewer(), BorderLayout.CENTER);
            frame.add(south, BorderLayout.SOUTH);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
