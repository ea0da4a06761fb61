/*
 * Converts PaymentExtra to and from a structure named
 * com.ralledor.core.service.PaymentOptionalParams, with optional packageName and gameExt fields.
 * Decoding builds a bit mask of the fields it read and passes it to the PaymentExtra constructor.
 * Encoding writes value as packageName and note as gameExt, and leaves out defaults unless the
 * format asks for them.
 */
package com.ralledor.core

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

internal object PaymentOptionalParamsSerializer : kotlinx.serialization.internal.GeneratedSerializer<PaymentExtra>{
  override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.ralledor.core.service.PaymentOptionalParams", this, 2).apply {
    addElement("packageName", true)
    addElement("gameExt", true)
  }

  override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(String.serializer(), NullableStringSerializer.nullable)

  override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): PaymentExtra {
    val dec = decoder.beginStructure(descriptor)
    // Bit 0 is set for packageName and bit 1 for gameExt; e.g. input with only gameExt gives 2.
    var i = 0
    var packageName: String = ""
    var gameExt: String? = null
    if (dec.decodeSequentially()) {
      packageName = dec.decodeStringElement(descriptor, 0)
      gameExt = dec.decodeNullableSerializableElement(descriptor, 1, NullableStringSerializer, null)
      // Sequential decoding always reads both fields, so the mask is 3.
      i = 3
    } else {
      loop@ while (true) {
        // Any index other than 0, 1 or DECODE_DONE throws UnknownFieldException.
        when (val index = dec.decodeElementIndex(descriptor)) {
          kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> break@loop
          0 -> { packageName = dec.decodeStringElement(descriptor, 0); i = i or 1 }
          1 -> { gameExt = dec.decodeNullableSerializableElement(descriptor, 1, NullableStringSerializer, gameExt); i = i or 2 }
          else -> throw kotlinx.serialization.UnknownFieldException(index)
        }
      }
    }
    dec.endStructure(descriptor)
    return PaymentExtra(i, packageName, gameExt)
  }

  override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: PaymentExtra) {
    val output = encoder.beginStructure(descriptor)
    // An empty packageName is written only when the format encodes defaults.
    if (output.shouldEncodeElementDefault(descriptor, 0) || value.value != "") { output.encodeStringElement(descriptor, 0, value.value) }
    if (output.shouldEncodeElementDefault(descriptor, 1) || value.note != null) { output.encodeNullableSerializableElement(descriptor, 1, NullableStringSerializer, value.note) }
    output.endStructure(descriptor)
  }
}
