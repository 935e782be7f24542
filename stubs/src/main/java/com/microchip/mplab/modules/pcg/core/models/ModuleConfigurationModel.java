/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): a module's initializers, the selected one,
 * and the module's interrupt sources.
 */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModuleConfigurationModel
{
    private final List<Initializer> initializers = new ArrayList<>();
    private int selected = -1;
    private final Map<String, String> interrupts = new LinkedHashMap<>();

    /** The live list of initializers. */
    public List<Initializer> getInitializers()
    {
        return initializers;
    }

    public void addInitializer(Initializer initializer)
    {
        initializers.add(initializer);
    }

    public Initializer setSelectedInitializer(int index)
    {
        selected = index;
        return initializers.get(index);
    }

    public Initializer getSelectedInitializer()
    {
        return initializers.get(selected);
    }

    public int getSelectedInitializerIndex()
    {
        return selected;
    }

    /** Removes the selected initializer and selects the one before it; the last one left stays. */
    public void removeSelectedInitializer()
    {
        if (initializers.size() > 1)
        {
            initializers.remove(selected);
            selected = Math.max(0, selected - 1);
        }
    }

    public void setSelectedInitializerName(String name)
    {
        getSelectedInitializer().setName(name);
    }

    public void setSelectedInitializerComment(String comment)
    {
        getSelectedInitializer().setComment(comment);
    }

    public void updateSelectedInitializer(String settingName, String option)
    {
        getSelectedInitializer().setOption(settingName, option);
    }

    public void updateSelectedInitializerByAlias(String alias, String option)
    {
        getSelectedInitializer().setOptionByAlias(alias, option);
    }

    public boolean anyInitializerUsesByAlias(String alias, String option)
    {
        for (Initializer initializer : initializers)
        {
            if (option.equals(initializer.getOptionByAlias(alias)))
            {
                return true;
            }
        }
        return false;
    }

    public boolean anyInitializerExceptSelectedUsesByAlias(String alias, String option)
    {
        for (int i = 0; i < initializers.size(); i++)
        {
            if (i != selected && option.equals(initializers.get(i).getOptionByAlias(alias)))
            {
                return true;
            }
        }
        return false;
    }

    public void addInterrupt(String name, String display)
    {
        interrupts.put(name, display);
    }

    public void removeInterrupt(String name)
    {
        interrupts.remove(name);
    }

    public void removeAllInterrupts()
    {
        interrupts.clear();
    }

    public boolean usesInterrupt(String name)
    {
        return interrupts.containsKey(name);
    }

    /** True when the module has any interrupt source. */
    public boolean getUseInterrupt()
    {
        return !interrupts.isEmpty();
    }

    public void cleanUp()
    {
        initializers.clear();
        selected = -1;
        interrupts.clear();
    }
}
