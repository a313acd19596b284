/*
 * Stand-in for the month check's outside charging/licence connector (com.newpalm.j2me), which no
 * registry serves. As a licence check's stand-in it always refuses: execute() never answers 0.
 */
package com.newpalm.j2me;

public class ReverseUrlResolver {

    public ReverseUrlResolver(ResolverContext context, int service, int mode, String userAgent) {
    }

    public int execute() {
        return -1;
    }
}
