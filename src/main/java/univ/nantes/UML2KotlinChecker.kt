package univ.nantes

import kotlin.reflect.KClass
import org.junit.jupiter.api.Assertions

/**
 * Cette classe propose des fonctions de test qui peuvent être utilisées pour
 * vérifier un code Kotlin généré à partir d'un diagramme UML.
 *
 *
 *
 * @param kClass contient le code à vérifier.
 */


class UML2KotlinChecker(kClass: KClass<*>) :
    UMLChecker(kClass, TargetCode.Kotlin) {

    /**
     * Vérifie qu'une classe est *open*, soit qu'un mot clé *open* indique que la classe est open.
     *
     * @param open indique si la classe est *open*
     */


    override fun isOpen(open: Boolean) {
        // KClass.isOpen reports only the open modifier, so an abstract or sealed class fails the
        // open check even though it can be subclassed.
        if (open)
            Assertions.assertTrue(kClass.isOpen, "${kClass.simpleName} doit etre open")
        else
            Assertions.assertFalse(kClass.isOpen, "${kClass.simpleName} ne doit pas etre open")

    }
}
