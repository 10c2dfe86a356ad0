package com.zenvetra.vr.database;

/**
 * An app shown in the VR home screen.
 */
public class VrAppInfo {
}
