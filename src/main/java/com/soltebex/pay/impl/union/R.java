package com.soltebex.pay.impl.union;

/**
 * The Class R.
 */
public final class R {
    
    /**
     * Instantiates a new r.
     */
    private R() {
    }
    /**
     * The Class string.
     */
    public static final class string {
        
        /**
         * Instantiates a new string.
         */
        private string() {
        }
        /** The app name. */
        public static final int app_name = 0x7f0f0049;
    }
}
