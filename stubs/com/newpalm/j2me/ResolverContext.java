/*
 * Stand-in for the month check's outside connector API (com.newpalm.j2me), which no registry
 * serves. SplashCanvas implements it; nothing calls any member.
 */
package com.newpalm.j2me;

public interface ResolverContext {
}
