package com.yq.adt;

/**
 * The Enum ADV_LOAD_STATUS.
 */
public enum ADV_LOAD_STATUS {
    
    /** The idle. */
    IDLE,
    
    /** The loading. */
    LOADING,
    
    /** The suc. */
    SUC,
    
    /** The fail. */
    FAIL
}
