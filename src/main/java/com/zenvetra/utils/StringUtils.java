package com.zenvetra.utils;

/**
 * String helpers of the agent: those of commons-lang3.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
