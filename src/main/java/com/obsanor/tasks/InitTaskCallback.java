/*
 * Listener for InitTask; InitTask calls post when directory loading ends.
 */
package com.obsanor.tasks;

public interface InitTaskCallback {
    void doing();

    void post();
}
