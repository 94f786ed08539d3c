package com.norvavo.android.config;

import com.norvavo.android.Applause;

/**
 * A single consolidated representation of all configuration options.
 */
public class ApplauseConfig {
    /**
     * Fields are public and mutable; email and mode stay null until assigned.
     */
    public String email;
    public boolean anonymousMode;
    public Applause.Mode mode;
    public boolean clientLogging;
    public boolean checkEmulator;

    public String getEmail() {
        return this.email;
    }


}
