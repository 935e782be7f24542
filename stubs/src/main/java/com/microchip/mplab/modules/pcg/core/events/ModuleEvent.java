/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): what one module tells the others.
 */
package com.microchip.mplab.modules.pcg.core.events;

public class ModuleEvent
{
    private final String moduleName;
    private final String property;
    private final Object value;
    private final Object oldValue;

    public ModuleEvent(String moduleName, String property, Object value, Object oldValue)
    {
        this.moduleName = moduleName;
        this.property = property;
        this.value = value;
        this.oldValue = oldValue;
    }

    /** The module that fired the event, such as TMR0. */
    public String getModuleName()
    {
        return moduleName;
    }

    public String getProperty()
    {
        return property;
    }

    public Object getValue()
    {
        return value;
    }

    public Object getOldValue()
    {
        return oldValue;
    }
}
