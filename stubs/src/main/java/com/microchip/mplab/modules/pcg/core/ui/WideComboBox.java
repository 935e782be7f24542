/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): the combo box that MCC's screens use.
 */
package com.microchip.mplab.modules.pcg.core.ui;

import javax.swing.JComboBox;

@SuppressWarnings({"serial", "rawtypes"})
public class WideComboBox extends JComboBox
{
}
