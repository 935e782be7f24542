/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): the base of a module's mode, the part of a
 * module that MCC calls. It keeps the mode's open alerts and hands its requests on to the PCGManager.
 */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ModuleMode
{
    protected Module moduleBase;
    private final String modeName;
    private final Map<Integer, String> alerts = new LinkedHashMap<>();

    public ModuleMode(Module moduleBase, String modeName)
    {
        this.moduleBase = moduleBase;
        this.modeName = modeName;
    }

    public String getModuleName()
    {
        return moduleBase.getName();
    }

    public String getModeName()
    {
        return modeName;
    }

    public ModuleData getModuleData()
    {
        return moduleBase.getModuleData();
    }

    /** Opens the alert of that id, printing it when it is new. */
    public void reportAlert(int id, String text)
    {
        if (!text.equals(alerts.put(id, text)))
        {
            System.out.println(getModuleName() + ": " + text);
        }
    }

    public void removeAlert(int id)
    {
        String text = alerts.remove(id);
        if (text != null)
        {
            System.out.println(getModuleName() + ": alert removed: " + text);
        }
    }

    /** The open alerts, by id. */
    public Map<Integer, String> getAlerts()
    {
        return alerts;
    }

    public void addToGenerateList()
    {
        PCGManager.getManager().addToGenerateList(this);
    }

    public void removeFromGenerateList()
    {
        PCGManager.getManager().removeFromGenerateList(this);
    }

    /** MCC brings the module's tab forward; the example has one window, so the screen takes the focus. */
    public void needsFocus()
    {
        if (getViewer() != null)
        {
            getViewer().requestFocusInWindow();
        }
    }

    /** Hands the event to every other module that listens. */
    public void fireModuleEvent(String property, Object value, Object oldValue)
    {
        PCGManager.getManager().fireModuleEvent(this, new ModuleEvent(getModuleName(), property, value, oldValue));
    }

    /** Adds an interrupt source of the module; the stand-in has no interrupt manager to order them by priority. */
    public void addToIntSrcList(String name, String display, String priority)
    {
        getDataModel().addInterrupt(name, display);
    }

    public void removeFromIntSrcList(String name)
    {
        getDataModel().removeInterrupt(name);
    }

    public void removeAllInterrupts()
    {
        getDataModel().removeAllInterrupts();
    }

    /** Called by the pin manager when a pin is assigned to the module. */
    public String pinAllocated(Pin pin)
    {
        return null;
    }

    /** Called by the pin manager when a pin is taken away from the module. */
    public void pinDeallocated(Pin pin)
    {
    }

    public abstract ModeContainer getViewer();

    public abstract void enableMode();

    public abstract void additionalActions();

    public abstract void cleanUp();

    public abstract SaveConfigurationData getSaveConfiguration();

    public abstract String getConfigurationDescription();

    public abstract void codeGenerationSuccessful();

    public abstract void codeGenerationFailed();

    public abstract ModuleConfigurationModel getDataModel();

    public abstract String reloadConfiguration(ReloadModuleData data);

    public abstract String getCTemplate();

    public abstract String getHTemplate();

    public abstract void pcgSettingChanged(PCGEvent evt);
}
