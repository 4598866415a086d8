/*
 * Turns a PlantUML file into JUnit test sources: the factory stores the input path, package,
 * output directory and prefix, and generate feeds the analyzer's result to a writer built from
 * them.
 */
package univ.nantes

import univ.nantes.plantuml2junit.JUnitWriter
import univ.nantes.plantuml2junit.PlantUMLAnalyzer

class PlantUML2JUnit private constructor(plantumlfile:String, packagename:String, destdir:String, prefix:String) {
    private val plantumlfile = plantumlfile
    private val packagename = packagename
    private val destdir = destdir
    private val prefix = prefix

    companion object {

        /**
         * The only way to create an instance; callers may omit the package and prefix.
         */
        fun build(plantumlfile:String, packagename:String = "", destdir:String, prefix:String="Test"): PlantUML2JUnit {
            return PlantUML2JUnit(plantumlfile, packagename, destdir, prefix);
        }
    }

    fun generate() {
        val writer = JUnitWriter(packagename, destdir, prefix)
        // Each call builds a new analyzer.
        writer.write(PlantUMLAnalyzer(plantumlfile).analyze())
    }
}
