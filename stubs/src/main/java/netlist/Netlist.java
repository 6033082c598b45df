/*
 * Stand-in for the circuit simulator that the tester library normally drives, which no registry
 * serves. It implements the plain text netlist format of stubs/netlist.md, not the simulator's own
 * file format: this class reads a file of circuits, Simulation runs one of them.
 */
package netlist;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Netlist
{
    /** The kinds of stubs/netlist.md, each with the category the restrictors use. */
    static final Map<String, String> CATEGORIES = new HashMap<>();

    static
    {
        for (String kind : List.of("Input Pin", "Output Pin", "Constant", "Tunnel", "Splitter", "Transistor", "Clock"))
            CATEGORIES.put(kind, "Wiring");
        for (String kind : List.of("AND", "OR", "NAND", "NOR", "XOR", "NOT"))
            CATEGORIES.put(kind, "Gates");
        for (String kind : List.of("Multiplexer", "Decoder", "Priority Encoder"))
            CATEGORIES.put(kind, "Plexer");
        CATEGORIES.put("Adder", "Arithmetic");
        for (String kind : List.of("Register", "RAM", "ROM"))
            CATEGORIES.put(kind, "Memory");
        CATEGORIES.put("Button", "Input/Output");
    }

    /** One component line: its kind, keys and nets. */
    static final class Line
    {
        final int number;
        final String kind;
        final Map<String, String> keys = new HashMap<>();
        final List<String> nets = new ArrayList<>();

        Line(final int number, final String kind)
        {
            this.number = number;
            this.kind = kind;
        }

        int key(final String name, final int otherwise)
        {
            return keys.containsKey(name) ? Integer.decode(keys.get(name)) : otherwise;
        }

        String placed()
        {
            return kind.startsWith("Subcircuit ") ? kind.substring("Subcircuit ".length()) : null;
        }
    }

    static final class Circuit
    {
        final String name;
        final List<Line> lines = new ArrayList<>();
        /** Net name to width, filled by widths(). */
        Map<String, Integer> widths;

        Circuit(final String name)
        {
            this.name = name;
        }

        /** The Input Pin and Output Pin lines, in the order a placed subcircuit binds them. */
        List<Line> pins()
        {
            return lines.stream().filter(l -> l.kind.equals("Input Pin") || l.kind.equals("Output Pin")).toList();
        }
    }

    final Map<String, Circuit> circuits = new LinkedHashMap<>();
    private final String file;

    private Netlist(final String file)
    {
        this.file = file;
    }

    public static Netlist read(final Path path) throws IOException
    {
        final Netlist netlist = new Netlist(path.getFileName().toString());
        Circuit circuit = null;
        int number = 0;
        for (String text : Files.readAllLines(path))
        {
            ++number;
            text = text.strip();
            if (text.isEmpty() || text.startsWith("#")) continue;
            if (text.startsWith("circuit "))
            {
                circuit = new Circuit(text.substring("circuit ".length()).strip());
                netlist.circuits.put(circuit.name, circuit);
                continue;
            }
            final int colon = text.indexOf(':');
            if (circuit == null || colon < 0) throw netlist.error(number, "expected `circuit <name>' or `<kind> ... : <nets>'");
            final List<String> kindWords = new ArrayList<>();
            final Map<String, String> keys = new HashMap<>();
            for (String word : text.substring(0, colon).trim().split("\\s+"))
            {
                final int eq = word.indexOf('=');
                if (eq > 0) keys.put(word.substring(0, eq), word.substring(eq + 1));
                else if (keys.isEmpty()) kindWords.add(word);
                else throw netlist.error(number, "`" + word + "' is not key=value");
            }
            final Line line = new Line(number, String.join(" ", kindWords));
            if (line.placed() == null && !CATEGORIES.containsKey(line.kind)) throw netlist.error(number, "unknown kind `" + line.kind + "'");
            line.keys.putAll(keys);
            for (String net : text.substring(colon + 1).trim().split("\\s+"))
                if (!net.isEmpty()) line.nets.add(net);
            circuit.lines.add(line);
        }
        return netlist;
    }

    Circuit circuit(final String name)
    {
        final Circuit circuit = circuits.get(name);
        if (circuit == null) throw new IllegalArgumentException(file + " has no circuit `" + name + "'");
        return circuit;
    }

    IllegalArgumentException error(final int line, final String message)
    {
        return new IllegalArgumentException(file + " line " + line + ": " + message);
    }

    /** Fills and returns the net widths of a circuit, failing on a net whose components disagree. */
    Map<String, Integer> widths(final Circuit circuit, final List<String> placing)
    {
        if (circuit.widths != null) return circuit.widths;
        if (placing.contains(circuit.name)) throw new IllegalArgumentException(file + ": circuit `" + circuit.name + "' places itself");
        placing.add(circuit.name);
        final Map<String, Integer> widths = new HashMap<>();
        for (Line line : circuit.lines)
        {
            final int[] ports = portWidths(line, placing);
            if (ports.length != line.nets.size()) throw error(line.number, line.kind + " takes " + ports.length + " nets, not " + line.nets.size());
            for (int i = 0; i < ports.length; ++i)
            {
                final Integer known = widths.putIfAbsent(line.nets.get(i), ports[i]);
                if (known != null && known != ports[i])
                    throw error(line.number, "net `" + line.nets.get(i) + "' is " + known + " bits wide elsewhere in `" + circuit.name + "', " + ports[i] + " here");
            }
        }
        placing.remove(circuit.name);
        return circuit.widths = widths;
    }

    /** The width of each port of a line, in the order of its nets. */
    int[] portWidths(final Line line, final List<String> placing)
    {
        final int bits = line.key("bits", 1);
        final int nets = line.nets.size();
        if (line.placed() != null)
        {
            final Circuit inner = circuit(line.placed());
            final Map<String, Integer> innerWidths = widths(inner, placing);
            return inner.pins().stream().mapToInt(pin -> innerWidths.get(pin.nets.get(0))).toArray();
        }
        switch (line.kind)
        {
            case "Splitter":
            {
                final String[] parts = line.keys.getOrDefault("parts", "").split(",");
                final int[] ports = new int[parts.length + 1];
                for (int i = 0; i < parts.length; ++i)
                {
                    ports[i + 1] = Integer.parseInt(parts[i].trim());
                    ports[0] += ports[i + 1];
                }
                return ports;
            }
            case "Transistor":
                return new int[] {1, bits, bits};
            case "AND": case "OR": case "NAND": case "NOR": case "XOR":
                return filled(Math.max(nets, 3), bits, -1, 0);
            case "NOT":
                return new int[] {bits, bits};
            case "Multiplexer":
                return filled(nets, bits, 0, selectBits(line, nets - 2));
            case "Decoder":
                return filled(nets, 1, 0, selectBits(line, nets - 1));
            case "Priority Encoder":
                return filled(nets, 1, nets - 1, selectBits(line, nets - 2));
            case "Adder":
                return new int[] {bits, bits, 1, bits, 1};
            case "Register":
                return new int[] {bits, 1, 1, 1, bits};
            case "RAM":
                return new int[] {line.key("addrbits", 1), bits, 1, 1, bits};
            case "ROM":
                return new int[] {line.key("addrbits", 1), bits};
            default:
                return new int[] {bits};
        }
    }

    private int selectBits(final Line line, final int inputs)
    {
        final int k = Integer.numberOfTrailingZeros(Math.max(inputs, 1));
        if (inputs < 2 || inputs != 1 << k) throw error(line.number, line.kind + " needs a power of two of inputs or outputs, not " + inputs);
        return k;
    }

    /** count ports of width, but the port at index (if any) of width other. */
    private static int[] filled(final int count, final int width, final int index, final int other)
    {
        final int[] ports = new int[count];
        Arrays.fill(ports, width);
        if (index >= 0) ports[index] = other;
        return ports;
    }
}
