/*
 * Passes Wiring and Gates to whitelistComponents and Adder to blacklistComponents for the
 * subcircuit under test.
 */
package io.zucchini.project1tester;

import io.zucchini.circuitsimtester.api.Restrictor;
import io.zucchini.circuitsimtester.api.Subcircuit;

public class AdderRestrictor extends Restrictor {
	@Override
	public void validate(Subcircuit subcircuit) throws AssertionError {
		whitelistComponents(subcircuit, "Wiring", "Gates");
		blacklistComponents(subcircuit, "Adder");
	}
}
