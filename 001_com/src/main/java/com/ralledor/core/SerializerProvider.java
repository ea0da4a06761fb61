package com.ralledor.core;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider {
    /**
     * Returns the same shared LogTraceInfoSerializer instance on every call.
     */
    public final KSerializer<LogTraceInfo> serializer() {
        return LogTraceInfoSerializer.INSTANCE;
    }
}
