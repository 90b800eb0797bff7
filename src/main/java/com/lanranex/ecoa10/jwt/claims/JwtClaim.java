package com.lanranex.ecoa10.jwt.claims;

import com.google.gson.JsonElement;

/** One claim of a JWT payload, kept as its JSON value. */
class JwtClaim {
	final JsonElement value;

	JwtClaim(JsonElement value) {
		this.value = value;
	}
}
