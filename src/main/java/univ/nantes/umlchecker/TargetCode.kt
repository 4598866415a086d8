/*
 * Declares two target languages, Kotlin and Java, as enum constants.
 */
package univ.nantes.umlchecker

enum class TargetCode{
    Kotlin,Java
}
