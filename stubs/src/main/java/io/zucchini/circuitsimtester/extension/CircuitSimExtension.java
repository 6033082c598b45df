/*
 * Small replacement for the tester library the suites were written against, which no registry
 * serves; it drives the netlist simulator stand-in (package netlist).
 */
package io.zucchini.circuitsimtester.extension;

import io.zucchini.circuitsimtester.api.Button;
import io.zucchini.circuitsimtester.api.Clock;
import io.zucchini.circuitsimtester.api.InputPin;
import io.zucchini.circuitsimtester.api.OutputPin;
import io.zucchini.circuitsimtester.api.Ram;
import io.zucchini.circuitsimtester.api.Register;
import io.zucchini.circuitsimtester.api.Restrictor;
import io.zucchini.circuitsimtester.api.Rom;
import io.zucchini.circuitsimtester.api.Subcircuit;
import io.zucchini.circuitsimtester.api.SubcircuitComponent;
import io.zucchini.circuitsimtester.api.SubcircuitTest;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import netlist.Netlist;
import netlist.Simulation;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.TestInstancePostProcessor;

/**
 * Loads the circuit a test class names once, from the current folder, checks its restrictors
 * before any test, and fills the annotated fields of every instance. The simulation is shared by
 * all tests of the class, so state carries from one test to the next.
 */
public class CircuitSimExtension implements BeforeAllCallback, TestInstancePostProcessor
{
    private static final ExtensionContext.Namespace NAMESPACE = ExtensionContext.Namespace.create(CircuitSimExtension.class);

    private static final Map<Class<?>, String> KINDS = Map.of(InputPin.class, "Input Pin", OutputPin.class, "Output Pin",
            Register.class, "Register", Ram.class, "RAM", Rom.class, "ROM", Clock.class, "Clock", Button.class, "Button");

    private static final class Loaded
    {
        Simulation simulation;
        final Map<Field, Object> components = new HashMap<>();
    }

    @Override
    public void beforeAll(final ExtensionContext context) throws Exception
    {
        final Loaded loaded = loaded(context);
        for (Class<? extends Restrictor> restrictor : context.getRequiredTestClass().getAnnotation(SubcircuitTest.class).restrictors())
            restrictor.getConstructor().newInstance().validate(new Subcircuit(loaded.simulation));
    }

    @Override
    public void postProcessTestInstance(final Object testInstance, final ExtensionContext context) throws Exception
    {
        for (Map.Entry<Field, Object> entry : loaded(context).components.entrySet())
        {
            entry.getKey().setAccessible(true);
            entry.getKey().set(testInstance, entry.getValue());
        }
    }

    // With a per-class lifecycle the instance is filled before beforeAll, so whichever comes first
    // loads, into the class's store.
    private static Loaded loaded(final ExtensionContext context)
    {
        final Class<?> testClass = context.getRequiredTestClass();
        return context.getStore(NAMESPACE).getOrComputeIfAbsent(testClass, key -> load(testClass), Loaded.class);
    }

    private static Loaded load(final Class<?> testClass)
    {
        final SubcircuitTest test = testClass.getAnnotation(SubcircuitTest.class);
        final Loaded loaded = new Loaded();
        try
        {
            loaded.simulation = new Simulation(Netlist.read(Path.of(test.file())), test.subcircuit());
        }
        catch (final IOException exc)
        {
            throw new IllegalStateException("Cannot read circuit file `" + test.file() + "' in the current folder (" + exc.getClass().getSimpleName() + ")", exc);
        }
        for (Field field : testClass.getDeclaredFields())
        {
            final SubcircuitComponent wanted = field.getAnnotation(SubcircuitComponent.class);
            if (wanted != null) loaded.components.put(field, find(loaded.simulation, field, wanted));
        }
        return loaded;
    }

    private static Object find(final Simulation simulation, final Field field, final SubcircuitComponent wanted)
    {
        final String kind = wanted.type() == SubcircuitComponent.Type.TUNNEL ? "Tunnel" : KINDS.get(field.getType());
        final String label = wanted.label().isEmpty() ? field.getName() : wanted.label();
        final List<Simulation.Part> found = simulation.parts.stream()
                .filter(part -> part.kind.equals(kind) && (wanted.recursiveSearch() || part.depth == 0))
                .filter(part -> wanted.onlyInstance() || part.label.equals(label)).toList();
        final String what = kind + (wanted.onlyInstance() ? "" : " `" + label + "'") + " in `" + simulation.name + "'";
        if (found.size() != 1) throw new AssertionError("Expected one " + what + ", found " + found.size());
        final Simulation.Part part = found.get(0);
        if (part.bits != wanted.bits()) throw new AssertionError(what + " is " + part.bits + " bits wide, expected " + wanted.bits());
        try
        {
            return field.getType().getConstructor(Simulation.class, Simulation.Part.class).newInstance(simulation, part);
        }
        catch (final ReflectiveOperationException exc)
        {
            throw new IllegalStateException(exc);
        }
    }
}
