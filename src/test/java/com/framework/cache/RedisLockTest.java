/*
 * Runs RedisLock against a live Redis to check three things: two instances on one key exclude each
 * other, a lock lapses after its expiry, and what main prints.
 */
package com.framework.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RedisLockTest {

	@Test
	public void lockIsHeldUntilItsHolderUnlocks() {
		RedisLock holder = new RedisLock("RedisLockTest_held");
		RedisLock other = new RedisLock("RedisLockTest_held");
		assertTrue(holder.lock());
		assertFalse(other.lock(100));
		// Unlocking by a non-holder must not free the holder's lock, as the next assertion shows.
		other.unlock();
		assertFalse(other.lock(100));
		holder.unlock();
		assertTrue(other.lock(100));
		other.unlock();
	}

	@Test
	public void lockExpires() throws InterruptedException {
		RedisLock holder = new RedisLock("RedisLockTest_expires");
		assertTrue(holder.lock(100, 1));
		// Sleeps 1100 ms, past the one second passed to lock, so a second instance can acquire the
		// key.
		Thread.sleep(1100);
		RedisLock other = new RedisLock("RedisLockTest_expires");
		assertTrue(other.lock(100));
		// The holder's stale unlock must leave the other's lock in place, so the holder cannot
		// relock.
		holder.unlock();
		assertFalse(holder.lock(100));
		other.unlock();
	}

	@Test
	public void mainPrintsSleepAndTimeoutInNanoseconds() throws InterruptedException {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			RedisLock.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\\R");
		assertEquals("2000000000", lines[1]);
		assertTrue(Long.parseLong(lines[0]) >= 2000000000L);
	}
}
