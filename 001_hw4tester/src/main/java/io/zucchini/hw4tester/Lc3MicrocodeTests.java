/*
 * Tests an LC-3 circuit from LC3.sim by running small memory programs on it under a control ROM
 * built from the submitted microcode. Because the lifecycle is per class, loadControlRom runs once
 * and keeps the extracted microcode in a field that every test shares. Before each test, reset
 * rewrites the ROM with that microcode, substituted according to the test method's
 * TestedMicrostates annotation, and only then presses the reset button. Each test calls
 * runProgram, which loads a .dat resource into RAM and ticks the clock until the halt tunnel reads
 * 1. It then checks PC, IR, condition codes, the eight registers and, for stores, RAM words.
 */
package io.zucchini.hw4tester;

import io.zucchini.circuitsimtester.api.Button;
import io.zucchini.circuitsimtester.api.Clock;
import io.zucchini.circuitsimtester.api.OutputPin;
import io.zucchini.circuitsimtester.api.Ram;
import io.zucchini.circuitsimtester.api.Register;
import io.zucchini.circuitsimtester.api.Rom;
import io.zucchini.circuitsimtester.api.SubcircuitComponent;
import io.zucchini.circuitsimtester.api.SubcircuitTest;
import io.zucchini.circuitsimtester.extension.CircuitSimExtension;
import io.zucchini.hw4tester.microstate.Microstate;
import io.zucchini.hw4tester.microstate.TestedMicrostates;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.extension.ExtendWith;

import static io.zucchini.hw4tester.CustomAssert.customAssertEquals;
import static io.zucchini.hw4tester.microstate.Microstate.ALL;
import static io.zucchini.hw4tester.microstate.Microstate.FETCH;
import static org.junit.jupiter.api.Assertions.fail;

@DisplayName("LC-3 Microcode")
@ExtendWith(CircuitSimExtension.class)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@SubcircuitTest(
  file = "LC3.sim",
  subcircuit = "LC-3"
)
public class Lc3MicrocodeTests {

  /**
   * One-bit tunnel that serves as runProgram's stop condition: clocking ends as soon as it reads
   * 1, and a program that never drives it high fails.
   */
  @SubcircuitComponent(bits = 1, type = SubcircuitComponent.Type.TUNNEL)
  private OutputPin isHalt;

  /**
   * Sixteen-bit tunnel read with get(), not getQ(). Every test expects the same final IR word, so
   * it checks that the program stopped on the same last instruction.
   */
  @SubcircuitComponent(bits = 16, type = SubcircuitComponent.Type.TUNNEL)
  private OutputPin ir;

  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register pc;

  /**
   * Three-bit register that each test compares against an exact bit pattern such as 0b100 or
   * 0b001, so all three bits must match.
   */
  @SubcircuitComponent(bits = 3, recursiveSearch = true)
  private Register cc;

  /**
   * Used two ways: load(InputStream) fills memory with a program in runProgram, and load(address)
   * reads back a single word in the store tests.
   */
  @SubcircuitComponent(bits = 16, onlyInstance = true)
  private Ram ram;

  /**
   * Every test overwrites this ROM in reset, from address 0 up to the length of the substituted
   * list; no test reads it directly.
   */
  @SubcircuitComponent(bits = 28, onlyInstance = true, recursiveSearch = true)
  private Rom rom;

  /**
   * The general registers are read with getQ(), which gives the raw unsigned 16-bit value, except
   * in the add test, which uses getQSext() to read them as signed numbers.
   */
  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register r0;

  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register r1;

  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register r2;

  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register r3;

  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register r4;

  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register r5;

  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register r6;

  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register r7;

  /**
   * Advanced only by tickUntil in runProgram; the tick count passed there caps how long a test may
   * run.
   */
  @SubcircuitComponent(onlyInstance = true)
  private Clock clk;

  /**
   * Pressed at the end of reset, after the ROM has been rewritten, so the machine restarts under
   * the substituted microcode.
   */
  @SubcircuitComponent(onlyInstance = true)
  private Button rst;

  /**
   * Filled once by loadControlRom and passed to RomSubstitution in every reset call; this class
   * never assigns it again.
   */
  private List<Integer> submissionMicrocode;

  @BeforeAll
  public void loadControlRom() {
    // Runs once before any test, so every test starts from the same extracted microcode.
    submissionMicrocode = MicrocodeExtractor.extract("microcode.xlsx", "output", 3);
  }

  @BeforeEach
  public void reset(TestInfo testInfo) {
    // getTestMethod() returns an Optional. With no method there is no annotation to read, so the
    // method returns early, which skips both the ROM rewrite and the reset press.
    if (testInfo.getTestMethod().isEmpty()) {
      return;
    }
    // replace substituted microcode bits in the simulation's rom
    try {
      // A test method without @TestedMicrostates gets null here. The next line then throws, and
      // the catch turns that into a setup failure, so every test method needs the annotation.
      TestedMicrostates annotation = testInfo.getTestMethod().get().getAnnotation(TestedMicrostates.class);

      // The annotation supplies two inputs: states, which names the microstates a test targets
      // (ALL for the coverage tests), and custom, which lists extra addresses for the ldskip and
      // strmult tests.
      List<Integer> subbedRom = RomSubstitution.substitute(submissionMicrocode, annotation.states(), annotation.custom());
      // The list index is the ROM address: element i goes to address i. For a list of n words,
      // addresses 0 to n-1 are written; this loop writes nothing beyond them.
      IntStream.range(0, subbedRom.size()).forEach(addr -> rom.store(addr, subbedRom.get(addr)));
    } catch (Exception e) {
      // Any exception from substitution or from storing into the ROM ends up here. fail() throws,
      // so rst.press() is never reached after a failed substitution.
      fail("Failed to substitute ROM");
    }

    // Press the rst button only after substituting the rom
    rst.press();
  }

  /**
   * Load and run an lc-3 mem program file.
   * <p>Your lc-3 implementation (when completed, of course), is expected to halt once it has completed the LC-3 program.
   *
   * @param testFile      The *.dat resource on the classpath with the program's instructions.
   * @param maxClockTicks The maximum number of clock cycles your lc-3 implementation can take to load, store, and run the program instructions.
   */
  public void runProgram(String testFile, long maxClockTicks) {
    // try-with-resources closes the program stream even when ram.load throws. When the resource is
    // missing, getMemFile returns null, and try-with-resources skips close() on a null resource.
    try (InputStream memFile = getMemFile(testFile)) {
      ram.load(memFile);
    } catch (IOException e) {
      fail("Failed to close " + testFile);
    }
    // Ticks at most maxClockTicks times and stops early once isHalt reads 1. For example, fetch
    // allows 50 ticks, strmult 100, and coveragetest0 550.
    clk.tickUntil(maxClockTicks, () -> isHalt.get() == 1);
    // Re-reading isHalt tells the two ways the loop can end apart: a halt, or running out of
    // ticks. Without this check, a program that hit the limit would go on to the register asserts
    // and fail with a less direct message.
    if (isHalt.get() != 1) {
      fail("Failed to halt.");
    }
  }

  /**
   * Resolves the name from the root of the classpath through the class loader, so plain names like
   * "fetch.dat" must sit at the top of the test resources. getResourceAsStream returns null when
   * the resource isn't found.
   */
  private InputStream getMemFile(String name) {
    return getClass().getClassLoader().getResourceAsStream(name);
  }

  /**
   * The number in a display name is only a label. JUnit does not run tests by display name, so
   * these may run in any order, each after its own reset.
   */
  @DisplayName("01. fetch.dat")
  @TestedMicrostates(states = Microstate.FETCH)
  @Test
  public void fetch() throws InterruptedException {
    // Only FETCH is named in the annotation, so this test checks the fetch microstates alone. It
    // expects PC 0x1 and all eight registers still at zero.
    runProgram("fetch.dat", 50);
    customAssertEquals(0x1, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    customAssertEquals(0x0, r0.getQ(), "unchanged registers - r0", "hex");
    customAssertEquals(0x0, r1.getQ(), "unchanged registers - r1", "hex");
    customAssertEquals(0x0, r2.getQ(), "unchanged registers - r2", "hex");
    customAssertEquals(0x0, r3.getQ(), "unchanged registers - r3", "hex");
    customAssertEquals(0x0, r4.getQ(), "unchanged registers - r4", "hex");
    customAssertEquals(0x0, r5.getQ(), "unchanged registers - r5", "hex");
    customAssertEquals(0x0, r6.getQ(), "unchanged registers - r6", "hex");
    customAssertEquals(0x0, r7.getQ(), "unchanged registers - r7", "hex");
  }

  @DisplayName("02. add.dat")
  @TestedMicrostates(states = {Microstate.FETCH, Microstate.ADD})
  @Test
  public void add() throws InterruptedException {
    runProgram("add.dat", 50);
    customAssertEquals(0x5, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    // getQSext() reads the 16-bit value as two's complement, so a register holding 0xfffc compares
    // equal to -4 and 0xfffe to -2. With getQ() those would be 65532 and 65534 and could not match
    // the negative expectations.
    customAssertEquals(5, r0.getQSext(), "changed registers - r0");
    customAssertEquals(-4, r1.getQSext(), "changed registers - r1");
    customAssertEquals(1, r2.getQSext(), "changed registers - r2");
    customAssertEquals(-2, r3.getQSext(), "changed registers - r3");
    customAssertEquals(0x0, r4.getQ(), "unchanged registers - r4", "hex");
    customAssertEquals(0x0, r5.getQ(), "unchanged registers - r5", "hex");
    customAssertEquals(0x0, r6.getQ(), "unchanged registers - r6", "hex");
    customAssertEquals(0x0, r7.getQ(), "unchanged registers - r7", "hex");
    // The expected condition code differs between tests: 0b100 here and in not, 0b001 in and, ld,
    // ldr and ldi.
    customAssertEquals(0b100, cc.getQ(), "cc", "binary");
  }

  @DisplayName("03. and.dat")
  @TestedMicrostates(states = {Microstate.FETCH, Microstate.AND})
  @Test
  public void and() throws InterruptedException {
    runProgram("and.dat", 50);
    customAssertEquals(0x8, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    customAssertEquals(0xb, r0.getQ(), "changed registers - r0", "hex");
    customAssertEquals(0xd, r1.getQ(), "changed registers - r1", "hex");
    customAssertEquals(0x9, r2.getQ(), "changed registers - r2", "hex");
    customAssertEquals(0x8, r3.getQ(), "changed registers - r3", "hex");
    // 0xffff is compared unsigned through getQ(); read signed, it would be -1.
    customAssertEquals(0xffff, r7.getQ(), "changed registers - r7", "hex");
    customAssertEquals(0x0, r4.getQ(), "unchanged registers - r4", "hex");
    customAssertEquals(0x0, r5.getQ(), "unchanged registers - r5", "hex");
    customAssertEquals(0x0, r6.getQ(), "unchanged registers - r6", "hex");
    customAssertEquals(0b001, cc.getQ(), "cc", "binary");
  }

  @DisplayName("04. not.dat")
  @TestedMicrostates(states = {Microstate.FETCH, Microstate.NOT})
  @Test
  public void not() throws InterruptedException {
    runProgram("not.dat", 50);
    customAssertEquals(0x4, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    customAssertEquals(0x1, r1.getQ(), "changed registers - r1", "hex");
    // 0xfffe is the 16-bit bitwise complement of 0x0001, the value r1 is expected to hold.
    customAssertEquals(0xfffe, r2.getQ(), "changed registers - r2", "hex");
    customAssertEquals(0x0, r0.getQ(), "unchanged registers - r0", "hex");
    customAssertEquals(0x0, r3.getQ(), "unchanged registers - r3", "hex");
    customAssertEquals(0x0, r4.getQ(), "unchanged registers - r4", "hex");
    customAssertEquals(0x0, r5.getQ(), "unchanged registers - r5", "hex");
    customAssertEquals(0x0, r6.getQ(), "unchanged registers - r6", "hex");
    customAssertEquals(0x0, r7.getQ(), "unchanged registers - r7", "hex");
    customAssertEquals(0b100, cc.getQ(), "cc", "binary");
  }

  @DisplayName("08. lea.dat")
  @TestedMicrostates(states = {Microstate.FETCH, Microstate.LEA})
  @Test
  public void lea() throws InterruptedException {
    runProgram("lea.dat", 50);
    customAssertEquals(0x4, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    customAssertEquals(0x4, r2.getQ(), "changed registers - r2", "hex");
    // Several single-instruction tests (lea, jmp, ld, ldr, ldi, st, str, sti, ldskip) expect r7 to
    // end at 0xffff, while r0 to r6 other than the written ones stay zero.
    customAssertEquals(0xffff, r7.getQ(), "changed registers - r7", "hex");
    customAssertEquals(0x0, r0.getQ(), "unchanged registers - r0", "hex");
    customAssertEquals(0x0, r1.getQ(), "unchanged registers - r1", "hex");
    customAssertEquals(0x0, r3.getQ(), "unchanged registers - r3", "hex");
    customAssertEquals(0x0, r4.getQ(), "unchanged registers - r4", "hex");
    customAssertEquals(0x0, r5.getQ(), "unchanged registers - r5", "hex");
    customAssertEquals(0x0, r6.getQ(), "unchanged registers - r6", "hex");
    customAssertEquals(0b100, cc.getQ(), "cc", "binary");
  }

  @DisplayName("12. jmp.dat")
  @TestedMicrostates(states = {Microstate.FETCH, Microstate.JMP})
  @Test
  public void jmp() throws InterruptedException {
    runProgram("jmp.dat", 50);
    customAssertEquals(0x8, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    customAssertEquals(0x7, r0.getQ(), "changed registers - r0", "hex");
    customAssertEquals(0xffff, r7.getQ(), "changed registers - r7", "hex");
    customAssertEquals(0x0, r1.getQ(), "unchanged registers - r1", "hex");
    customAssertEquals(0x0, r2.getQ(), "unchanged registers - r2", "hex");
    customAssertEquals(0x0, r3.getQ(), "unchanged registers - r3", "hex");
    customAssertEquals(0x0, r4.getQ(), "unchanged registers - r4", "hex");
    customAssertEquals(0x0, r5.getQ(), "unchanged registers - r5", "hex");
    customAssertEquals(0x0, r6.getQ(), "unchanged registers - r6", "hex");
    customAssertEquals(0b100, cc.getQ(), "cc", "binary");
  }

  @DisplayName("05. ld.dat")
  @TestedMicrostates(states = {Microstate.FETCH, Microstate.LD})
  @Test
  public void ld() throws InterruptedException {
    runProgram("ld.dat", 50);
    customAssertEquals(0x4, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    customAssertEquals(0x5, r1.getQ(), "changed registers - r1", "hex");
    customAssertEquals(0xffff, r7.getQ(), "changed registers - r7", "hex");
    customAssertEquals(0x0, r0.getQ(), "unchanged registers - r0", "hex");
    customAssertEquals(0x0, r2.getQ(), "unchanged registers - r2", "hex");
    customAssertEquals(0x0, r3.getQ(), "unchanged registers - r3", "hex");
    customAssertEquals(0x0, r4.getQ(), "unchanged registers - r4", "hex");
    customAssertEquals(0x0, r5.getQ(), "unchanged registers - r5", "hex");
    customAssertEquals(0x0, r6.getQ(), "unchanged registers - r6", "hex");
    customAssertEquals(0b001, cc.getQ(), "cc", "binary");
  }

  @DisplayName("06. ldr.dat")
  @TestedMicrostates(states = {Microstate.FETCH, Microstate.LDR})
  @Test
  public void ldr() throws InterruptedException {
    runProgram("ldr.dat", 50);
    customAssertEquals(0x7, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    customAssertEquals(0x7, r1.getQ(), "changed registers - r1", "hex");
    customAssertEquals(0x6, r2.getQ(), "changed registers - r2", "hex");
    customAssertEquals(0x12, r3.getQ(), "changed registers - r3", "hex");
    customAssertEquals(0xffff, r7.getQ(), "changed registers - r7", "hex");
    customAssertEquals(0x0, r0.getQ(), "unchanged registers - r0", "hex");
    customAssertEquals(0x0, r4.getQ(), "unchanged registers - r4", "hex");
    customAssertEquals(0x0, r5.getQ(), "unchanged registers - r5", "hex");
    customAssertEquals(0x0, r6.getQ(), "unchanged registers - r6", "hex");
    customAssertEquals(0b001, cc.getQ(), "cc", "binary");
  }

  @DisplayName("07. ldi.dat")
  @TestedMicrostates(states = {Microstate.FETCH, Microstate.LDI})
  @Test
  public void ldi() throws InterruptedException {
    runProgram("ldi.dat", 50);
    customAssertEquals(0x4, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    customAssertEquals(0x7, r1.getQ(), "changed registers - r1", "hex");
    customAssertEquals(0xffff, r7.getQ(), "changed registers - r7", "hex");
    customAssertEquals(0x0, r0.getQ(), "unchanged registers - r0", "hex");
    customAssertEquals(0x0, r2.getQ(), "unchanged registers - r2", "hex");
    customAssertEquals(0x0, r3.getQ(), "unchanged registers - r3", "hex");
    customAssertEquals(0x0, r4.getQ(), "unchanged registers - r4", "hex");
    customAssertEquals(0x0, r5.getQ(), "unchanged registers - r5", "hex");
    customAssertEquals(0x0, r6.getQ(), "unchanged registers - r6", "hex");
    customAssertEquals(0b001, cc.getQ(), "cc", "binary");
  }

  @DisplayName("09. st.dat")
  @TestedMicrostates(states = {Microstate.FETCH, Microstate.ST})
  @Test
  public void st() throws InterruptedException {
    runProgram("st.dat", 50);
    customAssertEquals(0x6, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    customAssertEquals(0x8, r1.getQ(), "changed registers - r1", "hex");
    customAssertEquals(0xffff, r7.getQ(), "changed registers - r7", "hex");
    // Besides registers, store tests read RAM back after the run; here the word at 0x6 must equal
    // the value expected in r1, 0x8.
    customAssertEquals(0x8, ram.load(0x6), "changed memory - MEM[x0006]", "hex");
    customAssertEquals(0x0, r0.getQ(), "unchanged registers - r0", "hex");
    customAssertEquals(0x0, r2.getQ(), "unchanged registers - r2", "hex");
    customAssertEquals(0x0, r3.getQ(), "unchanged registers - r3", "hex");
    customAssertEquals(0x0, r4.getQ(), "unchanged registers - r4", "hex");
    customAssertEquals(0x0, r5.getQ(), "unchanged registers - r5", "hex");
    customAssertEquals(0x0, r6.getQ(), "unchanged registers - r6", "hex");
    customAssertEquals(0b100, cc.getQ(), "cc", "binary");
  }

  @DisplayName("10. str.dat")
  @TestedMicrostates(states = {Microstate.FETCH, Microstate.STR})
  @Test
  public void str() throws InterruptedException {
    runProgram("str.dat", 50);
    customAssertEquals(0x9, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    customAssertEquals(0x9, r1.getQ(), "changed registers - r1", "hex");
    customAssertEquals(0xffff, r7.getQ(), "changed registers - r7", "hex");
    customAssertEquals(0x9, r1.getQ(), "changed registers - r1", "hex");
    customAssertEquals(0x1, r2.getQ(), "changed registers - r2", "hex");
    customAssertEquals(0xffff, r7.getQ(), "changed registers - r7", "hex");
    // Two memory words are checked, at 0x9 and 0xa, both expecting 0x1, the value expected in r2.
    customAssertEquals(0x1, ram.load(0x9), "changed memory - MEM[x0009]", "hex");
    customAssertEquals(0x1, ram.load(0xa), "changed memory - MEM[x000a]", "hex");
    customAssertEquals(0x0, r0.getQ(), "unchanged registers - r0", "hex");
    customAssertEquals(0x0, r3.getQ(), "unchanged registers - r3", "hex");
    customAssertEquals(0x0, r4.getQ(), "unchanged registers - r4", "hex");
    customAssertEquals(0x0, r5.getQ(), "unchanged registers - r5", "hex");
    customAssertEquals(0x0, r6.getQ(), "unchanged registers - r6", "hex");
    customAssertEquals(0b100, cc.getQ(), "cc", "binary");
  }

  @DisplayName("11. sti.dat")
  @TestedMicrostates(states = {Microstate.FETCH, Microstate.STI})
  @Test
  public void sti() throws InterruptedException {
    runProgram("sti.dat", 50);
    customAssertEquals(0x6, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    customAssertEquals(0x8, r1.getQ(), "changed registers - r1", "hex");
    customAssertEquals(0xffff, r7.getQ(), "changed registers - r7", "hex");
    // The word checked is at 0x7, one address after the 0x6 checked by the st test, and holds 0x8,
    // the value expected in r1.
    customAssertEquals(0x8, ram.load(0x7), "changed memory - MEM[x0007]", "hex");
    customAssertEquals(0x0, r0.getQ(), "unchanged registers - r0", "hex");
    customAssertEquals(0x0, r2.getQ(), "unchanged registers - r2", "hex");
    customAssertEquals(0x0, r3.getQ(), "unchanged registers - r3", "hex");
    customAssertEquals(0x0, r4.getQ(), "unchanged registers - r4", "hex");
    customAssertEquals(0x0, r5.getQ(), "unchanged registers - r5", "hex");
    customAssertEquals(0x0, r6.getQ(), "unchanged registers - r6", "hex");
    customAssertEquals(0b100, cc.getQ(), "cc", "binary");
  }

  @DisplayName("13. ldskip.dat")
  @TestedMicrostates(states = FETCH, custom = {0x8, 0x25, 0x26, 0x27})
  @Test
  public void ldskip() throws InterruptedException {
    runProgram("ldskip.dat", 50);
    customAssertEquals(0xa, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    customAssertEquals(0x2, r1.getQ(), "changed registers - r1", "hex");
    customAssertEquals(0x7, r2.getQ(), "changed registers - r2", "hex");
    customAssertEquals(0xffff, r7.getQ(), "changed registers - r7", "hex");
    customAssertEquals(0x0, r0.getQ(), "unchanged registers - r0", "hex");
    customAssertEquals(0x0, r3.getQ(), "unchanged registers - r3", "hex");
    customAssertEquals(0x0, r4.getQ(), "unchanged registers - r4", "hex");
    customAssertEquals(0x0, r5.getQ(), "unchanged registers - r5", "hex");
    customAssertEquals(0x0, r6.getQ(), "unchanged registers - r6", "hex");
    customAssertEquals(0b100, cc.getQ(), "cc", "binary");
  }

  @DisplayName("14. strmult.dat")
  @TestedMicrostates(states = FETCH, custom = {0xd, 0x28, 0x29, 0x2a, 0x2b})
  @Test
  public void strmult() throws InterruptedException {
    // This program gets twice the usual 50-tick limit. It checks two RAM words and leaves r1, r2
    // and r7 unchecked.
    runProgram("strmult.dat", 100);
    customAssertEquals(0x9, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    customAssertEquals(0x20, ram.load(0x4), "changed memory - MEM[x0004]", "hex");
    customAssertEquals(0x70, ram.load(0xe), "changed memory - MEM[x000e]", "hex");
    customAssertEquals(0x0, r0.getQ(), "unchanged registers - r0", "hex");
    customAssertEquals(0x0, r3.getQ(), "unchanged registers - r3", "hex");
    customAssertEquals(0x0, r4.getQ(), "unchanged registers - r4", "hex");
    customAssertEquals(0x0, r5.getQ(), "unchanged registers - r5", "hex");
    customAssertEquals(0x0, r6.getQ(), "unchanged registers - r6", "hex");
    customAssertEquals(0b100, cc.getQ(), "cc", "binary");
  }

  @DisplayName("coveragetest0.dat")
  @TestedMicrostates(states = ALL)
  @Test
  public void coveragetest0() throws InterruptedException {
    // The largest tick limit in the class, 550; the other two coverage programs get 275.
    runProgram("coveragetest0.dat", 550);
    customAssertEquals(0x2e, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    // The assertion labels drop "changed"/"unchanged" because every register gets an exact
    // expected value. In signed terms, 0xfff1 is -15 and 0xfffb is -5.
    customAssertEquals(0x0, r0.getQ(), "registers - r0", "hex");
    customAssertEquals(0x7, r1.getQ(), "registers - r1", "hex");
    customAssertEquals(0xfff1, r2.getQ(), "registers - r2", "hex");
    customAssertEquals(0x8, r3.getQ(), "registers - r3", "hex");
    customAssertEquals(0xc, r4.getQ(), "registers - r4", "hex");
    customAssertEquals(0xfffb, r5.getQ(), "registers - r5", "hex");
    customAssertEquals(0x35, r6.getQ(), "registers - r6", "hex");
    customAssertEquals(0x2a, r7.getQ(), "registers - r7", "hex");
    customAssertEquals(0b1, cc.getQ(), "cc", "binary");
  }

  @DisplayName("coveragetest1.dat")
  @TestedMicrostates(states = ALL)
  @Test
  public void coveragetest1() throws InterruptedException {
    runProgram("coveragetest1.dat", 275);
    customAssertEquals(0x31, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    customAssertEquals(0xaded, r0.getQ(), "registers - r0", "hex");
    customAssertEquals(0x7, r1.getQ(), "registers - r1", "hex");
    customAssertEquals(0x5, r2.getQ(), "registers - r2", "hex");
    customAssertEquals(0xc, r3.getQ(), "registers - r3", "hex");
    // 0xfffa read as signed is -6. It is compared unsigned with getQ(), so the expected value is
    // written as hex.
    customAssertEquals(0xfffa, r4.getQ(), "registers - r4", "hex");
    customAssertEquals(0x2a, r5.getQ(), "registers - r5", "hex");
    customAssertEquals(0x1e0, r6.getQ(), "registers - r6", "hex");
    customAssertEquals(0x0, r7.getQ(), "registers - r7", "hex");
    customAssertEquals(0b100, cc.getQ(), "cc", "binary");
  }

  @DisplayName("coveragetest2.dat")
  @TestedMicrostates(states = ALL)
  @Test
  public void coveragetest2() throws InterruptedException {
    runProgram("coveragetest2.dat", 275);
    // Same expected r0 to r3, r6, r7 and cc as coveragetest1. Only the ending PC (0x33 vs 0x31),
    // r4 (0x5 vs 0xfffa) and r5 (0x2c vs 0x2a) differ.
    customAssertEquals(0x33, pc.getQ(), "ending pc - pc", "hex");
    customAssertEquals(0xf025, ir.get(), "clock cycles - ir", "hex");
    customAssertEquals(0xaded, r0.getQ(), "registers - r0", "hex");
    customAssertEquals(0x7, r1.getQ(), "registers - r1", "hex");
    customAssertEquals(0x5, r2.getQ(), "registers - r2", "hex");
    customAssertEquals(0xc, r3.getQ(), "registers - r3", "hex");
    customAssertEquals(0x5, r4.getQ(), "registers - r4", "hex");
    customAssertEquals(0x2c, r5.getQ(), "registers - r5", "hex");
    customAssertEquals(0x1e0, r6.getQ(), "registers - r6", "hex");
    customAssertEquals(0x0, r7.getQ(), "registers - r7", "hex");
    customAssertEquals(0b100, cc.getQ(), "cc", "binary");
  }
}
