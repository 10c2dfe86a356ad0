package com.zenvetra.enterpriseppstore.models;

/**
 * The enterprise app store part of an app profile.
 */
public class EnterpriseAppStore {
}
