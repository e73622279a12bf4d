/*
 * Checked exception with only the implicit no-argument constructor, so it carries no message.
 */
package com.huawei.itv.exception;

public class OpenApiException extends Exception {
	
	private static final long serialVersionUID = 1L;

}
