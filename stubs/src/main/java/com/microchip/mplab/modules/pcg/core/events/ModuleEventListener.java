/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): a module that listens to the other modules.
 */
package com.microchip.mplab.modules.pcg.core.events;

public interface ModuleEventListener
{
    void moduleChanged(ModuleEvent me);
}
