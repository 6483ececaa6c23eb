/*
 * Declares an empty final class with no members or behavior.
 */
package org.ralvoto.voicememos6.a;

public final class VoiceMemosContract {
}
