/*
 * Immutable holder of the registered JWT claims (iss, sub, exp, nbf, iat, jti, aud) together with
 * a name-to-value map of claims. The constructor stores its arguments as the references it was
 * given.
 */
package com.lanranex.ecoa10.jwt.claims;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** Claims of a JWT payload, as read by PayloadDeserializer. */
class JwtPayload {
	final String issuer;
	final String subject;
	final Date expiresAt;
	final Date notBefore;
	final Date issuedAt;
	final String id;
	final List<String> audience;
	final Map<String, JwtClaim> claims;

	JwtPayload(String iss, String sub, Date exp, Date nbf, Date iat, String jti,
			List<String> aud, Map<String, JwtClaim> claims) {
		this.issuer = iss;
		this.subject = sub;
		this.expiresAt = exp;
		this.notBefore = nbf;
		this.issuedAt = iat;
		this.id = jti;
		this.audience = aud;
		this.claims = claims;
	}
}
