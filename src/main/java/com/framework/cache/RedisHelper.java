/*
 * Builds one shared StringRedisTemplate when the class loads, using the redis.host and redis.port
 * system properties (defaulting to localhost:6379), and offers two lock primitives on it. setnx
 * stores a value only if the key is absent and gives it an expiry. del removes the key only while
 * it still holds the given value.
 */
package com.framework.cache;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.RedisScript;

public class RedisHelper {
	private static final StringRedisTemplate template = createTemplate();
	/**
	 * The Lua script compares and deletes in one atomic server-side step, so a key now holding
	 * another value is left untouched.
	 */
	private static final RedisScript<Long> UNLOCK_SCRIPT = RedisScript.of("if redis.call('get',KEYS[1])==ARGV[1] then redis.call('del',KEYS[1]) end", Long.class);

	private static StringRedisTemplate createTemplate() {
		JedisConnectionFactory factory = new JedisConnectionFactory(new RedisStandaloneConfiguration(
				System.getProperty("redis.host", "localhost"), Integer.getInteger("redis.port", 6379)));
		// The factory is not Spring-managed here, so it must be initialised by hand before the
		// template uses it.
		factory.afterPropertiesSet();
		return new StringRedisTemplate(factory);
	}

	/**
	 * key不存在时设值，并设置失效时间（SET NX EX）
	 */
	public static boolean setnx(String key, String value, int expireSeconds) {
		// A null reply is counted as false, as is an existing key.
		return Boolean.TRUE.equals(template.opsForValue().setIfAbsent(key, value, expireSeconds, TimeUnit.SECONDS));
	}

	public static void del(String key, String value) {
		template.execute(UNLOCK_SCRIPT, List.of(key), value);
	}
}
