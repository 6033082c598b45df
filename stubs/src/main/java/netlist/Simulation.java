/*
 * Stand-in for the circuit simulator that the tester library normally drives, which no registry
 * serves. It runs one circuit of a file in the netlist format of stubs/netlist.md: placed
 * subcircuits and splitters are flattened into single-bit wires, and every change settles by
 * re-evaluating the components that read a changed wire.
 */
package netlist;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Simulation
{
    private static final byte FLOATING = 2, CONFLICT = 3;
    private static final int SETTLE_BOUND = 1_000_000;

    /** One component of the flattened circuit. */
    public static final class Part
    {
        public final String kind, category, label, circuit;
        /** 0 for the simulated circuit's own components, more inside placed subcircuits. */
        public final int depth;
        public final int bits;
        final Netlist.Line line;
        /** The wires of each port, lowest bit first. */
        final int[][] ports;
        /** Ports from this index on are driven by the part. */
        final int firstOutput;
        final int[] slots;
        long state, next, nextAddress;
        int lastClock = -1;
        long[] memory;
        boolean queued;

        Part(final Netlist.Line line, final String circuit, final int depth, final int[][] ports)
        {
            this.line = line;
            this.kind = line.kind;
            this.category = Netlist.CATEGORIES.get(kind);
            this.label = line.keys.getOrDefault("label", "");
            this.circuit = circuit;
            this.depth = depth;
            this.bits = line.key("bits", 1);
            this.ports = ports;
            this.state = Long.decode(line.keys.getOrDefault("value", "0")) & (1L << bits) - 1;
            if (kind.equals("RAM") || kind.equals("ROM")) memory = new long[1 << line.key("addrbits", 1)];
            firstOutput = switch (kind)
            {
                case "Input Pin" -> depth == 0 ? 0 : 1;
                case "Constant", "Clock", "Button" -> 0;
                case "Decoder", "ROM" -> 1;
                case "Transistor" -> 2;
                case "Adder" -> 3;
                case "Register", "RAM" -> 4;
                case "Priority Encoder" -> ports.length - 2;
                case "Output Pin", "Tunnel" -> ports.length;
                default -> ports.length - 1;
            };
            slots = new int[ports.length];
        }
    }

    public final List<Part> parts = new ArrayList<>();
    public final String name;
    private final Netlist netlist;
    /** Union-find over the bits of every net, until wires are numbered. */
    private final List<Integer> bitParent = new ArrayList<>();
    private final List<String> bitName = new ArrayList<>();
    private byte[] wire;
    private String[] wireName;
    private int[][] wireSlots, wireReaders;
    private byte[] slot;
    private int[] slotWire;
    private int conflicts;
    private final ArrayDeque<Part> queue = new ArrayDeque<>();
    private final List<Part> pending = new ArrayList<>();

    public Simulation(final Netlist netlist, final String circuit)
    {
        this.netlist = netlist;
        this.name = circuit;
        flatten(netlist.circuit(circuit), 0, null);
        numberWires();
        parts.forEach(this::enqueue);
        settle();
    }

    private int newBit(final String name)
    {
        bitParent.add(bitParent.size());
        bitName.add(name);
        return bitParent.size() - 1;
    }

    private int root(int bit)
    {
        while (bitParent.get(bit) != bit) bit = bitParent.get(bit);
        return bit;
    }

    private void join(final int[] a, final int[] b)
    {
        for (int i = 0; i < a.length; ++i)
        {
            final int x = root(a[i]), y = root(b[i]);
            // The outer or earlier net names the wire.
            bitParent.set(Math.max(x, y), Math.min(x, y));
        }
    }

    /** Adds the parts of a circuit; binding, for a placed one, holds the outer bits of its pins. */
    private void flatten(final Netlist.Circuit circuit, final int depth, final List<int[]> binding)
    {
        final Map<String, int[]> nets = new HashMap<>();
        netlist.widths(circuit, new ArrayList<>()).forEach((net, width) -> {
            final int[] bits = new int[width];
            for (int i = 0; i < width; ++i) bits[i] = newBit(circuit.name + ": " + net + (width > 1 ? "[" + i + "]" : ""));
            nets.put(net, bits);
        });
        for (Netlist.Line line : circuit.lines)
        {
            final int[][] ports = line.nets.stream().map(net -> nets.get(net).clone()).toArray(int[][]::new);
            if (line.placed() != null)
            {
                flatten(netlist.circuit(line.placed()), depth + 1, List.of(ports));
            } else if (line.kind.equals("Splitter"))
            {
                int offset = 0;
                for (int i = 1; i < ports.length; ++i)
                {
                    join(Arrays.copyOfRange(ports[0], offset, offset + ports[i].length), ports[i]);
                    offset += ports[i].length;
                }
            } else
            {
                parts.add(new Part(line, circuit.name, depth, ports));
            }
        }
        if (binding != null)
        {
            final List<Netlist.Line> pins = circuit.pins();
            for (int i = 0; i < pins.size(); ++i) join(nets.get(pins.get(i).nets.get(0)), binding.get(i));
        }
    }

    private void numberWires()
    {
        final int[] number = new int[bitParent.size()];
        final List<String> names = new ArrayList<>();
        for (int bit = 0; bit < number.length; ++bit)
        {
            final int root = root(bit);
            if (root == bit)
            {
                number[bit] = names.size();
                names.add(bitName.get(bit));
            } else number[bit] = number[root];
        }
        wire = new byte[names.size()];
        Arrays.fill(wire, FLOATING);
        wireName = names.toArray(new String[0]);
        final List<List<Integer>> drivers = new ArrayList<>(), readers = new ArrayList<>();
        for (int w = 0; w < wire.length; ++w)
        {
            drivers.add(new ArrayList<>());
            readers.add(new ArrayList<>());
        }
        final List<Integer> slotWires = new ArrayList<>();
        for (int p = 0; p < parts.size(); ++p)
        {
            final Part part = parts.get(p);
            for (int port = 0; port < part.ports.length; ++port)
            {
                part.slots[port] = slotWires.size();
                for (int i = 0; i < part.ports[port].length; ++i)
                {
                    final int w = part.ports[port][i] = number[part.ports[port][i]];
                    if (port >= part.firstOutput)
                    {
                        drivers.get(w).add(slotWires.size());
                        slotWires.add(w);
                    } else if (part.firstOutput < part.ports.length && !readers.get(w).contains(p)) readers.get(w).add(p);
                }
            }
        }
        wireSlots = drivers.stream().map(l -> l.stream().mapToInt(Integer::intValue).toArray()).toArray(int[][]::new);
        wireReaders = readers.stream().map(l -> l.stream().mapToInt(Integer::intValue).toArray()).toArray(int[][]::new);
        slotWire = slotWires.stream().mapToInt(Integer::intValue).toArray();
        slot = new byte[slotWire.length];
        Arrays.fill(slot, FLOATING);
    }

    private void enqueue(final Part part)
    {
        if (part.queued) return;
        part.queued = true;
        queue.add(part);
    }

    /** The value of a port, or -1 when any of its bits floats. */
    public long read(final Part part, final int port)
    {
        long value = 0;
        final int[] wires = part.ports[port];
        for (int i = 0; i < wires.length; ++i)
        {
            if (wire[wires[i]] >= FLOATING) return -1;
            value |= (long) wire[wires[i]] << i;
        }
        return value;
    }

    /** Drives an output port with value, or leaves it floating when value is -1. */
    private void drive(final Part part, final int port, final long value)
    {
        for (int i = 0; i < part.ports[port].length; ++i)
            driveBit(part.slots[port] + i, value < 0 ? FLOATING : (byte) (value >>> i & 1));
    }

    private void driveBit(final int s, final byte value)
    {
        if (slot[s] == value) return;
        slot[s] = value;
        final int w = slotWire[s];
        byte resolved = FLOATING;
        for (int other : wireSlots[w])
        {
            if (slot[other] == FLOATING) continue;
            if (resolved == FLOATING) resolved = slot[other];
            else if (resolved != slot[other]) resolved = CONFLICT;
        }
        if (resolved == wire[w]) return;
        conflicts += (resolved == CONFLICT ? 1 : 0) - (wire[w] == CONFLICT ? 1 : 0);
        wire[w] = resolved;
        for (int reader : wireReaders[w]) enqueue(parts.get(reader));
    }

    /** Re-evaluates until nothing changes, committing clocked writes together at each edge. */
    private void settle()
    {
        int budget = SETTLE_BOUND;
        while (true)
        {
            while (!queue.isEmpty())
            {
                if (--budget < 0) throw new IllegalStateException("Circuit `" + name + "' does not settle");
                final Part part = queue.poll();
                part.queued = false;
                evaluate(part);
            }
            if (pending.isEmpty()) break;
            for (Part part : pending)
            {
                if (part.memory != null) part.memory[(int) part.nextAddress] = part.next;
                else part.state = part.next;
                enqueue(part);
            }
            pending.clear();
        }
        if (conflicts > 0)
        {
            for (int w = 0; w < wire.length; ++w)
                if (wire[w] == CONFLICT) throw new IllegalStateException("Drivers disagree on net `" + wireName[w] + "'");
        }
    }

    /** Sets the value a top-level input pin, clock or button drives, then settles. */
    public void set(final Part part, final long value)
    {
        part.state = value;
        enqueue(part);
        settle();
    }

    /** Settles after a memory's words were changed from outside. */
    public void changed(final Part part)
    {
        enqueue(part);
        settle();
    }

    public long[] memory(final Part part)
    {
        return part.memory;
    }

    /** True when a clock input went from 0 to 1 since the part last looked. */
    private boolean rose(final Part part, final int port)
    {
        final int clock = (int) read(part, port);
        final boolean rose = part.lastClock == 0 && clock == 1;
        part.lastClock = clock;
        return rose;
    }

    private void evaluate(final Part part)
    {
        switch (part.kind)
        {
            case "Input Pin", "Constant", "Clock", "Button" -> {
                if (part.firstOutput == 0) drive(part, 0, part.state);
            }
            case "Output Pin", "Tunnel" -> {
            }
            case "Transistor" -> {
                final boolean conducts = read(part, 0) == (part.line.keys.getOrDefault("type", "n").equals("p") ? 0 : 1);
                for (int i = 0; i < part.bits; ++i)
                {
                    final byte source = wire[part.ports[1][i]];
                    driveBit(part.slots[2] + i, conducts && source < FLOATING ? source : FLOATING);
                }
            }
            case "Register" -> {
                if (rose(part, 2) && read(part, 1) == 1)
                {
                    part.next = read(part, 0);
                    pending.add(part);
                }
                if (read(part, 3) == 1) part.state = 0;
                drive(part, 4, part.state);
            }
            case "RAM" -> {
                final long address = read(part, 0);
                if (rose(part, 3) && read(part, 2) == 1 && address >= 0)
                {
                    part.nextAddress = address;
                    part.next = read(part, 1);
                    pending.add(part);
                }
                drive(part, 4, address < 0 ? -1 : part.memory[(int) address]);
            }
            case "ROM" -> {
                final long address = read(part, 0);
                drive(part, 1, address < 0 ? -1 : part.memory[(int) address]);
            }
            default -> {
                // Gates, plexers and the adder: any floating input floats every output.
                final long[] in = new long[part.firstOutput];
                boolean floating = false;
                for (int i = 0; i < in.length; ++i)
                    floating |= (in[i] = read(part, i)) < 0;
                if (floating)
                {
                    for (int port = part.firstOutput; port < part.ports.length; ++port) drive(part, port, -1);
                    return;
                }
                combine(part, in);
            }
        }
    }

    private void combine(final Part part, final long[] in)
    {
        final int n = part.ports.length;
        final long mask = (1L << part.bits) - 1;
        switch (part.kind)
        {
            case "NOT" -> drive(part, 1, ~in[0] & mask);
            case "AND", "NAND", "OR", "NOR", "XOR" -> {
                long out = in[0];
                for (int i = 1; i < in.length; ++i)
                    out = part.kind.endsWith("AND") ? out & in[i] : part.kind.equals("XOR") ? out ^ in[i] : out | in[i];
                drive(part, n - 1, part.kind.startsWith("N") ? ~out & mask : out);
            }
            case "Multiplexer" -> drive(part, n - 1, in[1 + (int) in[0]]);
            case "Decoder" -> {
                for (int i = 1; i < n; ++i) drive(part, i, in[0] == i - 1 ? 1 : 0);
            }
            case "Priority Encoder" -> {
                int index = -1;
                for (int i = 0; i < in.length; ++i) if (in[i] == 1) index = i;
                drive(part, n - 2, index >= 0 ? 1 : 0);
                drive(part, n - 1, Math.max(index, 0));
            }
            case "Adder" -> {
                final long sum = in[0] + in[1] + in[2];
                drive(part, 3, sum & mask);
                drive(part, 4, sum >>> part.bits & 1);
            }
            default -> throw new IllegalStateException("no behaviour for " + part.kind);
        }
    }
}
