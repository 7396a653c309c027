/*
 * DialogManager posts init, dispose and sendDialogButtonPressed to the UI thread, but calls
 * checkShowDialog and requestDialog on the caller's thread and uses their return value directly.
 */
package com.hg.framework;

/**
 * A dialog backend, made by DialogManager through its (String, HashMap) constructor. The pressed
 * button goes back through DialogManager.fireOnDialogButtonPressed.
 */
public interface DialogBackend {
    void init();

    void dispose();

    boolean checkShowDialog(DialogRequestType type);

    boolean requestDialog(DialogRequestType type);

    void sendDialogButtonPressed(int button);
}
