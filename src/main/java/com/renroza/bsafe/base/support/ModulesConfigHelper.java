package com.renroza.bsafe.base.support;

import java.util.ArrayList;

/**
 * Keeps the modules a configuration registers, in registration order.
 */
public class ModulesConfigHelper {

    private ArrayList<Module> mModules = new ArrayList<Module>();

    public void add(Module module) {
        mModules.add(module);
    }

    public ArrayList<Module> modules() {
        return mModules;
    }
}
