/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): one peripheral of the device, such as TMR0.
 */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;

public class Module
{
    private final String name;
    private final ModuleData moduleData;

    public Module(String name, ModuleData moduleData)
    {
        this.name = name;
        this.moduleData = moduleData;
    }

    public String getName()
    {
        return name;
    }

    public ModuleData getModuleData()
    {
        return moduleData;
    }
}
