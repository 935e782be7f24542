/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): what a module gives MCC to save
 * in the project's configuration and to generate its code from.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SaveConfigurationData
{
    private final List<ReloadModuleData.ReloadedInitializer> initializers = new ArrayList<>();
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<Pin, Boolean> usedPins = new LinkedHashMap<>();

    /** Keeps each initializer's name, comment, options by setting name, register values and additional settings. */
    public SaveConfigurationData(List<Initializer> initializers)
    {
        for (Initializer initializer : initializers)
        {
            Map<String, String> options = new LinkedHashMap<>();
            Map<String, String> registers = new LinkedHashMap<>();
            for (Register register : initializer.getRegisters())
            {
                registers.put(register.getName(), String.format("0x%02X", register.getValue()));
                for (Setting setting : register.getSettings())
                {
                    options.put(setting.getName(), setting.read(register.getValue()));
                }
            }
            this.initializers.add(new ReloadModuleData.ReloadedInitializer(initializer.getName(), initializer.getComment(),
                    options, new LinkedHashMap<>(initializer.getAdditionalSettings()), registers));
        }
    }

    /** A setting of the module that no initializer holds. */
    public void addSetting(String name, String value)
    {
        settings.put(name, value);
    }

    public void addUsedPin(Pin pin, boolean locked)
    {
        usedPins.put(pin, locked);
    }

    public List<ReloadModuleData.ReloadedInitializer> getInitializers()
    {
        return initializers;
    }

    public Map<String, String> getSettings()
    {
        return settings;
    }

    public Map<Pin, Boolean> getUsedPins()
    {
        return usedPins;
    }
}
