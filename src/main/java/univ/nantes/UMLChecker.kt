package univ.nantes

import kotlin.reflect.KClass
import kotlin.reflect.KVisibility
import kotlin.reflect.full.allSuperclasses
import kotlin.reflect.full.declaredMemberFunctions
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.isAccessible

import org.junit.jupiter.api.Assertions.assertAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.function.Executable

/**
 * Classe de vérification d'adèquation d'une classe entre elle-même et une source UML
 *
 * @constructor
 * Fixe la classe et sa source UML
 *
 * @property kClass Classe à vérifier
 * @property target Cible associée à la classe
 */
abstract class UMLChecker protected constructor (protected val kClass: KClass<*>, protected val target: TargetCode){
    companion object {
        /**
         * Crée l'objet de vérification associé à une paire classe/source
         *
         * @param kClass Classe à vérifier
         * @param target Cible associée à la classe
         * @return Objet <code>UMLChecker</code>
         */
        fun create(kClass: KClass<*>, target : TargetCode = TargetCode.Kotlin): UMLChecker {
            when(target){
                TargetCode.Java -> {
                    // Prévoir une fabrique de génération de la portion de code
                }
                TargetCode.Kotlin -> {
                    return UML2KotlinChecker(kClass)
                }
            }
            return UML2KotlinChecker(kClass)
        }
    }

    /**
     * Vérifie que la classe est (ou n'est pas) open
     */
    abstract fun isOpen(open: Boolean = true)

    /**
     * Vérifie que la classe est (ou n'est pas) abstraite
     */
    fun isAbstract(abstract: Boolean = true) =
            if (abstract) {
                assertTrue(kClass.isAbstract, "${kClass.simpleName} doit etre abstraite")
            } else {
                assertFalse(kClass.isAbstract, "${kClass.simpleName} ne doit pas etre abstraite")
            }

    /**
     * Ne rien étendre
     */
    fun extendNothing() {
        // allSuperclasses always holds Any for a Kotlin class, so a size of 1 means no supertype
        // other than Any.
        assertEquals(1, kClass.allSuperclasses.size, "${kClass.simpleName} ne doit rien etendre")
    }

    /**
     * Etend certains classes/interfaces
     *
     * @param extends liste des classes/interfaces étendues
     */
    fun extend(vararg extends: String) {
        extends.forEach {
            // Matching is by simple name only, so a class or interface of the same name from any
            // package satisfies the check.
            val extension = kClass.allSuperclasses.find { c -> c.simpleName == it }
            assertNotNull(extension, "${kClass.simpleName} doit étendre ou réaliser $it")
        }
    }

    /**
     * Vérifie un constructeur : visibilité et paramètres
     *
     * @param paramsAndTypes liste des paramètres du constructeur sous forme de paires <nom param, type param>
     * @param visibility visibilité du constructeur (par défaut, public)
     */
    fun constructorCheck(paramsAndTypes : Array<Pair<String, KClass<*>>>, visibility : KVisibility = KVisibility.PUBLIC) {
        val construct = kClass.primaryConstructor
        // assertNotNull throws when the constructor is missing, so the Executables below only run
        // with a primary constructor present.
        assertNotNull(construct, "${kClass.simpleName} doit avoir un constructeur primaire")
        // assertAll runs every Executable and reports all failures together instead of stopping at
        // the first one.
        assertAll(
                Executable {
                    assertEquals(visibility, construct!!.visibility, "La visibilité du constructeur doit etre $visibility")
                },
                Executable {
                    // Constructor parameters carry no instance receiver, so the count is compared
                    // directly, unlike in methodCheck.
                    assertEquals(paramsAndTypes.size, construct!!.parameters.size, "Le constructeur n'a pas le bon nombre de paramètres")
                },
                Executable {
                    for(pair in paramsAndTypes){
                        val (name, type) = pair
                        val param = construct!!.parameters.find { it.name == name }
                        assertNotNull(param, "Le constructeur de ${kClass.simpleName} doit avoir un parametre $name")
                        // Only the classifier is compared, so type arguments and nullability are
                        // ignored; List<String> and List<Int> both match List::class.
                        assertEquals(type, param!!.type.classifier, "Le parametre $name doit etre typé $type")
                    }
                }
        )
    }

    /**
     * Vérifie le nombre d'attributs de la classe
     * @param strict Si true, vérifie qu'il y a exactement autant d'attributs spécifiés que dans la classe,
     * sinon, vérifie au minimum
     */
    fun attributeNumber(number: Int, strict: Boolean = true) {
        // declaredMemberProperties leaves out inherited properties, so only those written in this
        // class are counted.
        val member = kClass.declaredMemberProperties
        if(strict) {
            assertEquals(number, member.size,
                    "${kClass.simpleName} doit déclarer $number attribut(s)")
        } else {
            assertTrue(member.size >= number,
                "${kClass.simpleName} doit déclarer à minima $number attribut(s)")
        }
    }

    /**
     * Vérifie les propriétés (type, null, visibilité) d'un attribut associé à la classe
     *
     * @param attName nom de l'attribut
     * @param attType type de l'attribut
     * @param attVisibility visibilité de l'attribut (par défaut, private)
     * @param nullable possibilité pour l'attribut d'être nullable (par défaut, pas nullable)
     */
    fun attributeCheck(attName: String, attType: KClass<*>, attVisibility: KVisibility = KVisibility.PRIVATE, nullable : Boolean = false){
        val member = kClass.declaredMemberProperties.find { it.name == attName }
        assertNotNull(member, "${kClass.simpleName} doit avoir un attribut $attName")
        assertAll(
                Executable { assertEquals(attVisibility, member!!.visibility, "La visibilité de $attName doit être $attVisibility") },
                Executable { if(nullable) {
                    // Nullability is checked here because the classifier comparison below ignores
                    // it.
                    assertTrue(member!!.returnType.isMarkedNullable,
                            "L'attribut $attName doit pouvoir être null")
                } else {
                    assertFalse(member!!.returnType.isMarkedNullable,
                            "L'attribut $attName ne doit pas pouvoir être null")
                } },
                Executable { assertEquals(attType, member!!.returnType.classifier, "Le type de $attName doit être $attType") }
        )
    }

    /**
     * Vérifie la valeur associée à un attribut de la classe
     *
     * @param instance instance de la classe
     * @param attName nom de l'attribut
     * @param attValue valeur de l'attribut
     */
    fun attributeValueCheck(instance: Any, attName: String, attValue: Any?){
        assertEquals(attValue, attributeValue(instance, attName),
                "L'attribut $attName de ${kClass.simpleName} doit avoir pour valeur $attValue")
    }

    /**
     * Retourne la valeur associée à un attribut de la classe
     *
     * @param instance instance de la classe
     * @param attName nom de l'attribut
     */
    fun attributeValue(instance: Any, attName: String): Any? {
        val member = kClass.declaredMemberProperties.find { it.name == attName }
        assertNotNull(member, "${kClass.simpleName} doit avoir un attribut $attName")
        // Private properties cannot be read by reflection until they are made accessible;
        // getter.call would otherwise throw.
        if (!member!!.isAccessible) {
            member.isAccessible = true
        }
        val getter = member.getter
        // The instance must be of kClass, otherwise the reflective call rejects it.
        return getter.call(instance)
    }

    /**
     * Vérifie le nombre de méthodes de la classe
     * @param strict Si true, vérifie qu'il y a exactement autant de méthodes spécifiées que dans la classe,
     * sinon, vérifie au minimum
     */
    fun methodNumber(number: Int, strict: Boolean = true) {
        // Inherited functions are not counted, only those declared in this class.
        val member = kClass.declaredMemberFunctions
        if(strict) {
            assertEquals(number, member.size,
                    "${kClass.simpleName} doit déclarer $number méthode(s)")
        } else {
            assertTrue(member.size >= number,
                    "${kClass.simpleName} doit déclarer à minima $number méthode(s)")
        }
    }

    /**
     * Vérifie les propriétés (type, null, visibilité, abstraction,...) d'une méthode associée à la classe
     *
     * @param methName nom de la méthode
     * @param returnType type de retour de la méthode (par défaut, Unit)
     * @param methParamAndTypes liste des paramètres de la méthode sous forme de paires <nom param, type param>
     * @param methVisibility visibilité de la méthode (par défaut, public)
     * @param isOpenOrOverride la méthode est marquée open ou override
     * @param isAbstract la méthode est déclarée abstraite
     */
    fun methodCheck(methName: String, returnType: KClass<*> = Unit::class, methParamAndTypes: Array<Pair<String, KClass<*>>> = arrayOf(), methVisibility: KVisibility = KVisibility.PUBLIC, isOpenOrOverride : Boolean = false, isAbstract : Boolean = false) {
        // With overloads, only the first function of that name found is checked.
        val method = kClass.declaredMemberFunctions.find { it.name == methName }
        assertNotNull(method, "${kClass.simpleName} doit déclarer une méthode $methName")
        assertAll(
                Executable { assertEquals(methVisibility, method!!.visibility, "La visibilité de $methName doit être $methVisibility") },
                Executable { assertEquals(isOpenOrOverride, method!!.isOpen, "$methName doit être open/override") },
                Executable { assertEquals(isAbstract, method!!.isAbstract, "$methName doit être abstraite") },
                Executable {
                    // Both branches run the same assertion; only the failure message differs.
                    if(returnType != Unit::class) {
                        assertEquals(returnType, method!!.returnType.classifier, "La méthode $methName doit retourner un résultat du type $returnType")
                    } else {
                        assertEquals(returnType, method!!.returnType.classifier, "La méthode $methName ne doit pas retourner de résultat")
                    }},
                Executable { assertEquals(methParamAndTypes.size, method!!.parameters.size - 1, "La méthode $methName n'a pas le bon nombre de paramètres") },
                Executable {
                    for(pair in methParamAndTypes){
                        val (paramName, paramType) = pair
                        // The receiver has no name, so searching by name only ever matches
                        // declared parameters.
                        val param = (method!!.parameters).find { it.name == paramName }
                        assertNotNull(param, "La méthode $methName doit avoir un paramètre $paramName")
                        assertEquals(paramType, param!!.type.classifier, "Le paramètre $paramName doit être typé $paramType")
                    }
                }
        )
    }
}
