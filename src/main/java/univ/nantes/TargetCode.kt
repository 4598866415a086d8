package univ.nantes

/**
 * Spécifie le type de code généré par l'étudiant :
 * Kotlin, Java...
 *
 *
 */

enum class TargetCode {
    /**
     * UML2KotlinChecker passes Kotlin to UMLChecker as its target code.
     */
    Kotlin, Java
}
