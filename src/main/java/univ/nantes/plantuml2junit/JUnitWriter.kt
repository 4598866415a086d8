/*
 * Generates one Kotlin JUnit 5 source file per class listed in TestCases, named prefix + class
 * name + ".kt" under destdir. For each class, write opens a new writer into the shared out field,
 * then writeBeforeAll emits the imports and a class header whose @BeforeEach builds a UMLChecker.
 * Next, writeTestCase appends one test function per generated check, and writeAfterAll closes the
 * class body, resets the test counter and closes the file. The calls must keep this order, because
 * each helper writes to whatever file out currently holds.
 */
package univ.nantes.plantuml2junit

import java.io.BufferedWriter
import java.io.File

class JUnitWriter(private val packagename : String,
                  private val destdir : String,
                  private val prefix : String) {

    private lateinit var out : BufferedWriter

    fun write(testCases: TestCases) {

        for (classname in testCases.classes) {

                // Reassigning out here redirects every helper to the new file; the previous file
                // must already have been closed by writeAfterAll.
                out = File(destdir + "/" + prefix + classname + ".kt").bufferedWriter()

                writeBeforeAll(classname)

                /*** Creating Test Cases ***/

                // abstract or not
                writeTestCase("class $classname is abstract or not", classname, testCases.abstractCode(classname))
                // open or not
                writeTestCase("class $classname is open or not", classname, testCases.opensCode(classname))

                // extends
                writeTestCase("'$classname' extends other classe(s)", classname, testCases.extendsCode(classname))

                // constructor

                if (testCases.constructors[classname] != null) {
                    // Constructors are optional, so the null check skips classes without one,
                    // while attributes and methods below are read with !! and need an entry for
                    // every class.
                    writeTestCase("'$classname' has a constructor", classname, testCases.constructors[classname]!!)
                }

                // attributes
                writeTestCase("'$classname' has attribute(s)", classname, testCases.attNumberCode(classname))
                for ((att,code) in testCases.attributes[classname]!!) {
                        writeTestCase("'$classname' has an attribute '$att'", classname, code)
                }

                // methods

                writeTestCase("'$classname' has method(s)", classname, testCases.methNumberCode(classname))
                for ((meth,code) in testCases.methods[classname]!!) {
                        writeTestCase("'$classname' has a method '$meth'", classname, code)
                }

                writeAfterAll()

        }
    }

    private fun writeTestCase(context : String = "", classname: String, code : String) {
        out.writeln("@Test", 1)
        // Backticks allow spaces and quotes in the function name; the number prefix keeps names
        // distinct, and writeAfterAll resets it so each file restarts its numbering.
        out.writeln("fun `test${Utils.getTestCompteur()} - $context`() {", 1)
        out.writeln(code, 2)
        out.writeln("}", 1)
        out.newLine()
    }

    private fun writeBeforeAll(classname: String) {
        /***** imports and classes' defs *****/
        if (packagename != "") {
            out.writeln("import $packagename.*")
        }

        out.writeln("import org.junit.jupiter.api.*")
        out.writeln("import univ.nantes.UMLChecker")
        out.writeln("import kotlin.reflect.KVisibility")
        out.newLine()

        out.writeln("/***** Generated JUnit/UMLChecker Test Cases for $classname *****/", 1)
        out.newLine()

        out.writeln("class $prefix$classname {")
        out.newLine()
        out.writeln("lateinit var uml : UMLChecker", 1)
        out.newLine()
        out.writeln("@BeforeEach", 1)
        out.writeln("fun init() {", 1)
        // Runs before each test, so every test checks a freshly created UMLChecker for the class.
        out.writeln("uml = UMLChecker.create($classname::class)", 2)
        out.writeln("}", 1)
        out.newLine()
    }

    private fun writeAfterAll() {
        out.newLine()
        out.writeln("}")
        Utils.resetCompteur()
        out.close()
    }
}
