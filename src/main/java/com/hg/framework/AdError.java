package com.hg.framework;

/**
 * Error codes of a failed banner request. The ordinal goes to the native side, in the order of
 * hgutil's AdManager.AdError.
 */
public enum AdError {
    AD_ERROR_NO_ERROR,
    AD_ERROR_NO_IDENTIFIER,
    AD_ERROR_NETWORK,
    AD_ERROR_NO_FILL,
    AD_ERROR_INVALID_REQUEST,
    AD_ERROR_UNKNOWN
}
