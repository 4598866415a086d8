/*
 * Declares small fixture types and runs each UMLChecker check against them. The fixtures cover an
 * empty interface, an abstract class, an open class with protected members and a final subclass
 * with a defaulted private property and a nullable var. Every check is called once where it must
 * pass and then with variants that must fail. Every expected failure goes through fails, which
 * demands an assertion failure rather than any other exception.
 */
package univ.nantes

import kotlin.reflect.KClass
import kotlin.reflect.KVisibility
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.opentest4j.AssertionFailedError
import org.opentest4j.MultipleFailuresError

/**
 * Has no members; it only serves as an interface that counts as abstract and as a supertype of
 * Base.
 */
interface Named

abstract class Shape {
    abstract fun area(): Double
}

/**
 * Open, with one protected property and one protected method; the tests expect two attributes from
 * the constructor and two methods.
 */
open class Base(val id: Int, protected var tags: Array<String?>) : Named {
    open fun describe(label: String, times: Int): String = label.repeat(times)
    protected fun reset() {}
}

/**
 * Final; the tests expect attributeNumber(2) to count only secret and nick, not Base's id and
 * tags.
 */
class Leaf(id: Int, private val secret: String = "s3cr3t") : Base(id, arrayOf()) {
    var nick: String? = null
    override fun describe(label: String, times: Int) = secret
}

class UMLCheckerTest {

    /** A check fails with AssertionFailedError, alone or gathered by assertAll. */
    private fun fails(check: () -> Unit) {
        // Any AssertionError subtype is caught, and a non-assertion exception makes assertThrows
        // itself fail.
        val error = assertThrows<AssertionError>(check)
        // A MultipleFailuresError, raised when checks are gathered, is unpacked so each inner
        // failure is inspected.
        val failures = if (error is MultipleFailuresError) error.failures else listOf(error)
        assertTrue(failures.isNotEmpty() && failures.all { it is AssertionFailedError }, error.toString())
    }

    @Test
    fun `abstract, open and extends`() {
        UMLChecker.create(Shape::class).isAbstract(true)
        UMLChecker.create(Named::class).isAbstract()
        UMLChecker.create(Base::class).isAbstract(false)
        fails { UMLChecker.create(Leaf::class).isAbstract(true) }
        fails { UMLChecker.create(Shape::class).isAbstract(false) }

        UMLChecker.create(Base::class).isOpen(true)
        UMLChecker.create(Leaf::class).isOpen(false)
        fails { UMLChecker.create(Leaf::class).isOpen(true) }
        fails { UMLChecker.create(Base::class).isOpen(false) }

        UMLChecker.create(Shape::class).extendNothing()
        UMLChecker.create(Named::class).extendNothing()
        // Base implements Named, so it does extend something.
        fails { UMLChecker.create(Base::class).extendNothing() }
        // The class and the interface must both be named; listing Shape instead fails.
        UMLChecker.create(Leaf::class).extend("Base", "Named")
        fails { UMLChecker.create(Leaf::class).extend("Base", "Shape") }
    }

    @Test
    fun constructorCheck() {
        val uml = UMLChecker.create(Leaf::class)
        // The defaulted secret parameter still counts, so the list must name both parameters.
        uml.constructorCheck(arrayOf(Pair("id", Int::class), Pair("secret", String::class)))
        fails { uml.constructorCheck(arrayOf(Pair("id", Int::class))) }
        fails { uml.constructorCheck(arrayOf(Pair("id", Int::class), Pair("secret", Int::class))) }
        fails { uml.constructorCheck(arrayOf(Pair("id", Int::class), Pair("name", String::class))) }
        // The constructor is public, so asking for PRIVATE must fail.
        fails { uml.constructorCheck(arrayOf(Pair("id", Int::class), Pair("secret", String::class)), KVisibility.PRIVATE) }
    }

    @Test
    fun attributes() {
        val base = UMLChecker.create(Base::class)
        val leaf = UMLChecker.create(Leaf::class)
        leaf.attributeNumber(2)
        // With strict=false a count below the real one passes, while 3 fails in both modes.
        leaf.attributeNumber(1, strict = false)
        fails { leaf.attributeNumber(3) }
        fails { leaf.attributeNumber(1) }
        fails { leaf.attributeNumber(3, strict = false) }

        leaf.attributeCheck("secret", String::class)
        leaf.attributeCheck("nick", String::class, KVisibility.PUBLIC, nullable = true)
        // The element's nullability is part of the checked type, written as Array<String?>::class.
        base.attributeCheck("tags", Array<String?>::class, KVisibility.PROTECTED)
        fails { leaf.attributeCheck("secret", Int::class) }
        fails { leaf.attributeCheck("secret", String::class, KVisibility.PUBLIC) }
        // Nullability must match exactly: omitting nullable=true fails for nick, and adding it
        // fails for secret.
        fails { leaf.attributeCheck("nick", String::class, KVisibility.PUBLIC) }
        fails { leaf.attributeCheck("secret", String::class, nullable = true) }
        fails { leaf.attributeCheck("missing", String::class) }

        // Reads the private secret from a live instance; Leaf(1) gets the default value, while
        // "other" makes the same check fail.
        leaf.attributeValueCheck(Leaf(1), "secret", "s3cr3t")
        fails { leaf.attributeValueCheck(Leaf(1, "other"), "secret", "s3cr3t") }
    }

    @Test
    fun methods() {
        val base = UMLChecker.create(Base::class)
        // Counts describe and reset; with strict=false a smaller count such as 1 passes, while 3
        // fails.
        base.methodNumber(2)
        base.methodNumber(1, strict = false)
        fails { base.methodNumber(1) }
        fails { base.methodNumber(3, strict = false) }

        val params: Array<Pair<String, KClass<*>>> = arrayOf(Pair("label", String::class), Pair("times", Int::class))
        base.methodCheck("describe", String::class, params, isOpenOrOverride = true)
        // An override must also be checked with isOpenOrOverride=true.
        UMLChecker.create(Leaf::class).methodCheck("describe", String::class, params, isOpenOrOverride = true)
        base.methodCheck("reset", methParamAndTypes = arrayOf(), methVisibility = KVisibility.PROTECTED)
        UMLChecker.create(Shape::class).methodCheck("area", Double::class, arrayOf(), isAbstract = true)
        fails { base.methodCheck("describe", Int::class, params, isOpenOrOverride = true) }
        // Both a shorter parameter list and a Long in place of Int fail, so names, count and types
        // are all compared.
        fails { base.methodCheck("describe", String::class, arrayOf(params[0]), isOpenOrOverride = true) }
        fails { base.methodCheck("describe", String::class, arrayOf(params[0], Pair("times", Long::class)), isOpenOrOverride = true) }
        // Leaving isOpenOrOverride false on an open method fails, as leaving out PROTECTED does
        // for reset and isAbstract for area.
        fails { base.methodCheck("describe", String::class, params) }
        fails { base.methodCheck("describe", String::class, params, KVisibility.PRIVATE, isOpenOrOverride = true) }
        fails { base.methodCheck("reset", methParamAndTypes = arrayOf()) }
        fails { UMLChecker.create(Shape::class).methodCheck("area", Double::class, arrayOf()) }
        fails { base.methodCheck("missing", methParamAndTypes = arrayOf()) }
    }
}
