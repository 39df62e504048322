// Plain stand-in for the outside procedural runtime's derivable: something generated from a start rule of a rule file.
package com.esri.prt.clients.ce;

public interface IDerivable {
	void setStartRule(String startRule);

	void setRuleBase(String ruleBase);
}
