/*
 * Builds the microcode ROM for a run: a copy of the built-in reference table where only the
 * addresses under test are taken from the submission. substitute gathers the addresses listed by
 * each tested Microstate plus the custom numbers. replace then overlays the submission's words at
 * those indexes, leaving every other address at its reference value.
 */
package io.zucchini.hw4tester;

import io.zucchini.hw4tester.microstate.Microstate;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class RomSubstitution
{

    /**
     * Reference ROM words, one per address. Its length bounds which addresses can ever be
     * replaced.
     */
    private static final int[] solutionRom = new int[]
            {
                    63, 25706559, 134485011, 134485020, 20, 25706815, 134507542, 134507550, 134485029, 25707071, 134485016, 134485024, 4866879, 151535656, 17044543, 15, 4263999, 67109010, 34603064, 67109013, 23173183, 26214463, 67109015, 26214463, 67109017, 135266330, 67109019, 26214463, 67633949, 255, 67633951, 255, 67109025, 135266338, 67633955, 255, 23191615, 67109030, 5373991, 4194367, 17317929, 17317930, 84426795, 255, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 62, 0, 0, 0, 0, 0, 0, 140509201
            };
    public static List<Integer> substitute(final List<Integer> submissionMicrocode, final Microstate[] tested, final int[] custom) throws IOException
    {

        // With no state and no custom address tested, the reference ROM is returned unchanged and
        // the submission is ignored.
        if (tested.length == 0 && custom.length == 0)
            return Arrays.stream(solutionRom).boxed().collect(Collectors.toList());
        Set<Integer> targetLines = new HashSet<>();
        for (Microstate microstate : tested)
        {
            Arrays.stream(microstate.getLines()).forEach(targetLines::add);
        }
        for (int num : custom)
            targetLines.add(num);

        return replace(submissionMicrocode, targetLines);
    }

    /**
     * Addresses in lines that are negative or not below solutionRom.length are ignored, since only
     * indexes 0 to length-1 are checked. The submission must have an entry at every selected
     * index, or get throws IndexOutOfBoundsException. For example, a 10-entry submission with
     * address 0x11 selected fails.
     */
    private static List<Integer> replace(List<Integer> submissionMicrocode, Set<Integer> lines) throws IOException
    {
        final List<Integer> list = Arrays.stream(solutionRom).boxed().collect(Collectors.toList());
        for (int i = 0; i < solutionRom.length; i++)
        {
            if (lines.contains(i))
                list.set(i, submissionMicrocode.get(i));
        }
        return list;
    }
}
