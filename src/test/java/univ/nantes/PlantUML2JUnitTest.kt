/*
 * Runs the generator on the zoo.puml test resource, writing into a JUnit temporary directory. It
 * then checks that exactly one TestX.kt file appears per class. Each file must import the
 * requested package, create a UMLChecker for its class and hold the expected uml. check lines, in
 * order.
 */
package univ.nantes

import java.io.File
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PlantUML2JUnitTest {

    @Test
    fun `generates one test file per class with the checks the diagram asks for`(@TempDir dir: Path) {
        // Resolves the classpath resource to a file path, because build takes a path string; the
        // !! fails the test at once if zoo.puml is not on the test classpath.
        val puml = File(javaClass.getResource("/zoo.puml")!!.toURI()).path
        PlantUML2JUnit.build(puml, "somepackage", dir.toString()).generate()

        // Each list is compared as a whole against the file's uml. lines, so order and count
        // matter. For example, Animal's methodNumber(2) counts cri plus the toString override, and
        // Dog is expected open while Puppy extends it.
        val expected = mapOf(
            "Animal" to listOf(
                "uml.isAbstract(true)", "uml.isOpen(false)", "uml.extendNothing()",
                "uml.constructorCheck(paramsAndTypes=arrayOf(Pair(\"name\", String::class)))",
                "uml.attributeNumber(1)", "uml.attributeCheck(\"name\", String::class)",
                "uml.methodNumber(2)",
                "uml.methodCheck(\"cri\", String::class, isAbstract=true)",
                "uml.methodCheck(\"toString\", String::class, isOpenOrOverride=true)"),
            "Pet" to listOf(
                "uml.isAbstract(true)", "uml.isOpen(false)", "uml.extendNothing()",
                "uml.attributeNumber(0)", "uml.methodNumber(2)",
                "uml.methodCheck(\"play\", Boolean::class, methParamAndTypes=arrayOf(Pair(\"toy\", String::class), Pair(\"times\", Int::class)), isAbstract=true)",
                "uml.methodCheck(\"rest\", methParamAndTypes=arrayOf(), isAbstract=true)"),
            "Dog" to listOf(
                "uml.isAbstract(false)", "uml.isOpen(true)", "uml.extend(\"Animal\", \"Pet\")",
                "uml.constructorCheck(paramsAndTypes=arrayOf(Pair(\"name\", String::class), Pair(\"age\", Int::class)))",
                "uml.attributeNumber(2)",
                "uml.attributeCheck(\"nick\", String::class, KVisibility.PUBLIC, nullable=true)",
                "uml.attributeCheck(\"owner\", Owner::class)",
                "uml.methodNumber(3)",
                "uml.methodCheck(\"cri\", String::class, isOpenOrOverride=true)",
                "uml.methodCheck(\"play\", Boolean::class, methParamAndTypes=arrayOf(Pair(\"toy\", String::class), Pair(\"times\", Int::class)), isOpenOrOverride=true)",
                "uml.methodCheck(\"fetch\", methParamAndTypes=arrayOf(), methVisibility=KVisibility.PRIVATE)"),
            "Puppy" to listOf(
                "uml.isAbstract(false)", "uml.isOpen(false)", "uml.extend(\"Dog\")",
                "uml.attributeNumber(0)", "uml.methodNumber(1)",
                "uml.methodCheck(\"cri\", String::class, isOpenOrOverride=true)"),
            "Owner" to listOf(
                "uml.isAbstract(false)", "uml.isOpen(false)", "uml.extendNothing()",
                "uml.attributeNumber(2)",
                "uml.attributeCheck(\"items\", Array<Dog?>::class, KVisibility.PUBLIC)",
                "uml.attributeCheck(\"spare\", Dog::class, KVisibility.PUBLIC, nullable=true)",
                "uml.methodNumber(0)"))

        // Comparing name sets means an extra or a missing generated file both fail; list() returns
        // null only if dir is not a directory.
        assertEquals(expected.keys.map { "Test$it.kt" }.toSet(), dir.toFile().list()!!.toSet())
        for ((classname, checks) in expected) {
            // Trimming makes the checks independent of the generator's indentation.
            val lines = File(dir.toFile(), "Test$classname.kt").readLines().map { it.trim() }
            // containsAll ignores position, so these three lines may appear anywhere; the class
            // name is the failure message.
            assertTrue(lines.containsAll(listOf("import somepackage.*", "class Test$classname {",
                "uml = UMLChecker.create($classname::class)")), classname)
            // Only lines beginning with uml. are kept, so imports and declarations do not disturb
            // the ordered comparison.
            assertEquals(checks, lines.filter { it.startsWith("uml.") }, classname)
        }
    }
}
