package com.chat.base.endpoint;

/**
 * What a module registers under an endpoint id; gets the caller's object and may answer one.
 */
public interface EndpointHandler {
    /**
     * object may be null. invokes drops a null answer, but invoke passes it back as is.
     */
    Object invoke(Object object);
}
