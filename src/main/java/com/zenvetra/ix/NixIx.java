package com.zenvetra.ix;

/**
 * A nix provider: the device-specific side of the agent ({@code NormalNix} or {@code SamsungNix}).
 */
public interface NixIx {
}
