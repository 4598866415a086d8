/*
 * Reads a PlantUML class diagram and turns each relevant line into UMLChecker call strings stored
 * in a TestCases object. analyze splits every line into tokens and dispatches on the first one.
 * Class lines register the class and set consideredclass, and member lines after them become
 * attribute, method or constructor checks for that class. Inheritance arrows and associations are
 * recorded as extends links or as attributes on one or both classes. The shared consideredclass
 * field must be set before any produce* call, so member lines must follow their class line.
 */
package univ.nantes.plantuml2junit

import java.io.File
import net.sourceforge.plantuml.SourceFileReader
import kotlin.reflect.KVisibility

class PlantUMLAnalyzer(plantumlfile : String) {

    private val lines : List<String>

    init {
        // Only the first diagram block of the file is analysed.
        lines = SourceFileReader(File(plantumlfile))
            .blocks[0]
            .getDefinition(true)
    }

    /**
     * Target class for every produce* call; class lines set it, and association handling
     * temporarily switches it to each side.
     */
    private var consideredclass = ""

    private val testCases = TestCases()

    fun analyze(): TestCases {
        for (line in lines) {
            if (line.isNotEmpty()) {

                // Spaces and colons both separate tokens, so "+ name : String" yields ["+",
                // "name", "String"].
                val tokens = line.split(" ",":")
                    .filter { it != "" }
                    .clean()
                when (tokens[0]) {

                    // nothing to do
                    "hide", "@startuml", "@enduml", "'skinparam", "skinparam",
                    "together", "note", "}" -> doNothing()

                    // attribute, method or constructor line
                    "+", "-", "#" -> choiceBetweenAttributeMethodConstructor(
                        tokens.drop(1),
                        when(tokens[0]) { "+" -> KVisibility.PUBLIC; "-" -> KVisibility.PRIVATE; else -> KVisibility.PROTECTED }
                    )

                    // class definition line
                    "class" -> {
                        consideredclass = tokens[1]
                        // A class line needs a third token, such as "{" or a stereotype, for this
                        // lookup.
                        when (tokens[2]) {
                            "<<abstract>>" -> {
                                testCases.add(tokens[1], isAbstract = true)
                            }
                            "<<interface>>" -> testCases.add(tokens[1], true)
                            else -> testCases.add(tokens[1])
                        }
                    }

                    // abstract method
                    "<<abstract>>" -> choiceBetweenAttributeMethodConstructor(
                        tokens.drop(1),
                        KVisibility.PUBLIC,
                        true
                    )

                    // relation or extends or implements or... class
                    else -> choiceBetweenExtendAsso(tokens)
                }
            }
        }
        // Called only after every line is read, so all classes and methods are known.
        testCases.postprocessOpenOrOverrideMethods()
        return testCases
    }

    private fun doNothing() {

    }

    private fun choiceBetweenExtendAsso(tokens : List<String>) {
        // Three tokens mean "A arrow B"; direction words are stripped so "<|up-" matches "<|-".
        // For "Animal <|-- Dog" and "Dog --|> Animal", both calls give addExtend("Dog", "Animal").
        // Other three-token lines are ignored.
        if (tokens.size == 3) { // extends or implements relation
            if (setOf("<|-", "<|--", "<|.", "<|..").contains(tokens[1].replace(Regex("up|down|right|left"),""))) {
                testCases.addExtend(tokens[2],tokens[0])
            } else if (setOf("-|>", "--|>", ".|>", "..|>").contains(tokens[1].replace(Regex("up|down|right|left"),""))) {
                testCases.addExtend(tokens[0],tokens[2])
            }
        } else
            analyzeAssociations(tokens)
    }

    private fun analyzeAssociations(tokens : List<String>) {
        val classeSrc = tokens[0]
        var cardinalities1 = ""
        var iRel = 1
        // Tokens between the source class and the arrow are source-side role or cardinality text,
        // concatenated without spaces.
        while (setOf("--", "-", "-->", "->", "<--", "<-").contains(tokens[iRel].replace(Regex("up|down|right|left"),"")).not()) {
            cardinalities1 += tokens[iRel]
            iRel++
        }
        val relation = tokens[iRel].replace(Regex("up|down|right|left"),"")
        var cardinalities2 = ""
        var i2classe = iRel+1
        // The destination is the first token naming an already declared class, so classes must be
        // declared before their associations. In A "1" -- "0..1 +b" B, cardinalities2 becomes
        // "\"0..1+b\"".
        while(testCases.classes.contains(tokens[i2classe]) == false) {
            cardinalities2 += tokens[i2classe]
            i2classe++
        }
        val classeDest = tokens[i2classe]

        val roleSrcInDest = parseCardinalities(cardinalities1)
        val roleDestInSrc = parseCardinalities(cardinalities2)

        // Plain links add attributes to both classes, while arrows add one only to the class the
        // arrow leaves from.
        when (relation) {
            "--" -> {
                consideredclass = classeSrc
                produceAttributeFromRel(roleDestInSrc, classeDest)
                consideredclass = classeDest
                produceAttributeFromRel(roleSrcInDest, classeSrc)
            }
            "-" -> {
                consideredclass = classeSrc
                produceAttributeFromRel(roleDestInSrc, classeDest)
                consideredclass = classeDest
                produceAttributeFromRel(roleSrcInDest, classeSrc)
            }
            "->" -> {
                consideredclass = classeSrc
                produceAttributeFromRel(roleDestInSrc, classeDest)
            }
            "<-"-> {
                consideredclass = classeDest
                produceAttributeFromRel(roleSrcInDest, classeSrc)
            }
            "-->"-> {
                consideredclass = classeSrc
                produceAttributeFromRel(roleDestInSrc, classeDest)
            }
            "<--" -> {
                consideredclass = classeDest
                produceAttributeFromRel(roleSrcInDest, classeSrc)
            }
        }
    }

    private fun parseCardinalities(cardinalities : String) : Triple<String,KVisibility,String> {
        var visibility = KVisibility.PRIVATE
        var role = ""
        var cardinality = ""
        // Removes the two-character sequence backslash-n used for line breaks in labels. Tracing
        // "\"0..1+b\"", the quotes are skipped, "0..1" goes to cardinality, '+' sets PUBLIC and
        // 'b' becomes the role.
        for (c in cardinalities.replace("\\n","")) {
            when (c) {
                '"' -> doNothing()
                in "+-#" -> visibility =
                    when(c) {
                        '+' -> KVisibility.PUBLIC
                        '#' -> KVisibility.PROTECTED
                        else -> KVisibility.PRIVATE
                    }
                in ".*0123456789" -> cardinality += c
                else -> role += c
            }
        }
        return Triple(role,visibility, cardinality)
    }

    private fun choiceBetweenAttributeMethodConstructor(tokens : List<String>, visibility: KVisibility, isAbstract: Boolean = false) {
        if (tokens[0] == "<<create>>") {
            produceConstructor(visibility, Utils.buildParametersPair(tokens).drop(2))
        } else if (tokens[0] == "<<abstract>>") {
            choiceBetweenAttributeMethodConstructor(tokens.drop(1), visibility, true)
        } else {
            // A '(' in the first token marks a method; otherwise the next token is the attribute
            // type.
            if (tokens[0].contains('('))
                Utils.buildParametersPair(tokens).let { params ->
                    produceMethod(visibility, params[0], params.drop(1), isAbstract)
                }
            else
                produceAttribute(visibility, tokens[0], tokens[1])
        }
    }

    private fun produceMethod(visibility: KVisibility, methName : String, params : List<String>, isAbstract : Boolean) {
        var result = "uml.methodCheck(\"$methName\""
        // An odd count means the last entry is the return type. For ["x", "Int", "Boolean?"] this
        // gives Boolean::class plus pairs built from ["x", "Int"]; an even count passes no return
        // type.
        if (params.size % 2 != 0) {
            result += ", ${params.last().replace("?","")}::class"
            if (params.size > 1) {
                result += ", methParamAndTypes=${Utils.buildPairs(params.dropLast(1))}"
            }
        } else {
            result += ", methParamAndTypes=${Utils.buildPairs(params)}"
        }
        if (isAbstract) {
            result += ", isAbstract=true"
        }
        // Only a non-public visibility is written, while produceAttribute below writes only a
        // non-private one.
        if (visibility != KVisibility.PUBLIC) {
            result += ", methVisibility=KVisibility.$visibility"
        }
        result += ")"
        testCases.addMethod(consideredclass, methName, result)
    }

    private fun produceConstructor(visibility: KVisibility, params : List<String>) {
        var result = "uml.constructorCheck(paramsAndTypes=${Utils.buildPairs(params)}"
        if (visibility != KVisibility.PUBLIC) {
            result += ", visibility=KVisibility.$visibility"
        }
        result += ")"
        testCases.addConstructor(consideredclass, result)
    }

    private fun produceAttributeFromRel(role : Triple<String, KVisibility, String>, type : String) {
        val finalType =
            when (role.third) {
                "1" -> type
                "0..1" -> "$type?"
                else -> "Array<$type?>"
            }
        produceAttribute(role.second, role.first, finalType)
    }

    private fun produceAttribute(visibility: KVisibility, attName : String, attType : String) {
        var result = "uml.attributeCheck(\"$attName\""
        var nullable = false
        // The Array test must come first, since "Array<B?>" contains '?' and would otherwise be
        // stripped and marked nullable.
        if (attType.startsWith("Array<")) {
            result += ", $attType::class"
        } else if (attType.contains('?')) {
            result += ", ${attType.replace("?","")}::class"
            nullable = true
        } else {
            result += ", $attType::class"
        }
        if (visibility != KVisibility.PRIVATE) {
            result += ", KVisibility.$visibility"
        }
        if (nullable) {
            result += ", nullable=true"
        }
        result += ")"
        testCases.addAttribute(consideredclass, attName, result)
    }
}
