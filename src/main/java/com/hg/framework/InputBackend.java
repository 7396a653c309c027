/*
 * InputManager posts all three calls to the UI thread, and update is the rescan for devices.
 */
package com.hg.framework;

/**
 * Interface for input backends
 */
public interface InputBackend {
    void init();

    void dispose();

    void update();
}
