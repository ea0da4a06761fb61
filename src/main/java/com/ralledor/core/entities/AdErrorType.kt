/*
 * Lists ad failure reasons, each with a numeric code: 0 means no error, and the rest run
 * contiguously from 100 to 111.
 */
package com.ralledor.core.entities

enum class AdErrorType (val code: Int) {
    NoError(0),
    InternalError(100),
    DontSupportMediation(101),
    DontSupportAdType(102),
    NeedMoreInfo(103),
    LimitAccess(104),
    NotFoundUnitId(105),
    SdkNotInitialized(106),
    MediationNotInitialized(107),
    ADNotReady(108),
    ADShowing(109),
    MediationError(110),
    FrequencyCapReached(111)
}
