/*
 * Converts a JWT payload JSON object into a JwtPayload for Gson, with deserialize delegating to
 * parse. parse reads the standard claims through three helpers: readString and readDate return
 * null for absent members, while readStringList returns an empty list. readDate turns the seconds
 * stored in exp, nbf and iat into Date milliseconds, and readStringList accepts aud as an array or
 * as a single value. Every top-level member, standard ones included, is also kept in the custom
 * claims map.
 */
package com.lanranex.ecoa10.jwt.claims;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PayloadDeserializer implements JsonDeserializer<JwtPayload> {

	@Override
	public JwtPayload deserialize(JsonElement jsonElement, Type type,
			JsonDeserializationContext jsonDeserializationContext)
			throws JsonParseException {
		return parse(jsonElement, type, jsonDeserializationContext);
	}

	public JwtPayload parse(JsonElement jsonElement, Type type,
			JsonDeserializationContext jsonDeserializationContext)
			throws JsonParseException {
		// Any element other than a JSON object, null included, stops parsing before any claim is
		// read.
		if (jsonElement.isJsonNull() || !jsonElement.isJsonObject()) {
			throw new JwtException(
					"The token's payload had an invalid JSON format.");
		}

		final JsonObject payloadJson = jsonElement.getAsJsonObject();
		String issuer = readString(payloadJson, "iss");
		String subject = readString(payloadJson, "sub");
		Date expiration = readDate(payloadJson, "exp");
		Date notBefore = readDate(payloadJson, "nbf");
		Date issuedAt = readDate(payloadJson, "iat");
		String jwtId = readString(payloadJson, "jti");
		List<String> audience = readStringList(payloadJson, "aud");

		Map<String, JwtClaim> customClaims = new HashMap<String, JwtClaim>();
		final Set<Map.Entry<String, JsonElement>> payloadElements = payloadJson
				.entrySet();
		// The loop does not skip iss, sub and the other standard names, so they appear both as
		// typed fields and as JwtClaim entries.
		for (final Map.Entry<String, JsonElement> entry : payloadElements) {
			customClaims.put(entry.getKey(), new JwtClaim(entry.getValue()));
		}

		return new JwtPayload(issuer, subject, expiration, notBefore,
				issuedAt, jwtId, audience, customClaims);
	}

	@SuppressWarnings("unchecked")
	private List<String> readStringList(JsonObject payloadJson,
			final String name) {
		List<String> result = Collections.emptyList();
		if (payloadJson.has(name)) {
			JsonElement audJsonElement = payloadJson.get(name);
			if (audJsonElement.isJsonArray()) {
				JsonArray array = audJsonElement.getAsJsonArray();
				result = new ArrayList<String>(array.size());
				for (int i = 0; i < array.size(); i++) {
					result.add(array.get(i).getAsString());
				}
			} else {
				// A lone value is wrapped, so "aud": "api" gives the one-element list [api]; this
				// list and the empty default are immutable, unlike the ArrayList built for arrays.
				result = Collections.singletonList(audJsonElement.getAsString());
			}
		}
		return result;
	}

	private Date readDate(JsonObject payloadJson, final String name) {
		if (!payloadJson.has(name)) {
			return null;
		}

		// claim holds seconds, Date expects milliseconds
		long value = payloadJson.get(name).getAsLong() * 1000;
		return new Date(value);
	}

	private String readString(JsonObject payloadJson, final String name) {
		if (!payloadJson.has(name)) {
			return null;
		}

		return payloadJson.get(name).getAsString();
	}

}
