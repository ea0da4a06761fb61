/*
 * Hands PaymentExtra, through its Companion, the KSerializer it uses for JSON.
 */
package com.ralledor.core;

import kotlinx.serialization.KSerializer;

public final class ConfigSerializerProvider {
    public final KSerializer<PaymentExtra> serializer() {
        return PaymentOptionalParamsSerializer.instance;
    }
}
