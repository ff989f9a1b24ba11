package com.motorola.aiservices.annotation

/**
 * Marks SDK code whose values or order must match the AI service's side of the protocol.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class HardCouplingLogic
