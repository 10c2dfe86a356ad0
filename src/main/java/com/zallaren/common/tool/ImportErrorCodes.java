package com.zallaren.common.tool;

/**
 * The result of a settings import.
 */
public enum ImportErrorCodes {
	SUCCESS, EMPTY_XML, INCOMPATIBLE_PRODUCT, INVALID_INPUT, UNABLE_TO_CONNECT_TO_SERVER, UNKNOWN_ERROR
}
