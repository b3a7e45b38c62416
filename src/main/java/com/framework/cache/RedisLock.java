/*
 * Implements a Redis-backed lock: each instance suffixes its key with "_lock" and holds its own
 * random UUID as the value. lock calls RedisHelper.setnx with an expiry in a loop until it returns
 * true or the timeout in milliseconds passes, sleeping a few milliseconds between tries. unlock
 * passes the same key and value to RedisHelper.del, and only if this instance's lock call
 * succeeded.
 */
package com.framework.cache;

import com.framework.cache.execption.RedisExecption;

import java.util.Random;
import java.util.UUID;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;

public class RedisLock {
	public static final String LOCKED = "TRUE";
	public static final long MILLI_NANO_CONVERSION = 1000*1000L;
	public static final long DEFAULT_TIME_OUT = 1000;
	public static final Random RANDOM = new Random();
	public static final int EXPIRE = 1200;

	private String key;
	private static RedisTemplate<?, ?> redisTemplate;
	static StringRedisSerializer stringSerializer = new StringRedisSerializer();
	private boolean locked =false;
	private String value = UUID.randomUUID().toString();

	public RedisLock(String key) {
		this.key = key+"_lock";
	}
	
	/**
	 * 枷锁
	 * @param timeout 枷锁超时时间
	 * @note timeout为异常时redis同步的最大时间，为了防止异常事redis一直占用存储
	 */
	public  boolean lock(long timeout) {
		// The expiry is derived from the timeout, e.g. 2000 ms gives 2000/1000+5 = 7 seconds.
		return lock(timeout,(int) (timeout/1000)+5);
	}
	/**
	 * Prints the measured nanoseconds of a 2000 ms sleep next to the converted value for
	 * comparison.
	 */
	public static void main(String[] args) throws InterruptedException {

		long start = System.nanoTime();
		long timeout = 2000;
		Thread.sleep(timeout);
		System.out.println(System.nanoTime()-start);
 
		System.out.println(timeout*MILLI_NANO_CONVERSION);
	}
 
	/**
	 * 枷锁
	 * @param timeout 枷锁超时时间
	 * @param expireSeconds 锁失效时间，超过该时间自动失效
	 * @note timeout为异常时redis同步的最大时间，为了防止异常事redis一直占用存储
	 */
	public  boolean lock(long timeout,int expireSeconds) {
		long nano = System.nanoTime();
		// Milliseconds become nanoseconds to match System.nanoTime, e.g. 1000 ms becomes
		// 1,000,000,000.
		timeout *= MILLI_NANO_CONVERSION;
		try {
			while (System.nanoTime() - nano < timeout) {
				if (RedisHelper.setnx(key, value, expireSeconds)) {
					locked = true;
					return locked;
				}
				// 短暂休眠，避免出现活锁
				Thread.sleep(3, RANDOM.nextInt(500));
			}
		} catch (Exception e) {
			// Any failure, including interruption during the sleep, is wrapped.
			throw new RedisExecption("Locking error", e);
		}
		return false;
	}


	public  boolean lock() {
		return lock(DEFAULT_TIME_OUT);
	}

	/**
	 * Does nothing when this instance never acquired the lock.
	 */
	public void unlock() {
		if (locked) {
			try {
				RedisHelper.del(key, value);
			} catch (RedisExecption e) {
				throw e;
			}
		}
	}
}
