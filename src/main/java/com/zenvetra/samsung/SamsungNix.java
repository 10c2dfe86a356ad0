package com.zenvetra.samsung;

import com.zenvetra.ix.NixIx;

/**
 * The nix provider of Samsung KNOX devices.
 */
public class SamsungNix implements NixIx {
}
