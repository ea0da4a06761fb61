/*
 * Writes a nullable string as a plain string, encoding null as an empty string; decoding always
 * returns the decoded string, so a null written here comes back as an empty string rather than
 * null.
 */
package com.ralledor.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object NullableStringSerializer : KSerializer<String?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("NullableProperties", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): String? = decoder.decodeString()

    override fun serialize(encoder: Encoder, value: String?) {
        encoder.encodeString(value ?: "")
    }
}
