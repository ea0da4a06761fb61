package com.ralledor.core.entities

/**
 * Configuracion para el titulo en la celda
 *
 * @property fontSize [Float] Tamaño
 * @property textColor [ThemeColor] Color
 * @property bold [Boolean] Grosor, false para normal
 */
data class ThemeTitle(
    var fontSize: Float,
    var textColor: ThemeColor,
    var bold: Boolean = false
)
