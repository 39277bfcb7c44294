/*
 * Holds a module's key, title, screen object and icon resource. Only the instance and key can be
 * read from outside, and updateCount stays 0 until setUpdateCount replaces it.
 */
package com.renroza.bsafe.base.support;

/**
 * A home/drawer module: key, title, screen instance, icon and a pending-update count.
 */
public class Module {

    private String keyId;
    private String title;
    private Object moduleInstance;
    private int iconRes;
    private int updateCount = 0;

    public Module(String keyId, String title, Object moduleInstance, int iconRes) {
        this.keyId = keyId;
        this.title = title;
        this.moduleInstance = moduleInstance;
        this.iconRes = iconRes;
    }

    public Object getModuleInstance() {
        return moduleInstance;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setUpdateCount(int count) {
        updateCount = count;
    }
}
