/*
 * Configures an 8- or 16-bit timer (T0PS, PSA, T0CS, T0SE, T08BIT options and the TMR0 reload) for
 * a code generator, keeping a list of initializers in a TimerDefaultModel and showing the selected
 * one in a Timerv1DefaultViewer. Viewer events enter at viewerChanged and split into viewerAction
 * (initializer management, reload, period and external frequency edits) and viewerSetting
 * (register options). The handlers recompute periods from prescaler, clock source and reload
 * through computeTimerPeriod and its siblings, then push the text back to the viewer. The T0CKI
 * pin is requested from the PCGManager when the external clock is chosen, and an alert is raised
 * when it cannot be held. enableMode builds the viewer that most handlers call, so it has to run
 * before events arrive; cleanUp undoes interrupts, viewer, pin and listener, while
 * getSaveConfiguration and reloadConfiguration persist and rebuild the initializers.
 */
package timer_v1;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;
import com.microchip.mplab.modules.pcg.modules.models.TimerDefaultModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;

/**
 * Receives GUI changes through viewerChanged and global settings through pcgSettingChanged; module
 * events reaching moduleChanged are ignored.
 */
public class Timerv1DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener
{
    /**
     * Created in enableMode and set to null in cleanUp; pinAllocated and the event handlers call
     * it without a null check, so they rely on enableMode having run first.
     */
    private Timerv1DefaultViewer viewer;
    /**
     * Holds every initializer, the selected index, the interrupt flag and the ticker factor; as a
     * field initializer it runs after the superclass constructor, so getModuleName is called on an
     * already built base.
     */
    private TimerDefaultModel model = new TimerDefaultModel("Timer", getModuleName().replaceAll("[aA-zZ]", ""));
    /**
     * Set after a successful generation; the next relevant viewer change clears it and puts the
     * module back on the generate list.
     */
    private boolean codeGenerated;

    /**
     * Option aliases read and written on an Initializer through getOptionByAlias and
     * setOptionByAlias.
     */
    public static final String  TIMER_PRESCALER = "T0PS";
    public static final String  TIMER_PRESCALER_ENABLE = "PSA";
    public static final String  TIMER_EXT_CLOCK_EDGE = "T0SE";
    public static final String  TIMER_CLOCK_SOURCE = "T0CS";
    /**
     * Values these aliases take; the period code compares against these exact strings, so the
     * prescaler only counts when PSA equals "assigned".
     */
    public static final String  TIMER_PRESCALER_ENABLED = "assigned";
    public static final String  TIMER_PRESCALER_DISABLED = "not_assigned";
    public static final String  TIMER_EXT_CLOCK_RISING = "Increment_lo_hi";
    public static final String  TIMER_EXT_CLOCK_FALLING = "Increment_hi_lo";
    public static final String  TIMER_CLOCK_SOURCE_INTERNAL_FOSC_4 = "FOSC/4";
    public static final String  TIMER_CLOCK_SOURCE_INTERNAL_CPS = "FOSC/4";
    /**
     * The clock source value that switches the period math to the external frequency setting and
     * triggers the T0CKI pin request.
     */
    public static final String  TIMER_CLOCK_SOURCE_EXTERNAL = "T0CKl";
    /**
     * Timer width option; "16-bit" selects the 65535 limit everywhere, and any other value falls
     * back to the 8-bit limit of 255.
     */
    public static final String  TIMER_MODE = "T08BIT";
    public static final String  TIMER_MODE_8BIT = "8-bit";
    public static final String  TIMER_MODE_16BIT = "16-bit";
    public static final String  TIMER_ON = "TMR0ON";

    /**
     * Reload limits per timer width; periods count max minus reload plus one ticks, so reload 0
     * gives the longest period and the maximum gives a single tick.
     */
    public static final int MAX_RELOAD_VALUE_16BIT = 65535;
    public static final int MAX_RELOAD_VALUE_8BIT = 255;
    public static final int MIN_RELOAD_VALUE = 0;

    //used for viewer events to update various GUI components
    public static final String  RELOAD_CHANGED        = "reloadChanged";
    /**
     * Viewer action names: a new reload in hex, a typed period with units, and a new ticker
     * factor.
     */
    public static final String  PERIOD_CHANGED        = "periodChanged";
    public static final String  TICKER_CHANGED        = "tickerChanged";
    //used for the saved settings/initializer registers
    public static final String  TIMER_RELOAD_VALUE = "TMR0";
    /**
     * The additional setting TMR0 holds the full reload as a decimal string, while TMR0H and TMR0L
     * hold its high and low byte; the handlers that change the reload write all three together.
     */
    public static final String  TIMER_RELOAD_VALUE_HIGH = "TMR0H";
    public static final String  TIMER_RELOAD_VALUE_LOW = "TMR0L";

    /**
     * Key under which the ticker factor is saved in the configuration and read back by
     * reloadConfiguration.
     */
    public static final String  TIMER_TICKER_VALUE = "ticker";
    public static final String  TIMER_INTERRUPT_ENABLE = "TMRIE";
    public static final String  TIMER_INTERRUPT_FLAG = "TMRIF";

    //module event fired when the reload value is recomputed
    public static final String  TIMER0_CHANGED = "timer0_reload";
    //used by classes that listen for  prescaler change
    public static final String PRESCALER_CHANGED = "prescalerchanged";

    //name,display for the interrupt
    public static final String  INTERRUPT_NAME = "TMRI";
    /**
     * Interrupt source name and label registered with addToIntSrcList while the overflow interrupt
     * is in use.
     */
    public static final String  INTERRUPT_DISPLAY = "Timer Overflow Interrupt";

    /**
     * Additional setting holding the external clock as text such as "100 kHz", parsed by
     * getDoubleExtFreqFromString; the CHANGED key names the viewer action that edits it.
     */
    public static final String TIMER_EXTERNAL_FREQUENCY = "extfreq";
    public static final String TIMER_EXTERNAL_FREQUENCY_CHANGED = "extfreqchanged";

    //t0cki pin handling:
    private Pin pinT0CKI;

    //code alerts
    private static final int ALERT_ID_NO_T0CKI_PIN = 0;
    /**
     * Alert 0 is raised when the manager takes the held pin away; alert 1 is raised when the pin
     * is needed but not free.
     */
    private static final String ALERT_MESSAGE_NO_T0CKI_PIN = "The T0CKI pin is not assigned to the Timer0 module";

    private static final int ALERT_ID_NO_T0CKI_PIN_AVAILABLE = 1;
    private static final String ALERT_MESSAGE_NO_T0CKI_PIN_AVAILABLE = "The T0CKI pin is not available";

    /**
     * Additional setting telling whether the timer is started
     */
    public static final String TIMER_START = "timerstart";

    /**
     * Only registers the mode as "Timer Mode" and zeroes the ticker factor; initializers and the
     * viewer are created later by enableMode.
     */
    public Timerv1DefaultMode(Module moduleBase)
    {
        super(moduleBase, "Timer Mode");
        model.setTickerFactor(0);
    }

    /**
     * Checks if this module is assigned the T0CKI pin, if yes then it updates the pin's name
     * @param pin newly allocate pin
     * @return null
     */
    public String pinAllocated(Pin pin)
    {
        // Matching is by substring, so any function name containing "T0CKI" counts; on a match the
        // module stores and configures the pin, clears both pin alerts and turns on the pin output
        // in the viewer.
        final String pinName = "T0CKI";
        if (pin.getFunctionName().contains(pinName))
        {
            setT0CKIPin(pin, pinName);
            removeAlert(ALERT_ID_NO_T0CKI_PIN);
            removeAlert(ALERT_ID_NO_T0CKI_PIN_AVAILABLE);
            viewer.enableT0CKIPinOutput(true);
        }
        return null;
    }

    public void pinDeallocated(Pin pin)
    {
        // Only the pin this module holds matters; losing it raises alert 0 and drops the
        // reference, so cleanUp will not release it a second time.
        if (pin.equals(pinT0CKI))
        {
            reportAlert(ALERT_ID_NO_T0CKI_PIN, ALERT_MESSAGE_NO_T0CKI_PIN);
            pinT0CKI = null;
        }
    }


    /**
     * Method used when to create a new initializer. If the T0CKI pin is not yet held
     * by this module, it will also request it if it is available.
     * @param name The name of the new initializer
     */
    private void addNewInitializer(String name)
    {
        // Each new initializer receives the register interface of every register in the module
        // data, so its options can be set by alias straight away.
        Initializer init = new Initializer(name);

        //add the registers to the initializer, and initialize their values
        ModuleData moduleData = super.getModuleData();
        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while(registersIterator.hasNext())
        {
            init.add(registersIterator.next().getRegisterInterface());
        }

        // The new initializer is selected at once, so model.getSelectedInitializer() further down
        // refers to it.
        model.addInitializer(init);
        model.setSelectedInitializer(model.getInitializers().size() - 1);

        // Defaults: prescaler not assigned (factor 1 in the period math), external clock 100 kHz,
        // timer started, and reload 0 in the full value and in both byte options.
        init.setOptionByAlias(TIMER_PRESCALER_ENABLE, TIMER_PRESCALER_DISABLED);
        init.setAdditionalSetting(TIMER_EXTERNAL_FREQUENCY, "100 kHz");
        init.setAdditionalSetting(TIMER_START, "enabled");
        final String reload = "0";
        init.setAdditionalSetting(TIMER_RELOAD_VALUE, reload);
        init.setOptionByAlias(TIMER_RELOAD_VALUE_HIGH, reload);
        init.setOptionByAlias(TIMER_RELOAD_VALUE_LOW, reload);

        // The pin is requested only when none is held; when one is already held, the clock source
        // option is not set here. The "not assigned" alert is cleared in both outcomes of the
        // request.
        if (pinT0CKI == null)
        {
            String pinName = "T0CKI";
            //assign the T0CKI pin, if it is available
            if (PCGManager.getManager().isPinAvailable(pinName, moduleBase))
            {
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                this.setT0CKIPin(pin, pinName);
                //the pin was obtained, so use the external clock source
                model.getSelectedInitializer().setOptionByAlias(TIMER_CLOCK_SOURCE, TIMER_CLOCK_SOURCE_EXTERNAL);
            }
            else
            {
                model.getSelectedInitializer().setOptionByAlias(TIMER_CLOCK_SOURCE, TIMER_CLOCK_SOURCE_INTERNAL_FOSC_4);
            }
            removeAlert(ALERT_ID_NO_T0CKI_PIN);

        }
    }

    /**
     * Displays the information for the current initializer
     */
    private void displayCurrentInitializerSettings()
    {
        // Redraws the selected initializer using three periods: the shortest from the largest
        // reload (one tick), the longest from reload 0, and the current one from -1, which makes
        // computeTimerPeriod read the stored reload.
        int selectedInitializerIndex = model.getSelectedInitializerIndex();

        Initializer initializer = model.getSelectedInitializer();

        int maxReload;
        if (initializer.getOptionByAlias(TIMER_MODE).equals(TIMER_MODE_16BIT))
        {
            maxReload = MAX_RELOAD_VALUE_16BIT;
        }
        else
        {
            maxReload = MAX_RELOAD_VALUE_8BIT;
        }

        // Example: with a 1 MHz timer clock, prescaler not assigned and 8-bit mode, the minimum is
        // "1.0 us" (one tick) and the maximum is "256.0 us" (256 ticks).
        String minTimerPeriod = computeTimerPeriod(initializer, maxReload);
        String maxTimerPeriod = computeTimerPeriod(initializer, MIN_RELOAD_VALUE);
        String period = computeTimerPeriod(initializer, -1);

        viewer.displayCurrentInitializerSettings(selectedInitializerIndex,
                initializer.getOptionByAlias(TIMER_PRESCALER_ENABLE),
                initializer.getOptionByAlias(TIMER_PRESCALER),
                initializer.getOptionByAlias(TIMER_CLOCK_SOURCE),
                initializer.getOptionByAlias(TIMER_EXT_CLOCK_EDGE),
                initializer.getAdditionalSettingOption(TIMER_RELOAD_VALUE),
                period,
                minTimerPeriod,
                maxTimerPeriod,
                initializer.getAdditionalSettingOption(TIMER_EXTERNAL_FREQUENCY),
                initializer.getAdditionalSettingOption(TIMER_START),
                initializer.getOptionByAlias(TIMER_MODE)
        );
    }

    @Override
    public ModeContainer getViewer()
    {
        // Null before enableMode and after cleanUp.
        return viewer;
    }

    @Override
    public void enableMode()
    {
        // Guarantees at least one initializer, then always selects index 0, so opening the mode
        // shows the first initializer.
        ModuleData data = super.getModuleData();
        if (model.getInitializers().isEmpty())
        {
            addNewInitializer("InitializerDefault");
        }
        Initializer initializer = model.setSelectedInitializer(0);


        // The viewer is rebuilt on every call from the model's initializers, the prescaler and
        // clock source settings and the interrupt flag, then registered so that its events reach
        // viewerChanged.
        viewer = new Timerv1DefaultViewer(model.getInitializers(), data.getSettingByAlias(Timerv1DefaultMode.TIMER_PRESCALER),
                data.getSettingByAlias(Timerv1DefaultMode.TIMER_CLOCK_SOURCE), model.getUseInterrupt());
        viewer.setName(getModuleName());

        if (pinT0CKI != null)
        {
            viewer.enableT0CKIPinOutput(true);
        }

        viewer.addViewerListener(this);

        // The ticker factor is kept as text; Integer.parseInt throws NumberFormatException if it
        // is not a whole number.
        if (model.getUseInterrupt())
        {
            viewer.setTickerFactor(model.getTickerFactor());
            String callback = computeTickerPeriod(initializer, Integer.parseInt(model.getTickerFactor()));
            viewer.setTickerPeriod(callback);
        }
        else
        {
            // Null values blank the ticker fields while the interrupt is off.
            viewer.setTickerFactor(null);
            viewer.setTickerPeriod(null);
        }

        displayCurrentInitializerSettings();
    }

    @Override
    public void additionalActions()
    {
        // Subscribes to PCG manager events so that clock changes reach pcgSettingChanged, and
        // queues the module for generation; cleanUp removes the listener.
        PCGManager manager = PCGManager.getManager();
        manager.addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }

    @Override
    public void cleanUp()
    {
        // Tear-down order: interrupt sources, model, viewer listener and viewer, held T0CKI pin,
        // and finally the PCG listener.
        if (model != null)
        {
            if (model.getUseInterrupt())
            {
                removeAllInterrupts();
            }
            model.cleanUp();
        }
        if (viewer != null)
        {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        if (pinT0CKI != null)
        {
            PCGManager.getManager().releasePin(pinT0CKI);
            pinT0CKI = null;
        }

        PCGManager.getManager().removePCGListener(this);
    }

    @Override
    public SaveConfigurationData getSaveConfiguration()
    {
        // The interrupt flag is saved as "true" or "false" under INTERRUPT_NAME, and the ticker
        // under "ticker"; reloadConfiguration reads both keys back. The T0CKI pin is recorded as
        // used only while it is held.
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.addSetting(INTERRUPT_NAME, Boolean.toString(model.usesInterrupt(INTERRUPT_NAME)));
        retVal.addSetting(TIMER_TICKER_VALUE, model.getTickerFactor());
        if (pinT0CKI != null)
        {
            retVal.addUsedPin(pinT0CKI, true);
        }
        return retVal;
    }

    @Override
    public String getConfigurationDescription()
    {
        return getModeName();
    }

    @Override
    public void codeGenerationSuccessful()
    {
        // Leaves the generate list and marks the output current until the next change.
        removeFromGenerateList();
        codeGenerated = true;
    }

    /**
     * A failed generation leaves the module queued and codeGenerated unchanged.
     */
    @Override
    public void codeGenerationFailed()
    {
    }

    @Override
    public ModuleConfigurationModel getDataModel()
    {
        return model;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData data)
    {
        // Builds one initializer per reloaded entry, in the order given, and appends each to
        // whatever the model already holds; nothing is selected here.
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        ModuleData moduleData = super.getModuleData();
        while (initializers.hasNext())
        {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            Initializer init = new Initializer(next.getName());
            init.setComment(next.getComment());
            
            //add the registers to the initializer, and initialize their values
            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
            while(registersIterator.hasNext())
            {
                init.add(registersIterator.next().getRegisterInterface());
            }

            // Options are set by register setting name. Names containing T0PS announce a prescaler
            // change; names containing TMR0, which also matches TMR0H and TMR0L, announce a reload
            // change. Each event carries the value just stored.
            Iterator<String> settings = next.getSettings();
            while (settings.hasNext())
            {
                String settingName = settings.next();
                init.setOption(settingName, next.getOption(settingName));
                if (settingName.contains(TIMER_PRESCALER))
                {
                    fireModuleEvent(PRESCALER_CHANGED, init.getOption(settingName), null);
                }
                else if (settingName.contains(TIMER_RELOAD_VALUE))
                {
                    fireModuleEvent(RELOAD_CHANGED, init.getOption(settingName), null);
                }
            }
            // Additional settings such as the reload, external frequency and start flag are copied
            // as stored text.
            Iterator<String> additionalSettings = next.getAdditionalSettings();
            while (additionalSettings.hasNext())
            {
                String settingName = additionalSettings.next();
                String settingValue = next.getAdditionalSetting(settingName);
                init.setAdditionalSetting(settingName, settingValue);
            }
            model.addInitializer(init);
        }
        // A missing or empty ticker gives 0 and a negative one is raised to 0; text that is not a
        // number makes Integer.parseInt throw NumberFormatException.
        String otherSettingOption = data.getOtherSettingOption(INTERRUPT_NAME);
        String ticker = data.getOtherSettingOption(TIMER_TICKER_VALUE);
        int tickerFactor = 0;
        if (ticker != null && !ticker.isEmpty())
        {
            tickerFactor = Integer.parseInt(ticker);
        }
        tickerFactor = (tickerFactor >= 0 ? tickerFactor : 0);
        // The interrupt source is registered only for the exact text "true", the form written by
        // getSaveConfiguration.
        if (otherSettingOption != null && otherSettingOption.equals("true"))
        {
            addToIntSrcList(INTERRUPT_NAME, INTERRUPT_DISPLAY, null);
        }
        model.setTickerFactor(tickerFactor);

        // When any reloaded initializer uses the external clock and no pin is held, the pin is
        // requested and both alerts are cleared; if the manager has none free, alert 1 is raised
        // instead.
        if (model.anyInitializerUsesByAlias(TIMER_CLOCK_SOURCE, TIMER_CLOCK_SOURCE_EXTERNAL) && pinT0CKI == null)
        {
            final String pinName = "T0CKI";
            if (PCGManager.getManager().isPinAvailable(pinName, moduleBase))
            {
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                this.setT0CKIPin(pin, pinName);
                removeAlert(ALERT_ID_NO_T0CKI_PIN_AVAILABLE);
                removeAlert(ALERT_ID_NO_T0CKI_PIN);
            }
            else
            {
                reportAlert(ALERT_ID_NO_T0CKI_PIN_AVAILABLE, ALERT_MESSAGE_NO_T0CKI_PIN_AVAILABLE);
            }
        }
        return null;
    }

    @Override
    public String getCTemplate()
    {
        // Resource paths of the C and header templates the generator fills from this module's
        // data.
        return "/timer_v1/templates/template_c.c";
    }

    @Override
    public String getHTemplate()
    {
        return "/timer_v1/templates/template_h.h";
    }

    /**
     * Events received from the PCG Manager:
     * 1. clock has changed
     * @param evt event received from the pcg manager
     */
    @Override
    public void pcgSettingChanged(PCGEvent evt)
    {
        // Only "clockChanged" is handled. A new system clock changes every internally clocked
        // period, so the selected initializer's ticker period, bounds and current period are
        // recomputed and the module is queued for regeneration. Other initializers are redrawn
        // when they are selected.
        if (evt.getEventType().equals("clockChanged"))
        {
            Initializer init = model.getSelectedInitializer();
            if (model.getUseInterrupt())
            {
                String computeTickerPeriod = computeTickerPeriod(model.getSelectedInitializer(), model.getTickerFactorInt());
                viewer.setTickerPeriod(computeTickerPeriod);
            }
            int maxReload;
            if (init.getOptionByAlias(TIMER_MODE).equals(TIMER_MODE_16BIT))
            {
                maxReload = MAX_RELOAD_VALUE_16BIT;
            }
            else
            {
                maxReload = MAX_RELOAD_VALUE_8BIT;
            }

            String minTimerPeriod = computeTimerPeriod(init, maxReload);
            viewer.setMinTimerPeriod(minTimerPeriod);
            String maxTimerPeriod = computeTimerPeriod(init, MIN_RELOAD_VALUE);
            viewer.setMaxTimerPeriod(maxTimerPeriod);

            // The stored reload must be a decimal integer here; RELOAD_CHANGED and PERIOD_CHANGED
            // always store it that way.
            int reload = Integer.parseInt(init.getAdditionalSettingOption(TIMER_RELOAD_VALUE));
            String computeTimerPeriod = computeTimerPeriod(init, reload);

            viewer.displayCurrentInitializerSettings(model.getSelectedInitializerIndex(),
                    init.getOptionByAlias(TIMER_PRESCALER_ENABLE),
                    init.getOptionByAlias(TIMER_PRESCALER),
                    init.getOptionByAlias(TIMER_CLOCK_SOURCE),
                    init.getOptionByAlias(TIMER_EXT_CLOCK_EDGE),
                    init.getAdditionalSettingOption(TIMER_RELOAD_VALUE),
                    computeTimerPeriod,
                    minTimerPeriod,
                    maxTimerPeriod,
                    init.getAdditionalSettingOption(TIMER_EXTERNAL_FREQUENCY),
                    init.getAdditionalSettingOption(TIMER_START),
                    init.getOptionByAlias(TIMER_MODE));
            addToGenerateList();
            needsFocus();
        }
    }

    @Override
    public void viewerChanged(ViewerEvent ve)
    {
        // Dispatch by event type: "action" goes to viewerAction; "setting" handles the interrupt
        // switch here and passes every other property to viewerSetting.
        String property = ve.getProperty().toString();
        String type = ve.getType();

        if (type.equals("action"))
        {
            viewerAction(ve);
        }
        else if (type.equals("setting"))
        {
            if (property.equals("interrupt"))
            {
                // Enabling registers the overflow interrupt and shows the ticker factor with its
                // period; disabling removes the source and blanks both fields.
                if (ve.getValue().equals("enabled"))
                {
                    this.addToIntSrcList(INTERRUPT_NAME, INTERRUPT_DISPLAY, null);
                    viewer.setTickerFactor(model.getTickerFactor());
                    String callback = computeTickerPeriod(model.getSelectedInitializer(), Integer.parseInt(model.getTickerFactor()));
                    viewer.setTickerPeriod(callback);
                }
                else
                {
                    removeFromIntSrcList(INTERRUPT_NAME);
                    viewer.setTickerFactor(null);
                    viewer.setTickerPeriod(null);
                }
            }
            else
            {
                viewerSetting(ve);
            }
        }
        // Any change other than switching the selected initializer marks the generated code stale
        // and requeues the module.
        if (codeGenerated && !property.equals("initializerChanged"))
        {
            codeGenerated = false;
            addToGenerateList();
        }
    }

    private void viewerAction(ViewerEvent ve)
    {
        String property = ve.getProperty().toString();

        if (property.equals("addInitializer"))
        {
            // addNewInitializer already selects the new entry; getInitializerUniqueName picks a
            // name that does not clash with the existing initializers.
            this.addNewInitializer(Initializer.getInitializerUniqueName("InitializerNew", model.getInitializers()));
            int selectedInitializer = model.getInitializers().size() - 1;
            model.setSelectedInitializer(selectedInitializer);
            if (model.getUseInterrupt() && viewer != null)
            {
                String computeTickerPeriod = computeTickerPeriod(model.getSelectedInitializer(), model.getTickerFactorInt());
                viewer.setTickerPeriod(computeTickerPeriod);
            }
            displayCurrentInitializerSettings();
        }
        else if (property.equals("removeInit"))
        {
            // After removal the viewer is redrawn from whatever the model selects next.
            model.removeSelectedInitializer();
            displayCurrentInitializerSettings();
        }
        else if (property.equals("initializerChanged"))
        {
            // The event value is the new index as an Integer; the ticker period depends on that
            // initializer's reload and clock, so it is refreshed before the redraw.
            int selectedInitializerIndex = (Integer) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            if (model.getUseInterrupt())
            {
                String computeTickerPeriod = computeTickerPeriod(model.getSelectedInitializer(), model.getTickerFactorInt());
                viewer.setTickerPeriod(computeTickerPeriod);
            }
            displayCurrentInitializerSettings();
        }
        else if (property.equals("initializerNameChanged"))
        {
            model.setSelectedInitializerName(ve.getValue().toString());
        }
        else if (property.equals("initializerComment"))
        {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }
        else if (property.equals(RELOAD_CHANGED))
        {
            // The value is hex text: "0x9C" becomes 156, so TMR0 stores "156", TMR0H "0" and TMR0L
            // "156"; in 16-bit mode "0x12C" gives 300, high byte 1 and low byte 44.
            String reloadString = (String) ve.getValue();
            int reloadInt = Integer.parseInt(reloadString.replaceAll("0x", ""), 16);
            viewer.setReloadValue(Integer.toString(reloadInt));
            model.getSelectedInitializer().setAdditionalSetting(TIMER_RELOAD_VALUE, Integer.toString(reloadInt));
            model.getSelectedInitializer().setOptionByAlias(TIMER_RELOAD_VALUE_HIGH, Integer.toString(reloadInt >> 8));
            model.getSelectedInitializer().setOptionByAlias(TIMER_RELOAD_VALUE_LOW, Integer.toString(reloadInt & 0xFF));

            // The period is recomputed from the new reload so the period field follows the reload
            // field.
            String computeTimerPeriod = computeTimerPeriod(model.getSelectedInitializer(), reloadInt);
            viewer.setTimerPeriod(computeTimerPeriod);
            if (model.getUseInterrupt())
            {
                String computeTickerPeriod = computeTickerPeriod(model.getSelectedInitializer(), model.getTickerFactorInt());
                viewer.setTickerPeriod(computeTickerPeriod);
            }
        }
        else if (property.equals(PERIOD_CHANGED))
        {
            // Whitespace is removed first, so "2 ms" becomes "2ms". checkNewTimerPeriod returns -1
            // for text it cannot read, and -1 lies below any positive minimum, so such input is
            // clamped to the shortest period.
            String newVal = ve.getValue().toString().replaceAll("\\s+", "");

            Initializer init = model.getSelectedInitializer();
            double desiredPeriod = checkNewTimerPeriod(newVal);

            //keep the new period between the minimum and the maximum timer period
            int maxReload;
            if (init.getOptionByAlias(TIMER_MODE).equals(TIMER_MODE_16BIT))
            {
                maxReload = MAX_RELOAD_VALUE_16BIT;
            }
            else
            {
                maxReload = MAX_RELOAD_VALUE_8BIT;
            }

            // The minimum uses maxReload (one tick) and the maximum uses reload 0; with a 1 MHz
            // timer clock, no prescaler and 8-bit mode these are 1 us and 256 us, so a request for
            // 1 ms becomes 256 us.
            double minPeriod = computeTimerPeriodDouble(init, maxReload);
            double maxPeriod = computeTimerPeriodDouble(init, MIN_RELOAD_VALUE);

            if (desiredPeriod < minPeriod)
            {
                desiredPeriod = minPeriod;
            }
            else if (desiredPeriod > maxPeriod)
            {
                desiredPeriod = maxPeriod;
            }

            //convert the period into a string with units
            double periodVal = desiredPeriod;
            String periodString;
            // The stored period text has no space before the unit: values under 1 us are scaled by
            // 1e9 to "ns", under 1 ms by 1e6 to "us", under 1 s by 1e3 to "ms", and larger values
            // stay in seconds.
            if (desiredPeriod < 0.000001)
            {
                periodString = "ns";
                periodVal = desiredPeriod * 1e9;
            }
            else if (desiredPeriod < 0.001)
            {
                periodString = "us";
                periodVal = desiredPeriod * 1e6;
            }
            else if (desiredPeriod < 1)
            {
                periodString = "ms";
                periodVal = desiredPeriod * 1e3;
            }
            else
            {
                periodString = "s";
            }

            periodString = Double.toString(periodVal) + periodString;
            model.getSelectedInitializer().setAdditionalSetting(PERIOD_CHANGED, periodString);

            // The reload is derived from the clamped period, stored as the full value and its two
            // bytes, and announced to module listeners as TIMER0_CHANGED.
            int reload = computeTimerReloadValue(desiredPeriod, init);
            init.setAdditionalSetting(TIMER_RELOAD_VALUE, Integer.toString(reload));
            init.setOptionByAlias(TIMER_RELOAD_VALUE_HIGH, Integer.toString(reload >> 8));
            init.setOptionByAlias(TIMER_RELOAD_VALUE_LOW, Integer.toString(reload & 0xFF));
            fireModuleEvent(TIMER0_CHANGED, Integer.toString(reload), null);
            // Re-selecting the current index returns the initializer used for the redraw.
            int selected = model.getSelectedInitializerIndex();
            Initializer initializer = model.setSelectedInitializer(selected);
            viewer.displayCurrentInitializerSettings(selected,
                    initializer.getOptionByAlias(TIMER_PRESCALER_ENABLE),
                    initializer.getOptionByAlias(TIMER_PRESCALER),
                    initializer.getOptionByAlias(TIMER_CLOCK_SOURCE),
                    initializer.getOptionByAlias(TIMER_EXT_CLOCK_EDGE),
                    Integer.toString(reload),
                    computeTimerPeriod(initializer, -1),
                    computeTimerPeriod(initializer, MIN_RELOAD_VALUE),
                    computeTimerPeriod(initializer, maxReload),
                    initializer.getAdditionalSettingOption(TIMER_EXTERNAL_FREQUENCY),
                    initializer.getAdditionalSettingOption(TIMER_START),
                    initializer.getOptionByAlias(TIMER_MODE));


            // The bounds are then set from maxReload for the minimum and from reload 0 for the
            // maximum.
            String computeTimerPeriod = computeTimerPeriod(initializer, maxReload);
            viewer.setMinTimerPeriod(computeTimerPeriod);
            computeTimerPeriod = computeTimerPeriod(initializer, MIN_RELOAD_VALUE);
            viewer.setMaxTimerPeriod(computeTimerPeriod);

            if (model.getUseInterrupt())
            {
                String computeTickerPeriod = computeTickerPeriod(model.getSelectedInitializer(), model.getTickerFactorInt());
                viewer.setTickerPeriod(computeTickerPeriod);
            }
        }
        else if (property.equals(TIMER_EXTERNAL_FREQUENCY_CHANGED))
        {
            // Parsing before storing means that text with no digits throws NumberFormatException,
            // and the setting is left unchanged.
            getDoubleExtFreqFromString(ve.getValue().toString());

            model.getSelectedInitializer().setAdditionalSetting(TIMER_EXTERNAL_FREQUENCY, ve.getValue().toString());

            // The periods are recomputed whatever the clock source; the new frequency only changes
            // them while the clock source is external.
            int reload = Integer.parseInt(model.getSelectedInitializer().getAdditionalSettingOption(Timerv1DefaultMode.TIMER_RELOAD_VALUE));
            String period = computeTimerPeriod(model.getSelectedInitializer(), reload);
            viewer.setTimerPeriod(period);

            int maxReload;
            if (model.getSelectedInitializer().getOptionByAlias(Timerv1DefaultMode.TIMER_MODE).equals(Timerv1DefaultMode.TIMER_MODE_16BIT))
            {
                maxReload = Timerv1DefaultMode.MAX_RELOAD_VALUE_16BIT;
            }
            else
            {
                maxReload = Timerv1DefaultMode.MAX_RELOAD_VALUE_8BIT;
            }

            String computeTimerPeriod = computeTimerPeriod(model.getSelectedInitializer(), maxReload);
            viewer.setMinTimerPeriod(computeTimerPeriod);
            computeTimerPeriod = computeTimerPeriod(model.getSelectedInitializer(), Timerv1DefaultMode.MIN_RELOAD_VALUE);
            viewer.setMaxTimerPeriod(computeTimerPeriod);

            if (model.getUseInterrupt())
            {
                String computeTickerPeriod = computeTickerPeriod(model.getSelectedInitializer(), model.getTickerFactorInt());
                viewer.setTickerPeriod(computeTickerPeriod);
            }
        }
    }
    
    private void viewerSetting(ViewerEvent ve)
    {
        // updateModel decides whether the generic store by alias at the end also writes the value;
        // branches that store it themselves, or keep it outside the registers, clear the flag.
        String property = ve.getProperty().toString();
        String option = ve.getValue().toString();
        boolean updateModel = true;

        if (property.equals(TIMER_PRESCALER))
        {
            //notify listeners of the prescaler change
            String newVal = ve.getValue().toString().replaceAll("1:", "");
            // A prescaler such as "1:8" is stored as given, while listeners receive "8"; the
            // period is computed after the store, so it uses the new prescaler.
            model.updateSelectedInitializer(TIMER_PRESCALER, option);
            String timerPeriod = computeTimerPeriod(model.getSelectedInitializer(), Integer.parseInt(model.getSelectedInitializer().getAdditionalSettingOption(TIMER_RELOAD_VALUE)));
            viewer.setPeriodValue(timerPeriod);

            if (model.getUseInterrupt())
            {
                String computeTickerPeriod = computeTickerPeriod(model.getSelectedInitializer(), model.getTickerFactorInt());
                viewer.setTickerPeriod(computeTickerPeriod);
            }
            fireModuleEvent(Timerv1DefaultMode.PRESCALER_CHANGED, newVal, null);
        }
        
        else if (property.equals("interrupt"))
        {
            if (ve.getValue().equals("enabled"))
            {
                this.addToIntSrcList(INTERRUPT_NAME, INTERRUPT_DISPLAY, null);
                viewer.setTickerFactor(model.getTickerFactor());
                String callback = computeTickerPeriod(model.getSelectedInitializer(), Integer.parseInt(model.getTickerFactor()));
                viewer.setTickerPeriod(callback);
            }
            else
            {
                this.removeFromIntSrcList(INTERRUPT_NAME);
                viewer.setTickerFactor(null);
                viewer.setTickerPeriod(null);
                // Turning the interrupt off here also resets the ticker factor to 1.
                model.setTickerFactor(1);
            }
            updateModel = false;
        }
        else if (property.equals(TICKER_CHANGED))
        {
            // The value is an Integer factor; the ticker period is one timer period times this
            // factor, e.g. 256 us times 4 gives "1.024 ms".
            Integer factor = (Integer) ve.getValue();
            model.setTickerFactor(factor);
            String computeTickerPeriod = computeTickerPeriod(model.getSelectedInitializer(), factor);
            viewer.setTickerPeriod(computeTickerPeriod);
            updateModel = false;
        }
        
        //check if TMRO value fits the TMR0 register
        else if (property.equals(Timerv1DefaultMode.TIMER_MODE))
        {
            // A stored reload above 255 does not fit 8-bit mode: the viewer shows a warning,
            // setMode(true) is called on it, and the method returns early, skipping the mode
            // store, the final bound refresh, the generic store and the requeue.
            Initializer initializer = model.getSelectedInitializer();
            int reloadValue = Integer.parseInt(initializer.getAdditionalSettingOption(Timerv1DefaultMode.TIMER_RELOAD_VALUE));
            if (option.equals(Timerv1DefaultMode.TIMER_MODE_8BIT) )
            {
                if (reloadValue > Timerv1DefaultMode.MAX_RELOAD_VALUE_8BIT)
                {
                    viewer.showWarningBitMode(true);
                    viewer.setMode(true);
                    return;
                }
                String computeTimerPeriod = computeTimerPeriod(initializer, Timerv1DefaultMode.MAX_RELOAD_VALUE_8BIT);
                viewer.setMinTimerPeriod(computeTimerPeriod);
                computeTimerPeriod = computeTimerPeriod(initializer, Timerv1DefaultMode.MIN_RELOAD_VALUE);
                viewer.setMaxTimerPeriod(computeTimerPeriod);
                viewer.setMinMaxReloadValues(option.equals(Timerv1DefaultMode.TIMER_MODE_16BIT));

                initializer.setOptionByAlias(Timerv1DefaultMode.TIMER_MODE, option);
                viewer.showWarningBitMode(false);
            }
            else
            {
                viewer.setMinMaxReloadValues(option.equals(Timerv1DefaultMode.TIMER_MODE_16BIT));

                initializer.setOptionByAlias(Timerv1DefaultMode.TIMER_MODE, option);
                viewer.showWarningBitMode(false);
                
                String computeTimerPeriod = computeTimerPeriod(initializer, Timerv1DefaultMode.MAX_RELOAD_VALUE_16BIT);
                viewer.setMinTimerPeriod(computeTimerPeriod);
                computeTimerPeriod = computeTimerPeriod(initializer, Timerv1DefaultMode.MIN_RELOAD_VALUE);
                viewer.setMaxTimerPeriod(computeTimerPeriod);
                viewer.showWarningBitMode(false);

                // In 16-bit mode the period for the kept reload is stored as text under the
                // PERIOD_CHANGED key and shown.
                String computePeriod = computeTimerPeriod(initializer, reloadValue);
                initializer.setAdditionalSetting(Timerv1DefaultMode.PERIOD_CHANGED, computePeriod);
                viewer.setPeriodValue(computePeriod);
            }
            // The reload is rewritten with its bytes for both widths, e.g. 300 gives high byte 1
            // and low byte 44, and 200 gives 0 and 200.
            initializer.setAdditionalSetting(Timerv1DefaultMode.TIMER_RELOAD_VALUE,Integer.toString(reloadValue));
            initializer.setOptionByAlias(Timerv1DefaultMode.TIMER_RELOAD_VALUE_HIGH, Integer.toString(reloadValue >> 8));
            initializer.setOptionByAlias(Timerv1DefaultMode.TIMER_RELOAD_VALUE_LOW, Integer.toString(reloadValue & 0xFF));

            if (model.getUseInterrupt())
            {
                String computeTickerPeriod = computeTickerPeriod(initializer, model.getTickerFactorInt());
                viewer.setTickerPeriod(computeTickerPeriod);
            }
        }
        
        else if (property.equals(Timerv1DefaultMode.TIMER_PRESCALER_ENABLE))
        {
            //notify listeners of the prescaler change
            String newVal = (String) ve.getValue();
            // Any value other than "assigned" is stored as "not_assigned"; the period is
            // recomputed because an unassigned prescaler counts as a factor of 1.
            if (newVal.equals(Timerv1DefaultMode.TIMER_PRESCALER_ENABLED))
            {
                model.getSelectedInitializer().setOptionByAlias(Timerv1DefaultMode.TIMER_PRESCALER_ENABLE, Timerv1DefaultMode.TIMER_PRESCALER_ENABLED);
            }
            else
            {
                model.getSelectedInitializer().setOptionByAlias(Timerv1DefaultMode.TIMER_PRESCALER_ENABLE, Timerv1DefaultMode.TIMER_PRESCALER_DISABLED);
            }

            String reload = model.getSelectedInitializer().getAdditionalSettingOption(Timerv1DefaultMode.TIMER_RELOAD_VALUE);
            String computeTimerPeriod = computeTimerPeriod(model.getSelectedInitializer(), Integer.parseInt(reload));
            viewer.setTimerPeriod(computeTimerPeriod);

            if (model.getUseInterrupt())
            {
                String computeTickerPeriod = computeTickerPeriod(model.getSelectedInitializer(), model.getTickerFactorInt());
                viewer.setTickerPeriod(computeTickerPeriod);
            }

            fireModuleEvent(Timerv1DefaultMode.PRESCALER_CHANGED, model.getSelectedInitializer().getOptionByAlias(Timerv1DefaultMode.TIMER_PRESCALER), null);
        }
        else if (property.equals(Timerv1DefaultMode.TIMER_CLOCK_SOURCE))
        {
            // The stored frequency is normalised by a round trip through Hz, e.g. "100kHz" becomes
            // "100.0 kHz", while the viewer is given the text as it was stored before.
            if (option.equals(Timerv1DefaultMode.TIMER_CLOCK_SOURCE_EXTERNAL))
            {
                String extfreq = model.getSelectedInitializer().getAdditionalSettingOption(TIMER_EXTERNAL_FREQUENCY);
                double doubleFreq = getDoubleExtFreqFromString(extfreq);
                model.getSelectedInitializer().setAdditionalSetting(Timerv1DefaultMode.TIMER_EXTERNAL_FREQUENCY, this.getStringFrequencyFromDouble(doubleFreq));
                viewer.setExternalFreq(extfreq);

                // The pin is requested only if none is held; if it is taken elsewhere, alert 1 is
                // raised and the external source is kept.
                if (pinT0CKI == null)
                {
                    final String pinName = "T0CKI";
                    if (PCGManager.getManager().isPinAvailable(pinName, moduleBase))
                    {
                        Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                        this.setT0CKIPin(pin, pinName);
                        viewer.enableT0CKIPinOutput(true);
                    }
                    else
                    {
                        reportAlert(ALERT_ID_NO_T0CKI_PIN_AVAILABLE, ALERT_MESSAGE_NO_T0CKI_PIN_AVAILABLE);
                    }
                }

            }
            else
            {
                //check if we need to release the T0CKI pin
                if (pinT0CKI != null
                        && !model.anyInitializerExceptSelectedUsesByAlias(TIMER_CLOCK_SOURCE, Timerv1DefaultMode.TIMER_CLOCK_SOURCE_EXTERNAL))
                {
                    PCGManager.getManager().releasePin(pinT0CKI);
                    pinT0CKI = null;
                }
            }

            // The reload is read and the new source stored before the period is computed, so the
            // period reflects the new clock.
            int reload = Integer.parseInt(model.getSelectedInitializer().getAdditionalSettingOption(Timerv1DefaultMode.TIMER_RELOAD_VALUE));
            model.getSelectedInitializer().setOptionByAlias(property, option);

            String period = computeTimerPeriod(model.getSelectedInitializer(), reload);
            viewer.setTimerPeriod(period);

            if (model.getUseInterrupt())
            {
                String computeTickerPeriod = computeTickerPeriod(model.getSelectedInitializer(), model.getTickerFactorInt());
                viewer.setTickerPeriod(computeTickerPeriod);
            }
        }
        else if (property.equals(TIMER_START))
        {
            model.getSelectedInitializer().setAdditionalSetting(TIMER_START, option);
            updateModel = false;
        }

        //compute the maximum reachable time for the selected module (8 or 16 bits?)
        int maxReload;
        // Every setting that does not return early ends here: the bounds are refreshed from the
        // stored mode, then the generic store, the stale-code requeue and a full redraw follow.
        if (model.getSelectedInitializer().getOptionByAlias(Timerv1DefaultMode.TIMER_MODE).equals(Timerv1DefaultMode.TIMER_MODE_16BIT))
        {
            maxReload = Timerv1DefaultMode.MAX_RELOAD_VALUE_16BIT;
        }
        else
        {
            maxReload = Timerv1DefaultMode.MAX_RELOAD_VALUE_8BIT;
        }
        String minTimerPeriod = computeTimerPeriod(model.getSelectedInitializer(), maxReload);
        viewer.setMinTimerPeriod(minTimerPeriod);
        String maxTimerPeriod = computeTimerPeriod(model.getSelectedInitializer(), Timerv1DefaultMode.MIN_RELOAD_VALUE);
        viewer.setMaxTimerPeriod(maxTimerPeriod);
        if (updateModel)
        {
            model.updateSelectedInitializerByAlias(property, option);
        }
        if (codeGenerated)
        {
            codeGenerated = false;
            addToGenerateList();
        }
        displayCurrentInitializerSettings();
    }

    /**
     * Returns the clock frequency /4 that is used by the current initializer for computing
     * the timer pperiod
     *
     * @return clock frequency div by 4
     */
    private double getInitializerClock()
    {
        // The internal source counts at the system clock divided by 4; a 16 MHz clock gives 4 MHz,
        // one tick every 0.25 us.
        return PCGManager.getManager().getClockFrequency() / 4;
    }

    /**
     * Returns the time period, in seconds, for the given initializer and the reload value.
     * 
     * @param initializer the initializer with the timer setting
     * @param reloadValue the reload value; -1 uses the reload value stored in the initializer
     * @return the period in seconds
     */
    private double computeTimerPeriodDouble(Initializer initializer, int reloadValue)
    {
        // Returns the raw period in seconds without unit formatting; with a clock of 0, the
        // division yields positive infinity.
        int reloadValueToUse;
        if (reloadValue == -1)
        {
            reloadValueToUse = Integer.parseInt(initializer.getAdditionalSettingOption(TIMER_RELOAD_VALUE));
        }
        else
        {
            reloadValueToUse = reloadValue;
        }
        
        double prescaler;
        String usePrescaler = initializer.getOptionByAlias(TIMER_PRESCALER_ENABLE);
        if (usePrescaler.equals(TIMER_PRESCALER_ENABLED))
        {
            // Prescaler text such as "1:16" gives the factor 16.
            prescaler = Integer.parseInt(initializer.getOption(TIMER_PRESCALER).replace("1:", ""));
        }
        else
        {
            prescaler = 1;
        }

        double clock;
        String clockOption = initializer.getOptionByAlias(TIMER_CLOCK_SOURCE);
        if (clockOption.equals(Timerv1DefaultMode.TIMER_CLOCK_SOURCE_EXTERNAL))
        {
            clock = getDoubleExtFreqFromString(initializer.getAdditionalSettingOption(Timerv1DefaultMode.TIMER_EXTERNAL_FREQUENCY));
        }
        else
        {
            clock = getInitializerClock();
        }

        // Period = prescaler / clock × (max − reload + 1). Example: 4 MHz timer clock, 1:4
        // prescaler, 16-bit mode, reload 0 gives 1e-6 × 65536 = 0.065536 s.
        double timerPeriod = prescaler / clock;
        timerPeriod = timerPeriod * (getReloadValue(reloadValueToUse, initializer.getOptionByAlias(TIMER_MODE).equals(TIMER_MODE_16BIT)) + 1);
        return timerPeriod;
    }

    /**
     * Computes the period of a timer for the given initializer and reload value;
     * 
     * @param initializer the initializer with the timer setting
     * @param reloadValue the value to be loaded in the timer reload value registers; -1 uses the stored one
     * @return the period of time, as a string
     */
    private String computeTimerPeriod(Initializer initializer, int reloadValue)
    {

        // "-" is returned when the clock is 0 or negative, so the viewer shows a dash instead of a
        // number.
        String returnValue = "-";
        int reloadValueToUse;
        if (reloadValue == -1)
        {
            reloadValueToUse = Integer.parseInt(initializer.getAdditionalSettingOption(TIMER_RELOAD_VALUE));
        }
        else
        {
            reloadValueToUse = reloadValue;
        }

        double prescaler;
        String usePrescaler = initializer.getOptionByAlias(TIMER_PRESCALER_ENABLE);
        if (usePrescaler.equals(TIMER_PRESCALER_ENABLED))
        {
            prescaler = Integer.parseInt(initializer.getOption(TIMER_PRESCALER).replace("1:", ""));
        }
        else
        {
            prescaler = 1;
        }

        double clock;
        String clockOption = initializer.getOptionByAlias(TIMER_CLOCK_SOURCE);

        if (clockOption.equals(Timerv1DefaultMode.TIMER_CLOCK_SOURCE_EXTERNAL))
        {
            clock = getDoubleExtFreqFromString(initializer.getAdditionalSettingOption(Timerv1DefaultMode.TIMER_EXTERNAL_FREQUENCY));
        }
        else
        {
            clock = getInitializerClock();
        }
        if (clock > 0)
        {
            double timerPeriod = prescaler / clock;
            double period = timerPeriod * (getReloadValue(reloadValueToUse, initializer.getOptionByAlias(TIMER_MODE).equals(TIMER_MODE_16BIT)) + 1);

            //transform the period into nanoseconds, microseconds, second, etc
            //find how many times the priodPerClock should be mul by 10
            int counter = 7;
            // The counter records the decimal shifts needed to reach at least 1: 0 shifts means
            // seconds, 1 to 3 ms, 4 to 6 us, and 7 or more ns. A period of 0 or less keeps 7 and
            // is shown in ns. For example, 2.048e-3 s needs 3 shifts and shows "2.048 ms"; 5e-7 s
            // needs 7 shifts and shows "500.0 ns".
            if (period > 0)
            {
                double scaledPeriod = period;
                counter = 0;
                while (scaledPeriod < 1)
                {
                    counter += 1;
                    scaledPeriod *= 10;
                }
            }

            //find the type of the period: ns? us, ms, etc
            String units;
            if (counter == 0)
            {
                period = roundFourDecimals(period);
                units = " s";
            }
            else if (counter > 3 + 3)
            {
                period = roundFourDecimals(period * 1e9);
                units = " ns";
            }
            else if (counter > 3)
            {
                period = roundFourDecimals(period * 1e6);
                units = " us";
            }
            else
            {
                period = roundFourDecimals(period * 1e3);
                units = " ms";
            }

            // The unit text starts with a space, unlike the period text stored by the
            // PERIOD_CHANGED handler.
            returnValue = Double.toString(period) + units;
        }

        return returnValue;
    }

     /**
     * Method that is used for computing the ticker period for the return call.
     * The period returned is the period of the ticker value times the number of times to call it.
     *
     * @param initializer the initializer who's ticker will be used to compute the time
     * @param tickerValue the time/call value
     * @return the time period at which the ticker should be called
     */
    private String computeTickerPeriod(Initializer initializer, int tickerValue)
    {
       
        // The reload is read from the model's selected initializer, while prescaler, clock and
        // mode come from the argument; every caller passes the selected initializer.
        String returnValue = "-";
        int reloadValue = Integer.parseInt(model.getSelectedInitializer().getAdditionalSettingOption(TIMER_RELOAD_VALUE));
        int reloadValueToUse;
        if (reloadValue == -1)
        {
            reloadValueToUse = Integer.parseInt(initializer.getAdditionalSettingOption(TIMER_RELOAD_VALUE));
        }
        else
        {
            reloadValueToUse = reloadValue;
        }

        double prescaler;
        String usePrescaler = initializer.getOptionByAlias(TIMER_PRESCALER_ENABLE);
        if (usePrescaler.equals(TIMER_PRESCALER_ENABLED))
        {
            prescaler = Integer.parseInt(initializer.getOption(TIMER_PRESCALER).replace("1:", ""));
        }
        else
        {
            prescaler = 1;
        }

        double clock;
        String clockOption = initializer.getOptionByAlias(TIMER_CLOCK_SOURCE);
        if (clockOption.equals(Timerv1DefaultMode.TIMER_CLOCK_SOURCE_EXTERNAL))
        {
            clock = getDoubleExtFreqFromString(initializer.getAdditionalSettingOption(Timerv1DefaultMode.TIMER_EXTERNAL_FREQUENCY));
        }
        else
        {
            clock = getInitializerClock();
        }

        if (clock > 0)
        {
            double timerPeriod = prescaler / clock;
            // The result is one timer period times tickerValue; a factor of 0 gives period 0,
            // which keeps the counter at 7 and prints "0.0 ns".
            double period = timerPeriod * (getReloadValue(reloadValueToUse, initializer.getOptionByAlias(TIMER_MODE).equals(TIMER_MODE_16BIT)) + 1) * tickerValue;

            //transform the period into nanoseconds, microseconds, second, etc
            //find how many times the priodPerClock should be mul by 10
            int counter = 7;
            if (period > 0)
            {
                double scaledPeriod = period;
                counter = 0;
                while (scaledPeriod < 1)
                {
                    counter += 1;
                    scaledPeriod *= 10;
                }
            }

            //find the type of the period: ns? us, ms, etc
            String units;
            if (counter == 0)
            {
                period = roundFourDecimals(period);
                units = " s";
            }
            else if (counter > 3 + 3)
            {
                period = roundFourDecimals(period * 1e9);
                units = " ns";
            }
            else if (counter > 3)
            {
                period = roundFourDecimals(period * 1e6);
                units = " us";
            }
            else
            {
                period = roundFourDecimals(period * 1e3);
                units = " ms";
            }

            returnValue = Double.toString(period) + units;
            
        }
        return returnValue;
    }

    /**
     * Round the given double number to at most four decimals
     *
     * @param d the number to be rounded
     * @return the rounded number
     */
    private double roundFourDecimals(double d)
    {
        // "#.####" keeps at most four fraction digits and no grouping, so 0.123456 becomes 0.1235
        // and tiny values such as 1e-7 become 0; the separator is forced to '.' so Double.valueOf
        // can parse the text under any default locale.
        DecimalFormat df = new DecimalFormat("#.####");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        return Double.valueOf(df.format(d));
    }

    /**
     * Computes the number that needs to be inserted in the tmr0 register
     * so that the desired period is obtained
     * 
     * @param desiredPeriod the wanted period, in seconds
     * @param initializer the initializer with the timer setting
     * @return the reload value, limited to the range of the selected timer mode
     */
    private int computeTimerReloadValue(double desiredPeriod, Initializer initializer)
    {
        // Inverse of the period formula: counts = period × clock / prescaler, truncated toward
        // zero, then reload = max − counts + 1, clamped to 0..max. Example: 1 MHz timer clock, no
        // prescaler, 8-bit, 100 us gives 100 counts and reload 156, and reload 156 gives back 100
        // us; 300 counts would give −44 and clamp to 0.
        double clock;
        String clockOption = initializer.getOptionByAlias(Timerv1DefaultMode.TIMER_CLOCK_SOURCE);
        if (clockOption.equals(Timerv1DefaultMode.TIMER_CLOCK_SOURCE_EXTERNAL))
        {
            clock = getDoubleExtFreqFromString(initializer.getAdditionalSettingOption(Timerv1DefaultMode.TIMER_EXTERNAL_FREQUENCY));
        }
        else
        {
            clock = getInitializerClock();
        }
        double prescaler;
        String usePrescaler = initializer.getOptionByAlias(TIMER_PRESCALER_ENABLE);
        if (usePrescaler.equals(TIMER_PRESCALER_ENABLED))
        {
            prescaler = Integer.parseInt(initializer.getOption(TIMER_PRESCALER).replace("1:", ""));
        }
        else
        {
            prescaler = 1;
        }
        double counts = desiredPeriod * clock / prescaler;
        int reloadValue = getReloadValue((int) counts, initializer.getOptionByAlias(Timerv1DefaultMode.TIMER_MODE).equals(Timerv1DefaultMode.TIMER_MODE_16BIT)) + 1;
        int maxReload;
        if (initializer.getOptionByAlias(Timerv1DefaultMode.TIMER_MODE).equals(Timerv1DefaultMode.TIMER_MODE_16BIT))
        {
            maxReload = Timerv1DefaultMode.MAX_RELOAD_VALUE_16BIT;
        }
        else
        {
            maxReload = Timerv1DefaultMode.MAX_RELOAD_VALUE_8BIT;
        }
        if (reloadValue > maxReload)
        {
            reloadValue = maxReload;
        }
        else if (reloadValue < 0)
        {
            reloadValue = 0;
        }
        return reloadValue;
    }

     /**
     * Returns the type of timer clock an SPI module can be linked to.
     * @return the timer clock type
     */
    public String getTimerFrequencyForSPI()
    {
        // Fixed answer for modules that ask which timer clock they can be linked to.
        return "prescaler";
    }

    /**
     * Returns the string negotiated to be used for frequencies: an unitizer is
     * to be added at the end of the value (kHz,MHz, etc)
     * @param freq the frequency in Hz
     * @return the frequency as a string with its unit
     */
    public String getStringFrequencyFromDouble(double freq)
    {
        // Scales the value to Hz, kHz or MHz and rounds it to four decimals; 100000 gives "100.0
        // kHz" and 4e6 gives "4.0 MHz", and getDoubleExtFreqFromString reads both back to the same
        // value.
        String suffix;
        if (freq < 1000)
        {
            suffix = " Hz";
        }
        else if (freq < 1e6)
        {
            suffix = " kHz";
            freq = freq / 1000;
        }
        else if (freq < 1e9)
        {
            suffix = " MHz";
            freq = freq / 1000000;

        }
        else
        {
            suffix = null;
        }
        return Double.toString(roundFourDecimals(freq)) + suffix;
    }

    /**
     * Module events need no reaction from this mode.
     */
    @Override
    public void moduleChanged(ModuleEvent me)
    {

    }
    
     /**
     * Method that checks of the new period inserted by the user is a realistic value;
     * ns, us, ms or s. The method returns the new period, double value; if the value is -1 then
     * the string didn't contain the correct unitizer or could not be parsed.
     *
     * @param period the period entered by the user
     */
    private double checkNewTimerPeriod(String period)
    {
        // Units are checked from the longest down to plain "s", because "ns", "us" and "ms" each
        // contain "s"; "2.5ms" gives 2.5 / 1e3 = 0.0025 s. Text without an "s" returns -1, as does
        // a number that fails to parse. Minus signs and spaces are removed, so "-5 us" reads as
        // 5e-6.
        String wantedPeriod = period;
        double returnValue = 0;

        //check if the new period contains the right units
        double multiplier = 1;
        //convert the new period in seconds
        if (wantedPeriod.contains("ns"))
        {
            wantedPeriod = wantedPeriod.replace("ns", "");
            multiplier = 1e9;
        }
        else if (wantedPeriod.contains("us"))
        {
            wantedPeriod = wantedPeriod.replace("us", "");
            multiplier = 1e6;
        }
        else if (wantedPeriod.contains("ms"))
        {
            wantedPeriod = wantedPeriod.replace("ms", "");
            multiplier = 1e3;
        }
        else if (wantedPeriod.contains("s"))
        {
            wantedPeriod = wantedPeriod.replace("s", "");
            multiplier = 1;
        }
        else
        {
            returnValue = -1;
        }

        if (returnValue != -1)
        {

            wantedPeriod = wantedPeriod.replaceAll("\\s", "");
            wantedPeriod = wantedPeriod.replaceAll("-", "");

            //try to create into a double
            try
            {
                returnValue = Double.parseDouble(wantedPeriod);
                returnValue = returnValue / multiplier;
            }
            catch (NumberFormatException e)
            {
                returnValue = -1;
            }
        }
        return returnValue;
    }

    /**
     * Returns the number of counts from the given value up to the maximum
     * value of the timer register (16 or 8 bits)
     * @param value the reload value
     * @param use16bit indicates if the is in 16 bit mode or not: true = 16 bit mode
     * @return the maximum register value minus the given value
     */
    private int getReloadValue( int value, boolean use16bit)
    {
        // Counts from value up to the register maximum; the period code adds one for the overflow
        // tick, e.g. 8-bit value 156 gives 99, which makes 100 ticks.
        if( use16bit)
        {
            return MAX_RELOAD_VALUE_16BIT - value;
        }
        return MAX_RELOAD_VALUE_8BIT - value;
    }

    /**
     * Returns the frequency in Hz for a string such as "100 kHz". The suffix (Hz, kHz, MHz) is found in the string;
     * if none of them is found, the default of 100 kHz is returned
     *
     * @param freq the string with the frequency
     * @return the double value of the string
     */
    private double getDoubleExtFreqFromString(String freq)
    {
        //replace the suffix of the string: hz, khz, mhz
        String denominator = freq.replaceAll("[^A-Za-z]", "");
        // Letters and number are split apart: "100 kHz" gives the unit "kHz" and the number 100,
        // and unit matching ignores case. An unknown or missing unit returns 100 kHz whatever the
        // number, and text with no digits makes parseDouble throw NumberFormatException.
        double doubleFreq = Double.parseDouble(freq.replaceAll("[^\\d.]", ""));

        if (denominator.equalsIgnoreCase("MHz"))
        {
            doubleFreq = doubleFreq * 1e6;
        }
        else if (denominator.equalsIgnoreCase("kHz"))
        {
            doubleFreq = doubleFreq * 1e3;

        }
        else if (!denominator.equalsIgnoreCase("Hz"))
        {
            //set the freq to default at 100kHz
            doubleFreq = 100 * 1e3;
        }
        return doubleFreq;
    }

    /**
     * Stores the newly allocated T0CKI pin and sets it up as a digital
     * input, starting value false, and wpu disabled.
     * @param pin the allocated pin
     * @param pinName the custom name given to the pin
     */
    private void setT0CKIPin(Pin pin, String pinName)
    {
        // Callers pass "T0CKI" as the name; the stored reference is what cleanUp, pinDeallocated
        // and the clock source handler later compare against or release.
        pinT0CKI = pin;
        pinT0CKI.setCustomName(pinName);
        pinT0CKI.setDirection(Pin.INPUT);
        pinT0CKI.setDigital(true);
        pinT0CKI.setStartingValue(false);
        pinT0CKI.enableWpu(false);
    }

    /**
     * Returns the time period, in seconds, from a string formated as: value, 'ns'
     * or 'us' or 's' or 'ms'
     * @param period the period string
     * @return the period in seconds
     */
    private double getDoublePeriodFromString(String period)
    {
        // Unit text is stripped in the order ns, us, ms, s so that no letter of a longer unit is
        // left behind; "10 us" gives 10 and then 1e-5 s, and text with no unit is taken as
        // seconds.
        double value = Double.parseDouble(period.replaceAll("ns", "").replaceAll("us", "")
                .replaceAll("ms", "").replaceAll("s", "").replaceAll(" ", ""));
        if (period.contains("ns"))
        {
            value = value / 1e9;
        }
        else if (period.contains("us"))
        {
            value = value / 1e6;
        }
        else if (period.contains("ms"))
        {
            value = value / 1e3;
        }
        return value;
    }
}
