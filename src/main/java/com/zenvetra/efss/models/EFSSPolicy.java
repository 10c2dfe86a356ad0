package com.zenvetra.efss.models;

/**
 * The enterprise file store part of an app profile.
 */
public class EFSSPolicy {
}
