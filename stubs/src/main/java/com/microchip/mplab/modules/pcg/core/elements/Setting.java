/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): one bit field of a register.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bit field of a register: either a list of options (option alias to field value),
 * or, when it has no options, a plain number that must fit its width.
 */
public class Setting
{
    private final String name;
    private final String alias;
    private final int position;
    private final int width;
    private final Map<String, Integer> options = new LinkedHashMap<>();

    public Setting(String name, String alias, int position, int width)
    {
        this.name = name;
        this.alias = alias;
        this.position = position;
        this.width = width;
    }

    /** Adds an option, in order; returns this setting. */
    public Setting option(String optionAlias, int fieldValue)
    {
        options.put(optionAlias, fieldValue);
        return this;
    }

    public String getName()
    {
        return name;
    }

    public String getAlias()
    {
        return alias;
    }

    /** The option aliases, in order; empty for a number field. */
    public Iterable<String> getOptionAliases()
    {
        return options.keySet();
    }

    /** Writes the option's field value into the register value and returns the new register value. */
    int write(int registerValue, String option)
    {
        Integer field = options.isEmpty() ? Integer.valueOf(option) : options.get(option);
        int mask = (1 << width) - 1;
        if (field == null || field < 0 || field > mask)
        {
            throw new IllegalArgumentException(alias + " has no option " + option);
        }
        return (registerValue & ~(mask << position)) | (field << position);
    }

    /** Reads the option that the register value holds in this field. */
    String read(int registerValue)
    {
        int field = (registerValue >> position) & ((1 << width) - 1);
        if (options.isEmpty())
        {
            return Integer.toString(field);
        }
        for (Map.Entry<String, Integer> option : options.entrySet())
        {
            if (option.getValue() == field)
            {
                return option.getKey();
            }
        }
        return null;
    }
}
