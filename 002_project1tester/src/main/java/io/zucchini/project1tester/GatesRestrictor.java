/*
 * Passes Wiring and Transistor to whitelistComponents, and the deprecated transistor and the Gates
 * group to blacklistComponents.
 */
package io.zucchini.project1tester;

import io.zucchini.circuitsimtester.api.Restrictor;
import io.zucchini.circuitsimtester.api.Subcircuit;

public class GatesRestrictor extends Restrictor {
	@Override
	public void validate(Subcircuit subcircuit) throws AssertionError {
		whitelistComponents(subcircuit, "Wiring", "Transistor");
		blacklistComponents(subcircuit, "Transistor (Deprecated)", "Gates");
	}
}
