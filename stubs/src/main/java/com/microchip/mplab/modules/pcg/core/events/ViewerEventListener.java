/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): listens to a module's screen.
 */
package com.microchip.mplab.modules.pcg.core.events;

public interface ViewerEventListener
{
    void viewerChanged(ViewerEvent ve);
}
