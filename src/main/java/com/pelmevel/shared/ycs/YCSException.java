package com.pelmevel.shared.ycs;

/**
 * An error of the carrier integration.
 */
public class YCSException extends RuntimeException {
}
