/*
 * Enumerates the kinds of legal agreement, covering privacy, subscription, deregistration and
 * local terms.
 */
package com.ralledor.core.entities

enum class AgreementType {
    PRIVACY_AGREEMENT, USER_AGREEMENT, SUBSCRIPTION_AGREEMENT, DEREGISTER_AGREEMENT, LOCAL_LEGAL_AGREEMENT
}
