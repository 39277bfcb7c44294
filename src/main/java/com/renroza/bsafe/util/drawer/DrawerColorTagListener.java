package com.renroza.bsafe.util.drawer;

/**
 * Callers must null-check the Integer result before unboxing it.
 */
public interface DrawerColorTagListener {

    /**
     * Returns color for particular tag if enable in resources else returns null
     * @param tag
     * @return
     */
    Integer getTagColor(String tag);
}
