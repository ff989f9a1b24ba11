package common

import java.security.MessageDigest

/**
 * Hashes a signing certificate for the game allow-list: SHA-256 of the certificate's encoded
 * bytes, as lower-case hex. The entries of `tgpa_allowed_signatures` are written in this form.
 */
object SignatureHasher {
    fun hash(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}
