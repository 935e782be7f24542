/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): the model of a timer module, which adds
 * the callback rate (how many timer interrupts make one callback) to the module's configuration.
 */
package com.microchip.mplab.modules.pcg.modules.models;

import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

public class TimerDefaultModel extends ModuleConfigurationModel
{
    private int tickerFactor;

    /**
     * @param type the kind of timer, such as "Timer"
     * @param instance the timer's number, such as "0"
     */
    public TimerDefaultModel(String type, String instance)
    {
    }

    public void setTickerFactor(int tickerFactor)
    {
        this.tickerFactor = tickerFactor;
    }

    public String getTickerFactor()
    {
        return Integer.toString(tickerFactor);
    }

    public int getTickerFactorInt()
    {
        return tickerFactor;
    }
}
