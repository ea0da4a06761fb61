package com.ralledor.core;

import kotlinx.serialization.KSerializer;

public final class SerializerProvider {
    /**
     * Returns LogTraceInfo's generated serializer, the same instance on every call.
     */
    public final KSerializer<LogTraceInfo> serializer() {
        return LogTraceInfo.Companion.serializer();
    }
}
