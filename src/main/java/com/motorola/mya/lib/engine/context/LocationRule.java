/*
 * Builds a ContextRule whose name is "at_poi" followed by the category.
 */
package com.motorola.mya.lib.engine.context;

public class LocationRule extends ContextRule {

    public LocationRule(String atLocationCategory) {
        super("at_poi" + atLocationCategory);
    }
}
