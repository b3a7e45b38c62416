/*
 * Unchecked exception that keeps a message together with its underlying cause.
 */
package com.framework.cache.execption;

public class RedisExecption extends RuntimeException {

	public RedisExecption(String message, Throwable cause) {
		super(message, cause);
	}
}
