/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): a change of MCC's own settings, such as "clockChanged".
 */
package com.microchip.mplab.modules.pcg.core.events;

public class PCGEvent
{
    private final String eventType;

    public PCGEvent(String eventType)
    {
        this.eventType = eventType;
    }

    public String getEventType()
    {
        return eventType;
    }
}
