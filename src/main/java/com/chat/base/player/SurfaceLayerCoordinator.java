/*
 * Places each new surface behind existing ones through the Host, then brings it to the front when
 * promoted.
 */
package com.chat.base.player;

final class SurfaceLayerCoordinator<T> {
    interface Host<T> {
        void addAtBack(T surface);

        void bringToFront(T surface);
    }

    private final Host<T> host;

    SurfaceLayerCoordinator(Host<T> host) {
        this.host = host;
    }

    void addHidden(T surface) {
        host.addAtBack(surface);
    }

    void promote(T surface) {
        host.bringToFront(surface);
    }
}
