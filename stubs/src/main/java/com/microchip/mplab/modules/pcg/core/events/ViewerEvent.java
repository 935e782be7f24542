/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): what a module's screen tells its mode.
 */
package com.microchip.mplab.modules.pcg.core.events;

public class ViewerEvent
{
    private final String type;
    private final Object property;
    private final Object value;

    /**
     * @param type "action" or "setting"
     * @param property what changed
     * @param value its new value
     */
    public ViewerEvent(String type, Object property, Object value)
    {
        this.type = type;
        this.property = property;
        this.value = value;
    }

    public String getType()
    {
        return type;
    }

    public Object getProperty()
    {
        return property;
    }

    public Object getValue()
    {
        return value;
    }
}
