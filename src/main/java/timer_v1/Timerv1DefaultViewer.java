/*
 * Swing panel that edits one timer configuration and reports each user change to a controller
 * through fireViewerEvent, either as a "setting" or as an "action" paired with a key and a value.
 * The constructor builds the controls in initComponents, then adds input verifiers to the reload,
 * period, external frequency and ticker text fields; pressing Enter in those fields runs the same
 * verifier that runs on focus loss. The controller pushes state back through
 * displayCurrentInitializerSettings and the individual setters. The lastReloadValue, lastPeriod,
 * lastTicker and lastExtFreq fields hold the last accepted text, so the verifiers can compare
 * against it and restore it when input does not parse.
 */
package timer_v1;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;
import com.microchip.mplab.modules.pcg.core.ui.WideComboBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

//This class is the gui for the "viewer" interface.  It is responsible for 
//displaying data and interfacing with the controller
@SuppressWarnings("serial")

public class Timerv1DefaultViewer extends ModeContainer {
    public static final int TIMER_ERROR = -1;

    /**
     * Starts as "0x00" so the reload verifier and getReloadValue have a fallback before the first
     * setReloadValue call; only setReloadValue updates it.
     */
    private String lastReloadValue = "0x00";
    /**
     * Baseline for the period verifier: set only by setTimerPeriod, compared with new input to
     * skip unchanged text, and restored on bad input. It is null until setTimerPeriod runs.
     */
    private String lastPeriod;
    /**
     * Written by setTickerFactor and by accepted ticker input; restored by the ticker verifier
     * when the text is not a decimal integer.
     */
    private String lastTicker;
    /**
     * Updated by displayCurrentInitializerSettings and by accepted frequency input, but not by
     * setExternalFreq or by the clock source handler's reset to "0.0 Hz".
     */
    private String lastExtFreq;


    public final static String INTERRUPT_CHANGED = "interrupt";
    /**
     * Reload bounds: the verifier and getReloadValue pick the 16-bit or 8-bit maximum from whether
     * mode16bit is selected at that moment.
     */
    public final static int MIN_RELOAD_VALUE = 0;
    public final static int MAX_RELOAD_VALUE_8BIT = 255;
    public final static int MAX_RELOAD_VALUE_16BIT = 65535;

    /**
     * initComponents must run first because it creates every component field that the rest of the
     * constructor dereferences. The prescaler Setting becomes the model of prescalerBox, and
     * interruptState presets the interrupt checkbox.
     */
    public Timerv1DefaultViewer(List<Initializer> initializers, Setting prescaler, Setting clock, boolean interruptState) {
        initComponents();
        super.relayout();
        super.setInitializers(initializers);

        // Reads the panel colour from the Swing defaults table under the key "PCG.backgroundColor"
        // and applies it to both this container and the inner settings panel.
        Color color = (Color) UIManager.getDefaults().get("PCG.backgroundColor");

        this.setBackground(color);
        settings.setBackground(color);

        // Reload verifier: removes every minus sign, so "-10" is read as 10. Text containing "0x"
        // is parsed as hex after the prefix is removed; anything else is parsed as decimal.
        // Out-of-range values are clamped and the field is rewritten in decimal. Example in 8-bit
        // mode: "0x1FF" parses to 511, is clamped to 255, the field shows "255", and the event
        // value is "0xFF".
        reloadValue.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField) jc;
                String newValue = tf.getText().replaceAll("-", "");
                int radix = 10;
                if (newValue.contains("0x")) {
                    newValue = newValue.replace("0x", "");
                    radix = 16;
                }
                // Default to the existing/last known value, in case this new value can't be parsed
                String retVal = lastReloadValue;

                // Seeded with the minimum; it only matters if parsing succeeds, since the catch
                // branch never reads it.
                int reload = Timerv1DefaultViewer.MIN_RELOAD_VALUE;
                int maxReload =  mode16bit.isSelected() ? MAX_RELOAD_VALUE_16BIT : MAX_RELOAD_VALUE_8BIT;
                // A pending bit-mode warning is hidden whenever new reload input is checked.
                if (warningBitMode.isVisible()) {
                    warningBitMode.setVisible(false);
                }
                try {
                    reload = Integer.parseInt(newValue, radix);
                    if (reload < MIN_RELOAD_VALUE) {
                        reload = MIN_RELOAD_VALUE;
                        reloadValue.setText(Integer.toString(reload));
                    } else if (reload > maxReload) {
                        reload = maxReload;
                        reloadValue.setText(Integer.toString(reload));
                    }
                    // "%02X" pads to at least two upper-case hex digits but does not cut longer
                    // values: 10 becomes "0x0A" and 300 becomes "0x12C".
                    retVal = "0x" + String.format("%02X", reload );
                } catch (NumberFormatException e) {
                    // Not a number was entered, reset reload to last known value
                    setReloadValue(lastReloadValue);
                }
                // Fire event to controller if the value changed
                if (!retVal.equals(lastReloadValue)) {
                    fireViewerEvent("action", "reloadChanged", retVal);
                }
                // Always returns true, so focus can leave the field even after a rejected entry;
                // rejection is shown by restoring the old text instead.
                return true;
            }
        });

        // External frequency verifier: the text must contain "hz" in any case. Its digits and dots
        // are pulled out only to check that they form a number. For example, "4 MHz" is checked as
        // "4" but sent unchanged as "4 MHz". "abc Hz" leaves an empty number string, which
        // Double.parseDouble rejects, so the field reverts to lastExtFreq.
        extFreq.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField) jc;
                String stringVal = tf.getText();
                if (stringVal.toLowerCase().contains("hz")) {
                    String num = stringVal.replaceAll("[^\\d.]", "");
                    try {
                        Double.parseDouble(num);
                        lastExtFreq = stringVal;
                        fireViewerEvent("action", "extfreqchanged", stringVal);
                    }
                    catch (NumberFormatException nfe) {
                        extFreq.setText(lastExtFreq);
                    }
                }
                else {
                    extFreq.setText(lastExtFreq);
                }
                return true;
            }
        });

        // Period verifier: normalises the number and unit of a changed entry and sends it as a
        // "periodChanged" action. Unchanged text, a missing unit, or a number that does not parse
        // all restore lastPeriod without an event.
        periodValue.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent jc) {
                String desiredPeriod = periodValue.getText();
                
                if (warningBitMode.isVisible()) {
                    warningBitMode.setVisible(false);
                }

                if (!desiredPeriod.equals(lastPeriod)) {
                    try {
                        //check for ns
                        if (desiredPeriod.contains("ns")) {
                            double value = Double.parseDouble(desiredPeriod.replaceAll("ns", "").replaceAll(" ", ""));
                            // Double.toString canonicalises the number, so "10ms" and "10 ms" both
                            // become "10.0 ms" before they are sent.
                            desiredPeriod = Double.toString(value) + " ns";

                        } //check for us
                        else if (desiredPeriod.contains("us")) {
                            double value = Double.parseDouble(desiredPeriod.replaceAll("us", "").replaceAll(" ", ""));
                            desiredPeriod = Double.toString(value) + " us";

                        } //check for ms
                        else if (desiredPeriod.contains("ms")) {
                            double value = Double.parseDouble(desiredPeriod.replaceAll("ms", "").replaceAll(" ", ""));
                            desiredPeriod = Double.toString(value) + " ms";

                        } //check for s
                        else if (desiredPeriod.contains("s")) {
                            double value = Double.parseDouble(desiredPeriod.replaceAll("s", "").replaceAll(" ", ""));
                            desiredPeriod = Double.toString(value) + " s";

                        } else {
                            setPeriodValue(lastPeriod);
                            return true;
                        }
                    } catch (NumberFormatException e) {
                        setPeriodValue(lastPeriod);
                        return true;
                    }
                    // lastPeriod is not updated here; it changes only when the controller answers
                    // through setTimerPeriod, so re-entering the same rejected text still counts
                    // as a change.
                    fireViewerEvent("action", "periodChanged", desiredPeriod);
                } else {
                    setPeriodValue(lastPeriod);
                }
                return true;
            }
        });

        // Ticker verifier: accepts decimal integers only and clamps them to 0..65535, so "70000"
        // becomes 65535 and the field is rewritten. Unlike the other fields, it sends an Integer
        // as a "setting" and fires even when the value has not changed.
        tickerFactor.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField) jc;
                String stringVal = tf.getText();
                try {
                    int ticker = Integer.parseInt(stringVal);
                    if (ticker < 0) {
                        ticker = 0;
                        stringVal = "0";
                        setTickerFactor(stringVal);
                    } else if (ticker > 0xFFFF) {
                        ticker = 0xFFFF;
                        stringVal = Integer.toString(ticker);
                        setTickerFactor(stringVal);
                    }
                    lastTicker = stringVal;
                    fireViewerEvent("setting", "tickerChanged", ticker);
                } catch (NumberFormatException e) {
                    // If lastTicker is null, this restore also disables the ticker field and its
                    // label, because setTickerFactor treats null as "not shown".
                    setTickerFactor(lastTicker);
                }
                return true;
            }
        });
        
        prescalerBox.setModel(new SettingComboBoxModel(prescaler));
        // setSelected does not fire action events, so presetting the checkbox sends no "interrupt"
        // setting back to the controller.
        interruptEnable.setSelected(interruptState);
    }

    /**
     * Copies one initializer's state from strings into the controls. prescalerEnable, clockSource,
     * clockExternalEdge, reloadVal, start and mode are dereferenced, so they must not be null, and
     * reloadVal must be hex with "0x" or decimal. clkSrc has a DefaultComboBoxModel, so selecting
     * a different clock source here runs clkSrcItemStateChanged and sends a T0CS setting back to
     * the controller. Radio buttons and checkboxes are set without firing action events.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer, String prescalerEnable, String prescalerValue, String clockSource, String clockExternalEdge, String reloadVal, String periodVal, String minPeriod, String maxPeriod, String extFrequency, String start, String mode) {

        super.setSelectedInitializer(selectedInitializer);
        // Sets the period text only; the later setTimerPeriod call also records lastPeriod as the
        // verifier's baseline.
        setPeriodValue(periodVal);
        setReloadValue(reloadVal);
        if (prescalerEnable.equals("assigned")) {
            enablePrescaler.setSelected(true);
            setUsePrescaler(true);
        } else {
            enablePrescaler.setSelected(false);
            setUsePrescaler(false);
        }


        // "FOSC/4" selects the internal source and disables the external-clock edge and frequency
        // controls; any other value selects the T0CKI pin entry and enables them.
        if (clockSource.equals("FOSC/4")) {
            clkSrc.setSelectedItem("Internal (Fosc/4)");
            externalEdgeLabel.setEnabled(false);
            clockFallingEdge.setEnabled(false);
            clockRisingEdge.setEnabled(false);
            extFreqLabel.setEnabled(false);
            extFreq.setEnabled(false);

        } else if (clockSource.equals("FOSC/4")) {
            clkSrc.setSelectedItem("Internal (CPS Oscillator)");
            externalEdgeLabel.setEnabled(false);
            clockFallingEdge.setEnabled(false);
            clockRisingEdge.setEnabled(false);
            extFreqLabel.setEnabled(false);
            extFreq.setEnabled(false);

        } else {
            clkSrc.setSelectedItem("External (T0CKI pin)");
            externalEdgeLabel.setEnabled(true);
            clockFallingEdge.setEnabled(true);
            clockRisingEdge.setEnabled(true);
            extFreqLabel.setEnabled(true);
            extFreq.setEnabled(true);
        }

        //External Clock Edge select and button setup.
        if (clockExternalEdge.equals("Increment_lo_hi")) { //Rising Edge Used
            clockRisingEdge.setSelected(true);
        } else { //must be falling edge used
            clockFallingEdge.setSelected(true);
        }

        // Runs after the enable checkbox is set, so the combo's enabled state already matches
        // prescalerEnable when the selection changes.
        prescalerBox.setSelectedItem(prescalerValue);

        setReloadValue(reloadVal);

        setTimerPeriod(periodVal);
        setMinTimerPeriod(minPeriod);
        setMaxTimerPeriod(maxPeriod);


        // Runs after the clock source selection, so it overwrites the "0.0 Hz" reset that
        // clkSrcItemStateChanged applies when switching to the external pin.
        lastExtFreq = extFrequency;
        extFreq.setText(lastExtFreq);
        if (start.equals("enabled")) {
            startTimer.setSelected(true);
        } else {
            startTimer.setSelected(false);
        }

        // Exactly "16-bit" selects 16-bit mode; anything else selects 8-bit. The range labels and
        // tooltip follow, so the reload verifier and the hints agree.
        if (mode.equals("16-bit")) {
            mode16bit.setSelected(true);
            setMinMaxReloadValues(true);
        }
        else {
            mode8bit.setSelected(true);
            setMinMaxReloadValues(false);
        }
        warningBitMode.setVisible(false);

    }

    public void setMaxTimerPeriod(String toDisplay) {
        maxTimerPeriod.setText("\u2264 " + toDisplay);
    }

    public void setMinTimerPeriod(String toDisplay) {
        minTimerPeriod.setText(toDisplay + " \u2264");
    }


    /**
     * Unlike setPeriodValue, this also sets lastPeriod, so the verifier treats the text as already
     * accepted and ignores an identical re-entry.
     */
    public void setTimerPeriod(String toDisplay) {
        periodValue.setText(toDisplay);
        lastPeriod = toDisplay;
    }

    /**
     * Null clears the label; otherwise the label follows the ticker field, e.g. "10.0 ms" shows as
     * "x Timer Period = 10.0 ms".
     */
    public void setTickerPeriod(String toDisplay) {
        callbackPeriod.setText(toDisplay == null ? null : "x Timer Period = " + toDisplay);
    }

    /**
     * Null disables and clears the ticker field and its label; any non-null text enables them. The
     * text also becomes the verifier's fallback.
     */
    public void setTickerFactor(String toDisplay) {
        boolean display = toDisplay != null;
        tickerFactorLabel.setEnabled(display);
        tickerFactor.setEnabled(display);
        lastTicker = toDisplay;
        tickerFactor.setText(lastTicker);
    }

    /**
     * Decimal text is converted to hex with at least two digits, so "10" becomes "0x0A" and "300"
     * becomes "0x12C". Text already containing "0x" is stored as is. Other text throws
     * NumberFormatException, which is not caught here. Locale.ENGLISH fixes the formatting locale.
     * The normalised text is returned.
     */
    public String setReloadValue(String toDisplay) {
        if (!toDisplay.contains("0x")) {
            int val = Integer.parseInt(toDisplay);
            toDisplay = String.format(Locale.ENGLISH, "0x%02X", val);
        }
        lastReloadValue = toDisplay;
        reloadValue.setText(lastReloadValue);

        return toDisplay;
    }

    /**
     * Changes only the displayed text; lastPeriod keeps its value.
     */
    public void setPeriodValue(String toDisplay) {
        periodValue.setText(toDisplay);
    }

    /**
     * lastExtFreq is not changed, so a later rejected entry reverts to the value before this call.
     */
    public void setExternalFreq(String freq) {
        extFreq.setText(freq);
    }

    /**
     * Only the combo's enabled state changes; the enable checkbox keeps its own state.
     */
    public void setUsePrescaler(boolean use) {
        prescalerBox.setEnabled(use);
    }
    /**
     * Parses and clamps the reload text like the verifier, but never rewrites a clamped field and
     * never fires an event. On a parse failure it restores the field and returns lastReloadValue;
     * otherwise it returns the clamped value as "0x" hex, e.g. 511 in 8-bit mode gives "0xFF".
     */
    private String getReloadValue() {
        String newValue = reloadValue.getText();
        newValue = newValue.replaceAll("-", "");
        int radix = 10;
        if (newValue.contains("0x")) {
            newValue = newValue.replace("0x", "");
            radix = 16;
        }
        // Default to the existing/last known value, in case this new value can't be parsed
        String retVal = lastReloadValue;

        int reload = Timerv1DefaultViewer.MIN_RELOAD_VALUE;
        int maxReload =  mode16bit.isSelected() ? MAX_RELOAD_VALUE_16BIT : MAX_RELOAD_VALUE_8BIT;

        try {
            reload = Integer.parseInt(newValue, radix);
            if (reload < MIN_RELOAD_VALUE) {
                reload = MIN_RELOAD_VALUE;
            } else if (reload > maxReload) {
                reload = maxReload;
            }
            retVal = "0x" + String.format("%02X", reload );
        } catch (NumberFormatException e) {
            // Not a number was entered, reset reload to last known value
            setReloadValue(lastReloadValue);
            return lastReloadValue;
        }

        return retVal;
    }

    @Override
    protected void cleanUp() {
        // Runs the ModeContainer cleanup first, then detaches every child component from this
        // container.
        super.cleanUp();
        this.removeAll();
    }

    /**
     * Only true has an effect. Selecting the pin entry triggers clkSrcItemStateChanged when the
     * selection actually changes, which sends T0CS and resets the frequency field to "0.0 Hz";
     * false leaves the clock source as it is.
     */
    public void enableT0CKIPinOutput(boolean enable) {
        if (enable) {
            clkSrc.setSelectedItem("External (T0CKI pin)");
        }
    }

    /**
     * Changes only the range labels and tooltip; the verifier reads mode16bit directly, so the
     * radio buttons decide the real clamp limit.
     */
    public void setMinMaxReloadValues(boolean use16bit) {
        if (use16bit) {
            maxReloadValue.setText("\u2264 0xFFFF");
            minReloadValue.setText("0x0000 \u2264");
            reloadValue.setToolTipText("Enter the register value for Timer0 [0..65535] or [0x0..0xFFFF]");
        }
        else {
            maxReloadValue.setText("\u2264 0xFF");
            minReloadValue.setText("0x00 \u2264");
            reloadValue.setToolTipText("Enter the register value for Timer0 [0..255] or [0x0..0xFF]");
        }
    }
    /**
     * The reload and period verifiers hide this warning again on their next run.
     */
    public void showWarningBitMode(boolean show) {
        warningBitMode.setVisible(show);
    }
    /**
     * Component fields, all created in initComponents before the constructor body uses them.
     */
    private JLabel callbackPeriod;
    private WideComboBox clkSrc;
    private JRadioButton clockFallingEdge;
    private JRadioButton clockRisingEdge;
    private JCheckBox enablePrescaler;
    private JTextField extFreq;
    private ButtonGroup externalEdge;
    private JCheckBox interruptEnable;
    private JLabel clockSourceLabel;
    private JLabel tickerFactorLabel;
    private JLabel callbackFrequencyLabel;
    private JLabel extFreqLabel;
    private JLabel externalEdgeLabel;
    private JLabel reloadValueLabel;
    private JLabel timerModeLabel;
    private JLabel periodLabel;
    private JLabel maxReloadValue;
    private JLabel maxTimerPeriod;
    private JLabel minReloadValue;
    private JLabel minTimerPeriod;
    private JRadioButton mode16bit;
    private JRadioButton mode8bit;
    private JTextField periodValue;
    private JComboBox prescalerBox;
    private JTextField reloadValue;
    private JPanel settings;
    private JCheckBox startTimer;
    private JTextField tickerFactor;
    private ButtonGroup timerMode;
    private JLabel warningBitMode;
    
    /**
     * Creates the controls, sets their initial text and enabled states, and routes each listener
     * to a private handler. It then lays out the inner settings panel and the outer container with
     * GroupLayout. In the size arguments, -1 and -2 are GroupLayout.DEFAULT_SIZE and
     * PREFERRED_SIZE, and 32767 is Short.MAX_VALUE.
     */
    private void initComponents() {
        externalEdge = new ButtonGroup();
        timerMode = new ButtonGroup();
        settings = new JPanel();
        prescalerBox = new JComboBox();
        externalEdgeLabel = new JLabel();
        clockRisingEdge = new JRadioButton();
        clockFallingEdge = new JRadioButton();
        reloadValueLabel = new JLabel();
        reloadValue = new JTextField();
        maxReloadValue = new JLabel();
        minReloadValue = new JLabel();
        periodLabel = new JLabel();
        periodValue = new JTextField();
        minTimerPeriod = new JLabel();
        maxTimerPeriod = new JLabel();
        enablePrescaler = new JCheckBox();
        clockSourceLabel = new JLabel();
        clkSrc = new WideComboBox();
        extFreqLabel = new JLabel();
        extFreq = new JTextField();
        timerModeLabel = new JLabel();
        mode16bit = new JRadioButton();
        mode8bit = new JRadioButton();
        warningBitMode = new JLabel();
        startTimer = new JCheckBox();
        interruptEnable = new JCheckBox();
        tickerFactorLabel = new JLabel();
        tickerFactor = new JTextField();
        callbackFrequencyLabel = new JLabel();
        callbackPeriod = new JLabel();
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));
        prescalerBox.setToolTipText("Select the prescaler option");
        // The prescaler starts disabled; enablePrescalerActionPerformed and setUsePrescaler enable
        // it.
        prescalerBox.setEnabled(false);
        prescalerBox.setPreferredSize(null);
        prescalerBox.setPrototypeDisplayValue("1:256");
        prescalerBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
            prescalerBoxItemStateChanged(evt);
        }
        }
        );
        externalEdgeLabel.setText("Increment on:");
        // Edge controls start disabled and are enabled only when the external T0CKI source is
        // chosen.
        externalEdgeLabel.setEnabled(false);
        externalEdge.add(clockRisingEdge);
        clockRisingEdge.setText("rising edge");
        clockRisingEdge.setToolTipText("Increment on low-to-high transition on RA4/T0CKI pin");
        clockRisingEdge.setEnabled(false);
        clockRisingEdge.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clockRisingEdgeActionPerformed(evt);
            }
        }
        );
        externalEdge.add(clockFallingEdge);
        clockFallingEdge.setText("falling edge");
        clockFallingEdge.setToolTipText("Increment on high-to-low transition on RA4/T0CKI pin");
        clockFallingEdge.setEnabled(false);
        clockFallingEdge.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clockFallingEdgeActionPerformed(evt);
            }
        }
        );
        reloadValueLabel.setText("Reload Value:");
        reloadValue.setHorizontalAlignment(SwingConstants.CENTER);
        // Initial hint; setMinMaxReloadValues replaces it with the range for the selected mode.
        reloadValue.setToolTipText("Enter the register value for Timer0 [0..255] or [0x00..0xFF]");
        reloadValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                reloadValueActionPerformed(evt);
            }
        }
        );
        maxReloadValue.setHorizontalAlignment(SwingConstants.LEFT);
        // Placeholder range texts that setMinMaxReloadValues overwrites when
        // displayCurrentInitializerSettings applies the mode.
        maxReloadValue.setText("\u2264 0xFFFF");
        maxReloadValue.setHorizontalTextPosition(SwingConstants.LEFT);
        minReloadValue.setHorizontalAlignment(SwingConstants.RIGHT);
        minReloadValue.setText("0x0000 \u2264");
        minReloadValue.setHorizontalTextPosition(SwingConstants.RIGHT);
        periodLabel.setText("Period:");
        periodValue.setHorizontalAlignment(SwingConstants.CENTER);
        periodValue.setToolTipText("Enter the desired timer period value [ns, us, ms, s]");
        periodValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                periodValueActionPerformed(evt);
            }
        }
        );
        minTimerPeriod.setHorizontalAlignment(SwingConstants.RIGHT);
        minTimerPeriod.setHorizontalTextPosition(SwingConstants.RIGHT);
        maxTimerPeriod.setHorizontalAlignment(SwingConstants.LEFT);
        maxTimerPeriod.setHorizontalTextPosition(SwingConstants.LEFT);
        enablePrescaler.setText("Enable Prescaler");
        enablePrescaler.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        enablePrescaler.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enablePrescalerActionPerformed(evt);
            }
        }
        );
        clockSourceLabel.setText("Clock Source:");
        // DefaultComboBoxModel preselects its first entry, the external pin. The item listener is
        // added after the model is set, so construction fires no T0CS event.
        clkSrc.setModel(new DefaultComboBoxModel(new String[] { "External (T0CKI pin)", "Internal (Fosc/4)" }));
        clkSrc.setFont(new Font("Tahoma", 0, 11));
        clkSrc.setPrototypeDisplayValue("External");
        clkSrc.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
            clkSrcItemStateChanged(evt);
        }
        }
        );
        extFreqLabel.setText("External Frequency:");
        extFreq.setHorizontalAlignment(SwingConstants.CENTER);
        extFreq.setToolTipText("Enter the external frequency [Hz, kHz, MHz]");
        extFreq.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                extFreqActionPerformed(evt);
            }
        }
        );
        timerModeLabel.setText("Timer Mode:");
        
        timerMode.add(mode16bit);
        mode16bit.setText("16-bit");
        mode16bit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mode16bitActionPerformed(evt);
            }
        });
        timerMode.add(mode8bit);
        mode8bit.setText("8-bit");
        mode8bit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mode8bitActionPerformed(evt);
            }
        });
        // The warning label starts visible; displayCurrentInitializerSettings hides it and
        // showWarningBitMode controls it afterwards.
        warningBitMode.setForeground(new Color(233, 154, 18));
        // Loads the warning icon from a classpath resource under the core UI package.
        warningBitMode.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/modules/pcg/core/ui/resources/warning.gif")));
        warningBitMode.setToolTipText("Cannot load 16-bit timer reload values when operating in 8-bit mode. Please select a reload value between 0x0..0xFF");
        startTimer.setText("Enable Timer");
        startTimer.setToolTipText("Start Timer After Initialization");
        startTimer.setBorder(null);
        startTimer.setHorizontalAlignment(SwingConstants.TRAILING);
        startTimer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                startTimerActionPerformed(evt);
            }
        }
        );
        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        // Horizontal layout of the settings panel: a left column holds the prescaler, clock
        // source, edge buttons and start checkbox, and a right column holds the reload, period and
        // frequency rows with their min/max labels plus the timer mode row and warning.
        settingsLayout.setHorizontalGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(settingsLayout.createSequentialGroup().addGap(18, 18, 18).addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(settingsLayout.createSequentialGroup().addComponent(enablePrescaler).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(prescalerBox, -2, -1, -2)).addGroup(settingsLayout.createSequentialGroup().addComponent(clockSourceLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(clkSrc, -2, 150, -2)).addGroup(settingsLayout.createSequentialGroup().addComponent(externalEdgeLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(clockRisingEdge).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(clockFallingEdge)).addComponent(startTimer)).addGap(42, 42, 42).addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(settingsLayout.createSequentialGroup().addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addGroup(settingsLayout.createSequentialGroup().addComponent(extFreqLabel).addGap(53, 53, 53)).addGroup(GroupLayout.Alignment.TRAILING, settingsLayout.createSequentialGroup().addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(settingsLayout.createSequentialGroup().addComponent(reloadValueLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767).addComponent(minReloadValue)).addGroup(settingsLayout.createSequentialGroup().addComponent(periodLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767).addComponent(minTimerPeriod, -2, 96, -2))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))).addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(extFreq, -2, 92, -2).addGroup(settingsLayout.createSequentialGroup().addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(periodValue, -1, 92, 32767).addComponent(reloadValue)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(maxReloadValue, -2, 75, -2).addComponent(maxTimerPeriod, -2, 92, -2))))).addGroup(settingsLayout.createSequentialGroup().addComponent(timerModeLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(mode16bit).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(mode8bit).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(warningBitMode))).addContainerGap(-1, 32767)));
        // Vertical layout: the mode row with the start checkbox comes first, then the reload,
        // period and frequency rows alongside the prescaler, clock and edge rows, with 10-pixel
        // gaps between rows.
        settingsLayout.setVerticalGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(settingsLayout.createSequentialGroup().addGap(10, 10, 10).addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(warningBitMode, -2, 23, -2).addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(timerModeLabel).addComponent(mode16bit).addComponent(mode8bit).addComponent(startTimer))).addGap(10, 10, 10).addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(settingsLayout.createSequentialGroup().addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(reloadValue, -2, -1, -2).addComponent(reloadValueLabel).addComponent(minReloadValue).addComponent(maxReloadValue)).addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(settingsLayout.createSequentialGroup().addGap(10, 10, 10).addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(periodValue).addComponent(maxTimerPeriod, -1, -1, 32767).addComponent(minTimerPeriod, -1, -1, 32767)).addGap(10, 10, 10)).addGroup(GroupLayout.Alignment.TRAILING, settingsLayout.createSequentialGroup().addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(periodLabel, -2, 20, -2).addGap(18, 18, 18))).addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(extFreqLabel).addComponent(extFreq, -2, -1, -2))).addGroup(settingsLayout.createSequentialGroup().addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(enablePrescaler).addComponent(prescalerBox, -2, -1, -2)).addGap(10, 10, 10).addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(clockSourceLabel).addComponent(clkSrc, -2, -1, -2)).addGap(10, 10, 10).addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(externalEdgeLabel).addComponent(clockRisingEdge).addComponent(clockFallingEdge)))).addGap(10, 10, 10)));

        interruptEnable.setText("Enable Timer Interrupt");
        interruptEnable.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        interruptEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                interruptEnableActionPerformed(evt);
            }
        }
        );
        tickerFactorLabel.setText("Callback Function Rate:");
        tickerFactor.setHorizontalAlignment(SwingConstants.CENTER);
        tickerFactor.setToolTipText("Enter the number of interrupts the callback function will be called");
        tickerFactor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tickerFactorActionPerformed(evt);
            }
        }
        );
        callbackFrequencyLabel.setToolTipText("Callback function frequency");
        callbackPeriod.setHorizontalAlignment(SwingConstants.LEFT);
        callbackPeriod.setToolTipText("This is the Callback function period");
        callbackPeriod.setHorizontalTextPosition(SwingConstants.LEADING);
        // The outer layout places the settings panel on top and, beneath it, one row with the
        // interrupt checkbox, the ticker label and field, the callback period text and the
        // callback frequency label.
        GroupLayout layout = new GroupLayout(this.getIt());
        this.getIt().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(interruptEnable).addGap(80, 80, 80).addComponent(tickerFactorLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(tickerFactor, -2, 49, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(callbackPeriod, -2, 210, -2).addGap(126, 126, 126).addComponent(callbackFrequencyLabel, -1, -1, 32767).addContainerGap()).addComponent(settings, -1, -1, 32767));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(0, 0, 0).addComponent(settings, -2, -1, -2).addGap(10, 10, 10).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(layout.createSequentialGroup().addComponent(callbackFrequencyLabel).addGap(17, 17, 17)).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(callbackPeriod, -2, 20, -2).addComponent(tickerFactor, -2, -1, -2).addComponent(tickerFactorLabel).addComponent(interruptEnable))).addGap(10, 10, 10)));
    }

    private void clockRisingEdgeActionPerformed(ActionEvent evt) {                                                
        fireViewerEvent("setting","T0SE", "Increment_lo_hi");
    }                                               

    /**
     * Enter runs the same verifier as focus loss; its boolean result is ignored because the
     * verifier handles restoring and sending itself.
     */
    private void periodValueActionPerformed(ActionEvent evt) {                                            
        periodValue.getInputVerifier().verify(periodValue);
    }                                           

    private void interruptEnableActionPerformed(ActionEvent evt) {                                                
        fireViewerEvent("setting", "interrupt", interruptEnable.isSelected() ? "enabled" : "disabled");
    }                                               

    private void clockFallingEdgeActionPerformed(ActionEvent evt) {                                                 
        fireViewerEvent("setting","T0SE", "Increment_hi_lo");
    }                                                

    private void reloadValueActionPerformed(ActionEvent evt) {                                            
       reloadValue.getInputVerifier().verify(reloadValue);
    }                                           

    private void tickerFactorActionPerformed(ActionEvent evt) {    
        tickerFactor.getInputVerifier().verify(tickerFactor);
    }                                           

    /**
     * A selection change also fires DESELECTED for the previous item, so filtering on SELECTED
     * sends a single T0PS setting carrying the selected item object.
     */
    private void prescalerBoxItemStateChanged(ItemEvent evt) {                                              
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting","T0PS",prescalerBox.getSelectedItem());
        }
    }                                             

    /**
     * The combo's enabled state is updated before PSA is sent, so the UI already reflects the
     * choice when the controller reacts.
     */
    private void enablePrescalerActionPerformed(ActionEvent evt) {                                                
        if (enablePrescaler.isSelected()) {
            prescalerBox.setEnabled(true);
        } else {
            prescalerBox.setEnabled(false);
        }
        fireViewerEvent("setting","PSA", enablePrescaler.isSelected() ? "assigned" : "not_assigned");
    }                                               

    /**
     * The pin entry is matched by "CKI" and sends the pin state exactly as written in the code. It
     * enables the edge and frequency controls and resets the frequency text to "0.0 Hz" without
     * updating lastExtFreq or sending extfreqchanged. Both internal options send "FOSC/4".
     */
    private void clkSrcItemStateChanged(ItemEvent evt) {                                        
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            String option = clkSrc.getSelectedItem().toString();
            String state = "";
            if (option.contains("CKI")) {
                externalEdgeLabel.setEnabled(true);
                clockFallingEdge.setEnabled(true);
                clockRisingEdge.setEnabled(true);
                extFreqLabel.setEnabled(true);
                extFreq.setEnabled(true);
                extFreq.setText("0.0 Hz");
                state = "T0CKl";
            } else if (option.contains("Fosc/4")) {
                externalEdgeLabel.setEnabled(false);
                clockFallingEdge.setEnabled(false);
                clockRisingEdge.setEnabled(false);
                extFreqLabel.setEnabled(false);
                extFreq.setEnabled(false);
                state = "FOSC/4";
            } else if (option.contains("CPS")) {
                externalEdgeLabel.setEnabled(false);
                clockFallingEdge.setEnabled(false);
                clockRisingEdge.setEnabled(false);
                extFreqLabel.setEnabled(false);
                extFreq.setEnabled(false);
                state = "FOSC/4";
            }
            fireViewerEvent("setting","T0CS",state);
        }
    }                                       

    private void extFreqActionPerformed(ActionEvent evt) {                                        
        extFreq.getInputVerifier().verify(extFreq);
    }                                        

    /**
     * Reports the start checkbox as "enabled" or "disabled", the same strings
     * displayCurrentInitializerSettings reads back.
     */
    private void startTimerActionPerformed(ActionEvent evt) {                                           
        fireViewerEvent("setting", "timerstart", startTimer.isSelected() ? "enabled" : "disabled");
    }                                          

    /**
     * These values are the same "16-bit" and "8-bit" strings that
     * displayCurrentInitializerSettings accepts for its mode argument.
     */
    private void mode16bitActionPerformed(ActionEvent evt) {                                          
        fireViewerEvent("setting", "T08BIT", "16-bit");
    }                                         

    private void mode8bitActionPerformed(ActionEvent evt) {                                         
        fireViewerEvent("setting", "T08BIT", "8-bit");
    }

    /**
     * Selects the matching radio button without firing an action event, so no T08BIT setting is
     * sent; the range labels stay as they are until setMinMaxReloadValues is called.
     */
    void setMode(boolean use16bit) {
        if(use16bit){
            mode16bit.setSelected(use16bit);
        }else{
            mode8bit.setSelected(true);
        }
    }                                        

}
