package com.zenvetra.ix;

/**
 * The agent's logger as the ix classes name it.
 */
public class Logger extends com.zenvetra.utils.Logger {
}
