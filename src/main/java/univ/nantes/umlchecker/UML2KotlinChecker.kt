/*
 * Specializes UMLChecker for Kotlin, checking openness through JUnit assertions on reflected
 * classes.
 */
package univ.nantes.umlchecker

import kotlin.reflect.KClass
import org.junit.jupiter.api.Assertions
import univ.nantes.UMLChecker

class UML2KotlinChecker (kClass: KClass<*>):UMLChecker(kClass, univ.nantes.TargetCode.Kotlin) {

    override fun isOpen(open: Boolean){
        // Fails with a French message naming the class whenever its actual openness differs from
        // the expected flag.
        if (open) Assertions.assertTrue(kClass.isOpen,"${kClass.simpleName} doit etre open") else Assertions.assertFalse(kClass.isOpen, "${kClass.simpleName} ne doit pas etre open")
    }


}
