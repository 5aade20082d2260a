/*
 * Stand-in for com.sun.net.ssl.internal.ssl.Provider, the JDK 8 JSSE provider class that later JDKs
 * no longer ship. It carries the installed JSSE provider's name, "SunJSSE", so
 * Security.addProvider(new Provider()) finds that name taken and leaves the JDK's own provider in
 * place, as it does on JDK 8. It offers no services of its own.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

    private static final long serialVersionUID = 1L;

    public Provider() {
        super("SunJSSE", 1.0, "Stand-in named after the installed JSSE provider");
    }
}
