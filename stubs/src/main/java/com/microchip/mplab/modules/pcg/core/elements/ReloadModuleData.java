/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): a module's saved configuration,
 * handed back to its mode when a project is opened again.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReloadModuleData
{
    private final List<ReloadedInitializer> initializers;
    private final Map<String, String> otherSettings;

    public ReloadModuleData(List<ReloadedInitializer> initializers, Map<String, String> otherSettings)
    {
        this.initializers = initializers;
        this.otherSettings = otherSettings;
    }

    public Iterator<ReloadedInitializer> getInitializersIterator()
    {
        return initializers.iterator();
    }

    /** The module's other setting of that name, null when absent. */
    public String getOtherSettingOption(String name)
    {
        return otherSettings.get(name);
    }

    /** One saved initializer: name, comment, options by setting name, additional settings. */
    public static class ReloadedInitializer
    {
        private final String name;
        private final String comment;
        private final Map<String, String> options;
        private final Map<String, String> additionalSettings;
        private final Map<String, String> registers;

        /**
         * @param registers the register values, as hex text, for the code templates; may be empty
         */
        public ReloadedInitializer(String name, String comment, Map<String, String> options,
                Map<String, String> additionalSettings, Map<String, String> registers)
        {
            this.name = name;
            this.comment = comment;
            this.options = options;
            this.additionalSettings = additionalSettings;
            this.registers = registers;
        }

        public String getName()
        {
            return name;
        }

        public String getComment()
        {
            return comment;
        }

        /** The names of the saved settings. */
        public Iterator<String> getSettings()
        {
            return options.keySet().iterator();
        }

        public String getOption(String settingName)
        {
            return options.get(settingName);
        }

        public Iterator<String> getAdditionalSettings()
        {
            return additionalSettings.keySet().iterator();
        }

        public String getAdditionalSetting(String name)
        {
            return additionalSettings.get(name);
        }

        public Map<String, String> getRegisters()
        {
            return registers;
        }
    }
}
