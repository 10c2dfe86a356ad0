package com.zenvetra.normal;

import com.zenvetra.ix.NixIx;

/**
 * The nix provider of devices without a vendor SDK.
 */
public class NormalNix implements NixIx {
}
