/*
 * Parses a JWT string into its header, payload and claims.
 */
package com.ixlevia.utils;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;

public class JWTUtils {

    public static DecodedJWT decodeToken(String token){
        return JWT.decode(token);
    }
}
