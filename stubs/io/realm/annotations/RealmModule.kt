// Stand-in for Realm Java's annotations (see io/realm/Realm.kt): only marks the classes.
package io.realm.annotations

/**
 * Unlike Realm's annotation, this stub has no classes parameter for listing model classes.
 */
@Target(AnnotationTarget.CLASS)
annotation class RealmModule(val library: Boolean = false, val allClasses: Boolean = false)

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
annotation class PrimaryKey
