/*
 * Holds a payment extra whose value defaults to an empty string, plus an optional note, and prints
 * itself as JSON.
 */
package com.ralledor.core;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.json.Json;

@Serializable
public final class PaymentExtra {
    public static final ConfigSerializerProvider Companion = new ConfigSerializerProvider();
    public String note;
    public String value = "";

    public PaymentExtra() {
    }

    /**
     * Bit 1 of i marks str as given and bit 2 marks str2; e.g. i = 2 gives value "" and note str2.
     */
    public PaymentExtra(int i, String str, String str2) {
        if ((i & 1) == 0) {
            this.value = "";
        } else {
            this.value = str;
        }
        if ((i & 2) == 0) {
            this.note = null;
        } else {
            this.note = str2;
        }
    }

    @Override
    public String toString() {
        // Goes through Companion's serializer, so the JSON shape follows
        // PaymentOptionalParamsSerializer.instance.
        return Json.Default.encodeToString(Companion.serializer(), this);
    }
}
