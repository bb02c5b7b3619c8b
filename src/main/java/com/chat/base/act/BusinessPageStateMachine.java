/*
 * Holds a single current page state, which starts at CONTENT. Each transition method overwrites it
 * and returns the new value, without checking which state came before.
 */
package com.chat.base.act;

final class BusinessPageStateMachine {

    enum State {
        CONTENT,
        LOADING,
        AUTHORIZATION,
        CONNECTION_FAILED,
        PAGE_UNAVAILABLE,
        UNOPENED
    }

    private State state = State.CONTENT;

    State getState() {
        return state;
    }

    State loading() {
        state = State.LOADING;
        return state;
    }

    State content() {
        state = State.CONTENT;
        return state;
    }

    State authorization() {
        state = State.AUTHORIZATION;
        return state;
    }

    State authorizationFailed() {
        state = State.CONNECTION_FAILED;
        return state;
    }

    State pageUnavailable() {
        state = State.PAGE_UNAVAILABLE;
        return state;
    }

    State unopened() {
        state = State.UNOPENED;
        return state;
    }

    /**
     * True only when both flags are true.
     */
    static boolean shouldHandle(boolean activityActive, boolean isPrimaryMain) {
        return activityActive && isPrimaryMain;
    }
}
