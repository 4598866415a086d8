package zoo

import java.io.File
import univ.nantes.PlantUML2JUnit

/** Writes one JUnit test class per class of diagram.puml into target/generated-tests. */
fun main() {
    File("target/generated-tests").mkdirs()
    PlantUML2JUnit.build("diagram.puml", "zoo", "target/generated-tests").generate()
}
