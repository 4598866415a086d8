package univ.nantes.plantuml2junit

/**
 * A TestCases contains the different settings of an UMLClass diagram :
 *  - classes
 *  - interfaces
 *  - superclasses and "subclasses" for inheritance and summing up
 *  - abstracts for (abstract) classes
 *  - atributes for stored attributes
 *  - methods for stored methods
 *  - constructors for stored constructors
 */
class TestCases {
    /**
     * Contains "class-names"
     */
    val classes = mutableSetOf<String>()
    /**
     * Contains "interface-names"
     */
    val interfaces = mutableSetOf<String>()
    /**
     * Contains "super-classes"
     * The keys are names of classes, the values contains an empty set or list with the names of the superclasses
     */
    val superclasses : MutableMap<String, MutableSet<String>> = mutableMapOf()
    /**
     * Gives the list of all classes that are extending aClass
     * The keys are names of classes, the values contains an empty set or list with the names of the subclasses
     */
    val subclasses : MutableMap<String, MutableSet<String>> = mutableMapOf()
    /**
     * Contains "abstracts"
     * The keys are names of classes, the values contains a boolean value. True if the associated class is abstract, else false.
     */
    val abstracts : MutableMap<String, Boolean> = mutableMapOf()
    /**
     * Contains "attributes"
     * The keys are names of classes, the values contains a list of pairs
     *      (name of the attribute, signature of the attribute found).
     */
    val attributes : MutableMap<String, MutableList<Pair<String, String>>> = mutableMapOf()
    /**
     * Contains "methods"
     * The keys are names of classes, the values contains an empty map
     *      and for this map, the keys are the name of methods, the values contains the signatures of the methods found.
     */
    val methods : MutableMap<String, MutableMap<String, String>> = mutableMapOf()
    /**
     * Contains "constructors"
     * The keys are names of classes, the values contains the signatures of constructors of the associated classes.
     */
    val constructors : MutableMap<String, String> = mutableMapOf()

    /**
     * Registering a class resets all its per-class collections, so adding the same name twice
     * discards what was recorded for it. Every other method dereferences these maps with !! and
     * throws if the class was never added.
     */
    fun add(classname: String, isInterface: Boolean = false, isAbstract: Boolean = false) {
        classes.add(classname)

        if (isInterface) {
            interfaces.add(classname)
            // Interfaces always count as abstract, whatever isAbstract says.
            abstracts[classname] = true
        } else {
            abstracts[classname] = isAbstract
        }

        superclasses[classname] = mutableSetOf()
        subclasses[classname] = mutableSetOf()

        attributes[classname] = mutableListOf()
        methods[classname] = mutableMapOf()
    }

    /**
     * Both names must already be added, otherwise the !! throws.
     */
    fun addExtend(classname: String, extendedClassname: String) {
        superclasses[classname]!! += extendedClassname
        subclasses[extendedClassname]!! += classname
    }

    fun addAttribute(classname: String, attName: String, code: String) {
        attributes[classname]!!.add(Pair(attName, code))
    }

    fun addMethod(classname: String, methName: String, code: String) {
        // A later method with the same name replaces the earlier signature, so overloads keep only
        // the last one.
        methods[classname]!![methName] = code
    }

    fun addConstructor(classname: String, code: String) {
        constructors[classname] = code
    }

    fun methNumberCode(classname: String) : String {
        return "uml.methodNumber(${methods[classname]!!.size})"
    }

    fun attNumberCode(classname: String) : String {
        return "uml.attributeNumber(${attributes[classname]!!.size})"
    }

    fun abstractCode(classname: String) : String {
        return "uml.isAbstract(${abstracts[classname]!!})"
    }

    /**
     * With superclasses {"A", "B"} this yields uml.extend("A", "B").
     */
    fun extendsCode(classname: String) : String {
        if (superclasses[classname]!!.size == 0)
            return "uml.extendNothing()"
        else {
            var code = ""
            superclasses[classname]!!.forEach {
                if (code != "") code += ", "
                code += "\"${it}\""
            }
            return "uml.extend($code)"
        }
    }

    fun opensCode(classname: String) : String {
        // Open only when something extends it and it is a concrete, non-interface class, since
        // abstract types need no open marker.
        if (subclasses[classname]!!.size != 0)
            if (! abstracts[classname]!! && ! interfaces.contains(classname))
                return "uml.isOpen(true)"
        return "uml.isOpen(false)"
    }

    /**
     * Every rewrite here drops the last character of the stored code and appends a flag, so each
     * code must end with ")". For example "m(x)" becomes "m(x, isAbstract=true)".
     */
    fun postprocessOpenOrOverrideMethods() {
        //methods of interfaces are abstract
        interfaces.forEach { classname ->
            methods[classname]!!.keys.forEach { method ->
                val code = methods[classname]!![method]!!
                if (!code.contains("isAbstract"))
                    methods[classname]!![method] = code.substring(0, code.lastIndex) + ", isAbstract=true)"
            }
        }
        //all methods in common between superclass and subclass are isOpenOrOverride=true
        classes.forEach { classname ->
            val allsubclasses = giveAllSubclasses(classname)
            methods[classname]!!.keys.forEach { method ->
                var isFound = false
                // A method is flagged on both sides only if some direct or indirect subclass
                // declares the same name.
                allsubclasses.forEach {subclassname ->
                    if (methods[subclassname]!!.containsKey(method)) {
                        isFound = true
                        val subcode = methods[subclassname]!![method]!!
                        if (!subcode.contains("isOpenOrOverride") && !subcode.contains("isAbstract"))
                            methods[subclassname]!![method] = subcode.substring(0, subcode.lastIndex) + ", isOpenOrOverride=true)"
                    }
                }
                if (isFound) {
                    val code = methods[classname]!![method]!!
                    if (!code.contains("isOpenOrOverride") && !code.contains("isAbstract"))
                        methods[classname]!![method] = code.substring(0, code.lastIndex) + ", isOpenOrOverride=true)"
                }
            }
        }

        classes.forEach { classname ->
            methods[classname]!!.keys.forEach { method ->
                val code = methods[classname]!![method]!!
                // This matches the text anywhere in the code, parameters included, not just the
                // method name.
                if (code.contains("toString") || code.contains("hashCode") || code.contains("equals"))
                    if (!code.contains("isOpenOrOverride"))
                        methods[classname]!![method] = code.substring(0, code.lastIndex) + ", isOpenOrOverride=true)"
            }
        }
    }

    /**
     * Collects subclasses transitively; the hierarchy must be acyclic or the recursion never ends.
     */
    fun giveAllSubclasses(classname: String): Set<String> {
        val all = mutableSetOf<String>()
        all.addAll(subclasses[classname]!!)
        subclasses[classname]!!.forEach { sub ->
            all.addAll(giveAllSubclasses(sub))
        }
        return all
    }
}
