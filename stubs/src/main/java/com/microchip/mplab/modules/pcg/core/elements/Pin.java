/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): a pin of the device.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import com.microchip.mplab.modules.pcg.core.Module;

/**
 * A device pin, such as RA4 with the functions RA4/T0CKI, and the module that holds it.
 * The pin settings that a module makes are kept as given.
 */
public class Pin
{
    public static final String INPUT = "input";

    private final String name;
    private final String functionName;
    private Module module;
    private String customName;
    private String direction;
    private boolean digital;
    private boolean startingValue;
    private boolean wpu;

    public Pin(String name, String functionName)
    {
        this.name = name;
        this.functionName = functionName;
    }

    public String getName()
    {
        return name;
    }

    public String getFunctionName()
    {
        return functionName;
    }

    /** True when one of the pin's functions (RA4/T0CKI) is the given one. */
    public boolean hasFunction(String function)
    {
        return ("/" + functionName + "/").contains("/" + function + "/");
    }

    public Module getModule()
    {
        return module;
    }

    public void setModule(Module module)
    {
        this.module = module;
    }

    public void setCustomName(String customName)
    {
        this.customName = customName;
    }

    public void setDirection(String direction)
    {
        this.direction = direction;
    }

    public void setDigital(boolean digital)
    {
        this.digital = digital;
    }

    public void setStartingValue(boolean startingValue)
    {
        this.startingValue = startingValue;
    }

    public void enableWpu(boolean wpu)
    {
        this.wpu = wpu;
    }
}
