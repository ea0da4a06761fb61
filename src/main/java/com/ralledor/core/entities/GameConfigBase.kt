package com.ralledor.core.entities

/**
 * Abstract base class for game configurations.
 */
abstract class GameConfigBase
