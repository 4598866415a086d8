/*
 * Small animal model in which Animal builds its text from each subclass's cri, Dog answers play by
 * comparing times with its age, and Owner keeps adopted dogs.
 */
package zoo

abstract class Animal(private val name: String) {
    abstract fun cri(): String
    fun presente(): String = "$name : ${cri()}"
}

interface Pet {
    fun play(toy: String, times: Int = 1): Boolean
}

class Dog(name: String, private val age: Int) : Animal(name), Pet {
    private var owner: Owner? = null

    override fun cri() = if (owner == null) "Ouaf" else "Ouaf ouaf"
    override fun play(toy: String, times: Int) = times <= age
}

class Owner(var firstName: String) {
    var dogs: Array<Dog?> = arrayOf()

    fun adopt(dog: Dog) {
        dogs += dog
    }
}
