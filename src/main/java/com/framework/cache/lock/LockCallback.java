/*
 * Holds work to run once a lock has been acquired.
 */
package com.framework.cache.lock;

public interface LockCallback<T> {

	/**
	 * 获得锁后执行方法
	 */

	public T exec();
 
}
