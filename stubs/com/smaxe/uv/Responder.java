package com.smaxe.uv;

import java.util.Map;

/**
 * Stand-in for the Juv RTMP client: receives the answer of a NetConnection.call.
 */
public interface Responder {

	void onResult(Object result);

	void onStatus(Map<String, Object> status);
}
