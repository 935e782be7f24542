/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): one initializer of a module.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An initializer: a name, a comment, its own copies of the module's registers and its
 * additional settings (name to text). Options are read from and written to the register bits.
 */
public class Initializer
{
    private String name;
    private String comment = "";
    private final List<Register> registers = new ArrayList<>();
    private final Map<String, String> additionalSettings = new LinkedHashMap<>();

    public Initializer(String name)
    {
        this.name = name;
    }

    /** The given name when no initializer has it, else the first free of name1, name2, ... */
    public static String getInitializerUniqueName(String name, List<Initializer> initializers)
    {
        String unique = name;
        for (int i = 1; nameTaken(unique, initializers); i++)
        {
            unique = name + i;
        }
        return unique;
    }

    private static boolean nameTaken(String name, List<Initializer> initializers)
    {
        for (Initializer initializer : initializers)
        {
            if (initializer.getName().equals(name))
            {
                return true;
            }
        }
        return false;
    }

    public void add(Register register)
    {
        registers.add(register);
    }

    public List<Register> getRegisters()
    {
        return registers;
    }

    public void setOptionByAlias(String alias, String option)
    {
        write(alias, true, option);
    }

    public String getOptionByAlias(String alias)
    {
        return read(alias, true);
    }

    public void setOption(String settingName, String option)
    {
        write(settingName, false, option);
    }

    public String getOption(String settingName)
    {
        return read(settingName, false);
    }

    private void write(String key, boolean byAlias, String option)
    {
        Register register = registerOf(key, byAlias);
        register.setValue(settingOf(register, key, byAlias).write(register.getValue(), option));
    }

    private String read(String key, boolean byAlias)
    {
        Register register = registerOf(key, byAlias);
        return settingOf(register, key, byAlias).read(register.getValue());
    }

    private Register registerOf(String key, boolean byAlias)
    {
        for (Register register : registers)
        {
            if (settingOf(register, key, byAlias) != null)
            {
                return register;
            }
        }
        throw new IllegalArgumentException("No setting " + key + " in initializer " + name);
    }

    private static Setting settingOf(Register register, String key, boolean byAlias)
    {
        for (Setting setting : register.getSettings())
        {
            if (key.equals(byAlias ? setting.getAlias() : setting.getName()))
            {
                return setting;
            }
        }
        return null;
    }

    public String getAdditionalSettingOption(String settingName)
    {
        return additionalSettings.get(settingName);
    }

    public void setAdditionalSetting(String settingName, String value)
    {
        additionalSettings.put(settingName, value);
    }

    public Map<String, String> getAdditionalSettings()
    {
        return additionalSettings;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }
}
