/*
 * First-in, first-out buffer of tokens that fills lazily: when poll or peek finds it empty, it
 * first calls nextToQueue on the Tokens source. If that adds nothing, both return null, as
 * ArrayDeque does on empty.
 */
package org.telnerio.libretto.parser;

import java.util.ArrayDeque;
import java.util.Queue;

class TokenQueue {
    private final Queue<Token> queue = new ArrayDeque<>();
    private final Tokens tokens;

    public TokenQueue(Tokens tokens) {
        this.tokens = tokens;
    }


    public final void add(Token token) {
        queue.add(token);
    }

    public final Token poll() {
        if (queue.isEmpty()) {
            tokens.nextToQueue();
        }
        return queue.poll();
    }

    public final Token peek() {
        if (queue.isEmpty()) {
            tokens.nextToQueue();
        }
        return queue.peek();
    }

    public final boolean isEmpty() {
        return queue.isEmpty();
    }

}
