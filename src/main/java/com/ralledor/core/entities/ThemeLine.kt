package com.ralledor.core.entities

/**
 * Linea divisora en la celda que separa una celda de otra.
 *
 * @property backgroundColor [ThemeColor] Color de la linea divisora.
 * @property width [Float] Ancho de la linea divisora.
 */
data class ThemeLine (
    var backgroundColor: ThemeColor,
    var width: Float
)
