// Stand-in for the SaslException of Smack's Android build (Apache Harmony's javax.security.sasl),
// which no registry serves: a SASL authentication failure.
package org.apache.harmony.javax.security.sasl;

import java.io.IOException;

/**
 * Extends IOException, so a catch of IOException also catches SASL failures.
 */
public class SaslException extends IOException {

    public SaslException() {
    }

    public SaslException(String message) {
        super(message);
    }

    public SaslException(String message, Throwable cause) {
        super(message, cause);
    }
}
