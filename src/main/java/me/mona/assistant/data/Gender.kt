/*
 * Two-value enum, MALE or FEMALE, with no attached data or behaviour.
 */
package me.mona.assistant.data

enum class Gender { MALE, FEMALE }
