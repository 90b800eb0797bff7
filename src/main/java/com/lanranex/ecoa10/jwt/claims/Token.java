package com.lanranex.ecoa10.jwt.claims;

import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** A JWT ("header.payload.signature", base64url parts); only its payload claims are read, the signature is not checked. */
public class Token {
	private final JwtPayload payload;

	public Token(String jwt) {
		String[] parts = jwt.split("\\.", -1);
		if (parts.length != 3) {
			throw new JwtException("The token must have 3 parts, it has " + parts.length + ".");
		}
		String json;
		try {
			json = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException exception) {
			throw new JwtException("The token's payload is not base64url.");
		}
		payload = new GsonBuilder().registerTypeAdapter(JwtPayload.class, new PayloadDeserializer())
				.create().fromJson(json, JwtPayload.class);
	}

	/** True when the expiration claim is more than leewaySeconds in the past; a token without one never expires. */
	public boolean isExpired(int leewaySeconds) {
		return (payload.expiresAt != null)
				&& (System.currentTimeMillis() > payload.expiresAt.getTime() + leewaySeconds * 1000L);
	}
}
