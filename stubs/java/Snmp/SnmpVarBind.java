/*
 * Stand-in for the AdventNet SNMP API's variable binding.
 */
package Snmp;

import org.snmp4j.smi.VariableBinding;

public class SnmpVarBind {
    public SnmpVar variable;
    final VariableBinding binding;

    SnmpVarBind(VariableBinding vb) {
        binding = vb;
        variable = new SnmpVar(vb.getVariable());
    }

    public String toString() {
        return "." + binding.getOid() + " = " + variable;
    }
}
