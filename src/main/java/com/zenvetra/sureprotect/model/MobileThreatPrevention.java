package com.zenvetra.sureprotect.model;

/**
 * The threat protection part of an app profile.
 */
public class MobileThreatPrevention {
}
