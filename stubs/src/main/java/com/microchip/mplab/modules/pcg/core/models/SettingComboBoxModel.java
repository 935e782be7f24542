/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): a combo box model of a setting's options.
 */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Setting;

import javax.swing.DefaultComboBoxModel;

@SuppressWarnings("serial")
public class SettingComboBoxModel extends DefaultComboBoxModel<String>
{
    public SettingComboBoxModel(Setting setting)
    {
        for (String option : setting.getOptionAliases())
        {
            addElement(option);
        }
    }
}
