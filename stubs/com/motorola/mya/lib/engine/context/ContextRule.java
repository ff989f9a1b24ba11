// Stand-in for the older engine app's (com.motorola.moto) context rule: a condition on the device's
// context, named by its rule id, that the engine evaluates.
package com.motorola.mya.lib.engine.context;

public class ContextRule {
    final String ruleId;

    public ContextRule(String ruleId) {
        this.ruleId = ruleId;
    }
}
