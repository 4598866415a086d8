/*
 * Helpers for generating test source: a shared counter numbers tests, token lists are reduced to
 * alternating names and types and rendered as an arrayOf of Pair(name, Type::class) text, and
 * BufferedWriter and List extensions handle indented lines and comma stripping.
 */
package univ.nantes.plantuml2junit

import java.io.BufferedWriter

class Utils
{
	companion object {
		private var cpt = 0

		/**
		 * Returns the value before incrementing, so the first call after a reset yields 0.
		 */
		fun getTestCompteur() = cpt++

		fun resetCompteur() {
			cpt = 0
		}

		fun buildPairs(params : List<String>) : String {
			var pairs = ""
			var i = 0
			while (i < params.size) {
				if (pairs != "") pairs += ", "
				// Expects name then type pairs, so an odd-sized list throws; ["x", "Int?"] gives
				// Pair("x", Int::class).
				pairs += "Pair(\"${params[i]}\", ${params[i+1].replace("?", "")}::class)"
				i += 2
			}
			return "arrayOf($pairs)"
		}

		fun buildParametersPair(tokens : List<String>) : List<String> {
			val result = mutableListOf<String>()
			var i = 0
			while (i < tokens.size) {
				if (tokens[i] == "=") {
					println("warning : currently unexploited informations : \"..." + tokens[i-1] + tokens[i] + tokens[i+1] + "\"")
					// Skips the "=" and the default value after it.
					i += 2
				} else if (tokens[i].contains("()") || tokens[i].contains(")") || tokens[i].contains("=")) {
					if (tokens[i].contains("=")) println("warning : currently unexploited informations : \"..." + tokens[i] + "\"")
					// Keeps the text before the first "()", ")" or "=", e.g. "Int)" becomes "Int".
					result += tokens[i].split("()", ")", "=")[0]
					i++
				} else {
					if (tokens[i].contains("(")) result.addAll(tokens[i].split("("))
					else result += tokens[i]
					i++
				}
			}
			return result
		}
	}
}

fun BufferedWriter.writeln(str : String, nbTab : Int = 0) {
    for (i in 0 until nbTab) write("\t")
    write(str)
    newLine()
}

fun List<String>.clean(): List<String> {
    val result = mutableListOf<String>()
    this.forEach {
        if (it.contains(","))
            // Removes every comma, e.g. "Int," becomes "Int".
            result.add(it.replace(",", ""))
        else
            result.add(it)
    }
    return result
}
