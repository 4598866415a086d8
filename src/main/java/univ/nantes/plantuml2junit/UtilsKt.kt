@file:JvmName("UtilsKt")

package univ.nantes.plantuml2junit

import java.io.BufferedWriter

/**
 * Indents with nbTab tab characters before the line.
 */
fun BufferedWriter.writeln(str : String, nbTab : Int = 0) {
    for (i in 0 until nbTab) write("\t")
    write(str)
    newLine()
}

/**
 * Removes every comma inside each token, e.g. "x," becomes "x".
 */
fun List<String>.clean(): List<String> {
    val result = mutableListOf<String>()
    this.forEach {
        if (it.contains(","))
            result.add(it.replace(",", ""))
        else
            result.add(it)
    }
    return result
}
