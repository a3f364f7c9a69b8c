// Stand-in for the server's Java API, which no registry serves (see README): its exception.
package com.essbase.api.base;

public class EssException extends Exception {
    private static final long serialVersionUID = 1L;

    public EssException(String message) {
        super(message);
    }
}
