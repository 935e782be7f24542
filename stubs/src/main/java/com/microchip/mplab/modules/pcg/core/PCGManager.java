/*
 * Stand-in for MCC's PCG core (MPLAB Code Configurator): the manager of the device and its modules:
 * the system clock, the pins, the modules to generate, the listeners, code generation and the
 * project's configuration file.
 */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PCGManager
{
    private static PCGManager manager = new PCGManager();

    private double clockFrequency;
    private final List<ModuleMode> pcgListeners = new ArrayList<>();
    private final List<Pin> pins = new ArrayList<>();
    private final Set<ModuleMode> generateList = new LinkedHashSet<>();
    private final List<ModuleEventListener> moduleListeners = new ArrayList<>();

    public static PCGManager getManager()
    {
        return manager;
    }

    /** Starts over with a manager of no pins, no modules and no clock. */
    public static PCGManager newManager()
    {
        manager = new PCGManager();
        return manager;
    }

    /** The system clock, in Hz. */
    public double getClockFrequency()
    {
        return clockFrequency;
    }

    public void setClockFrequency(double clockFrequency)
    {
        this.clockFrequency = clockFrequency;
        for (ModuleMode listener : new ArrayList<>(pcgListeners))
        {
            listener.pcgSettingChanged(new PCGEvent("clockChanged"));
        }
    }

    public void addPCGListener(ModuleMode listener)
    {
        pcgListeners.add(listener);
    }

    public void removePCGListener(ModuleMode listener)
    {
        pcgListeners.remove(listener);
    }

    /** Adds a pin of the device. */
    public void addPin(Pin pin)
    {
        pins.add(pin);
    }

    /** True when a pin with that function is free or already held by the module. */
    public boolean isPinAvailable(String function, Module module)
    {
        return findPin(function, module) != null;
    }

    /** Gives the module a free pin with that function; null when there is none. */
    public Pin requestPin(String function, Module module)
    {
        Pin pin = findPin(function, module);
        if (pin != null)
        {
            pin.setModule(module);
        }
        return pin;
    }

    private Pin findPin(String function, Module module)
    {
        for (Pin pin : pins)
        {
            if (pin.hasFunction(function) && (pin.getModule() == null || pin.getModule() == module))
            {
                return pin;
            }
        }
        return null;
    }

    public void releasePin(Pin pin)
    {
        pin.setModule(null);
    }

    /** The pin manager's assign: the user gives the pin to the mode's module. */
    public void assignPin(Pin pin, ModuleMode mode)
    {
        pin.setModule(mode.moduleBase);
        mode.pinAllocated(pin);
    }

    /** The pin manager's unassign: the user takes the pin away from the mode's module. */
    public void unassignPin(Pin pin, ModuleMode mode)
    {
        pin.setModule(null);
        mode.pinDeallocated(pin);
    }

    public void addToGenerateList(ModuleMode mode)
    {
        generateList.add(mode);
    }

    public void removeFromGenerateList(ModuleMode mode)
    {
        generateList.remove(mode);
    }

    public Set<ModuleMode> getGenerateList()
    {
        return generateList;
    }

    /** MCC registers each module here to hear the others' events. */
    public void addModuleListener(ModuleEventListener listener)
    {
        moduleListeners.add(listener);
    }

    void fireModuleEvent(ModuleMode source, ModuleEvent event)
    {
        for (ModuleEventListener listener : new ArrayList<>(moduleListeners))
        {
            if (listener != source)
            {
                listener.moduleChanged(event);
            }
        }
    }

    /**
     * Generates the code of every module on the generate list into the folder, from the module's
     * templates and its saved configuration. Returns the files written.
     */
    public List<File> generate(File folder)
    {
        Configuration templates = new Configuration(Configuration.VERSION_2_3_32);
        templates.setClassForTemplateLoading(PCGManager.class, "/");
        List<File> written = new ArrayList<>();
        folder.mkdirs();
        for (ModuleMode mode : new ArrayList<>(generateList))
        {
            SaveConfigurationData saved = mode.getSaveConfiguration();
            Map<String, Object> data = new HashMap<>();
            data.put("module", mode.getModuleName());
            data.put("initializers", saved.getInitializers());
            data.put("settings", saved.getSettings());
            String base = mode.getModuleName().toLowerCase(Locale.ROOT);
            File c = new File(folder, base + ".c");
            File h = new File(folder, base + ".h");
            try (Writer cOut = new FileWriter(c); Writer hOut = new FileWriter(h))
            {
                templates.getTemplate(mode.getCTemplate()).process(data, cOut);
                templates.getTemplate(mode.getHTemplate()).process(data, hOut);
            }
            catch (IOException | TemplateException e)
            {
                System.err.println(mode.getModuleName() + ": code generation failed: " + e.getMessage());
                mode.codeGenerationFailed();
                continue;
            }
            written.add(c);
            written.add(h);
            mode.codeGenerationSuccessful();
        }
        return written;
    }

    /** Writes the saved configuration of every registered module into one file. */
    public void saveConfiguration(File file) throws IOException
    {
        Properties properties = new Properties();
        for (ModuleMode mode : modes())
        {
            String module = mode.getModuleName() + ".";
            SaveConfigurationData saved = mode.getSaveConfiguration();
            List<ReloadModuleData.ReloadedInitializer> initializers = saved.getInitializers();
            properties.setProperty(module + "initializers", Integer.toString(initializers.size()));
            for (int i = 0; i < initializers.size(); i++)
            {
                ReloadModuleData.ReloadedInitializer initializer = initializers.get(i);
                String prefix = module + i + ".";
                properties.setProperty(prefix + "name", initializer.getName());
                properties.setProperty(prefix + "comment", initializer.getComment());
                for (String name : iterable(initializer.getSettings()))
                {
                    properties.setProperty(prefix + "setting." + name, initializer.getOption(name));
                }
                for (String name : iterable(initializer.getAdditionalSettings()))
                {
                    properties.setProperty(prefix + "additional." + name, initializer.getAdditionalSetting(name));
                }
            }
            saved.getSettings().forEach((name, value) -> properties.setProperty(module + "setting." + name, value));
            saved.getUsedPins().forEach((pin, locked) -> properties.setProperty(module + "pin." + pin.getName(), locked.toString()));
        }
        try (Writer out = new FileWriter(file))
        {
            properties.store(out, "MCC configuration");
        }
    }

    /** Reads the file back and hands each registered module its saved configuration. */
    public void loadConfiguration(File file) throws IOException
    {
        Properties properties = new Properties();
        try (Reader in = new FileReader(file))
        {
            properties.load(in);
        }
        for (ModuleMode mode : modes())
        {
            String module = mode.getModuleName() + ".";
            String count = properties.getProperty(module + "initializers");
            if (count == null)
            {
                continue;
            }
            List<ReloadModuleData.ReloadedInitializer> initializers = new ArrayList<>();
            for (int i = 0; i < Integer.parseInt(count); i++)
            {
                String prefix = module + i + ".";
                initializers.add(new ReloadModuleData.ReloadedInitializer(properties.getProperty(prefix + "name"),
                        properties.getProperty(prefix + "comment"), withPrefix(properties, prefix + "setting."),
                        withPrefix(properties, prefix + "additional."), new LinkedHashMap<>()));
            }
            mode.reloadConfiguration(new ReloadModuleData(initializers, withPrefix(properties, module + "setting.")));
        }
    }

    private List<ModuleMode> modes()
    {
        List<ModuleMode> modes = new ArrayList<>();
        for (ModuleEventListener listener : moduleListeners)
        {
            if (listener instanceof ModuleMode)
            {
                modes.add((ModuleMode) listener);
            }
        }
        return modes;
    }

    private static Map<String, String> withPrefix(Properties properties, String prefix)
    {
        Map<String, String> found = new LinkedHashMap<>();
        for (String key : properties.stringPropertyNames())
        {
            if (key.startsWith(prefix))
            {
                found.put(key.substring(prefix.length()), properties.getProperty(key));
            }
        }
        return found;
    }

    private static <T> Iterable<T> iterable(java.util.Iterator<T> iterator)
    {
        return () -> iterator;
    }
}
