/*
 * Keeps the reply bytes it is given and decodes them as UTF-8 text on each getData call; a null
 * body gives null.
 */
package com.renvozo.library.abtesting;

import java.nio.charset.Charset;

/**
 * The /ab_allot reply. The server's decryption of it is not rebuilt: the body is read as given,
 * the JSON text holding "ab_codes".
 */
public class ABTestingResponse {
    private final byte[] body;

    ABTestingResponse(AbConfig config, byte[] body) {
        this.body = body;
    }

    public String getData() {
        return body == null ? null : new String(body, Charset.forName("UTF-8"));
    }
}
