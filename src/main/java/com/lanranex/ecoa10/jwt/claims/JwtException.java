package com.lanranex.ecoa10.jwt.claims;

import com.google.gson.JsonParseException;

/** A JWT that cannot be decoded. */
public class JwtException extends JsonParseException {
	public JwtException(String message) {
		super(message);
	}
}
