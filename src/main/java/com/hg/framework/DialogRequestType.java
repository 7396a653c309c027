/*
 * Ordinals 0, 1 and 2 are what DialogManager receives as requestType and maps back through
 * values().
 */
package com.hg.framework;

/**
 * How a dialog is requested. The native side passes the ordinal, so the order must not change.
 */
public enum DialogRequestType {
    DIALOG_REQUEST_TYPE_DEFAULT,
    DIALOG_REQUEST_TYPE_CUSTOM,
    DIALOG_REQUEST_TYPE_FORCED,
}
