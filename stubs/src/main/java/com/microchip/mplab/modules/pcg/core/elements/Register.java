/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): a register of a module.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Arrays;
import java.util.List;

/**
 * A register: its name, reset value and bit fields. The module's data holds one of each;
 * every initializer holds its own copy with its own value.
 */
public class Register
{
    private final String name;
    private final int resetValue;
    private final List<Setting> settings;
    private int value;

    public Register(String name, int resetValue, Setting... settings)
    {
        this(name, resetValue, Arrays.asList(settings));
    }

    private Register(String name, int resetValue, List<Setting> settings)
    {
        this.name = name;
        this.resetValue = resetValue;
        this.settings = settings;
        this.value = resetValue;
    }

    /** A fresh copy of this register at its reset value, for one initializer. */
    public Register getRegisterInterface()
    {
        return new Register(name, resetValue, settings);
    }

    public String getName()
    {
        return name;
    }

    public List<Setting> getSettings()
    {
        return settings;
    }

    public int getValue()
    {
        return value;
    }

    void setValue(int value)
    {
        this.value = value;
    }
}
