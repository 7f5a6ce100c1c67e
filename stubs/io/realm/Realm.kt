// Stand-in for Realm Java (needs Android native libraries and Gradle's bytecode transformer): a plain in-memory store with only the members the SDK calls.
package io.realm

import android.content.Context

/**
 * Base of the stored classes.
 */
abstract class RealmObject

enum class FieldAttribute { REQUIRED }

fun interface RealmMigration {
  fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}

class RealmConfiguration private constructor(
  val realmFileName: String,
  val schemaVersion: Long,
  val migration: RealmMigration?
) {
  class Builder {
    private var name = "default.realm"
    private var version = 0L
    private var migration: RealmMigration? = null

    fun name(filename: String) = apply { name = filename }
    fun schemaVersion(schemaVersion: Long) = apply { version = schemaVersion }
    fun migration(migration: RealmMigration) = apply { this.migration = migration }
    /**
     * Ignored; no module limits which classes are stored, unlike Realm.
     */
    fun modules(baseModule: Any, vararg additionalModules: Any) = this
    fun build() = RealmConfiguration(name, version, migration)
  }
}

class RealmObjectSchema internal constructor(val className: String) {
  val fields = linkedMapOf<String, Class<*>?>()
  var primaryKey: String? = null
    private set

  fun addField(fieldName: String, fieldType: Class<*>?, vararg attributes: FieldAttribute): RealmObjectSchema {
    require(fieldName !in fields) { "Field already exists in '$className': $fieldName" }
    fields[fieldName] = fieldType
    return this
  }

  fun addPrimaryKey(fieldName: String): RealmObjectSchema {
    require(fieldName in fields) { "Field does not exist in '$className': $fieldName" }
    check(primaryKey == null) { "A primary key is already defined in '$className'" }
    primaryKey = fieldName
    return this
  }

  fun addRealmListField(fieldName: String, primitiveType: Class<*>): RealmObjectSchema =
    addField(fieldName, List::class.java)

  fun addRealmObjectField(fieldName: String, objectSchema: RealmObjectSchema): RealmObjectSchema =
    addField(fieldName, RealmObject::class.java)
}

class RealmSchema internal constructor() {
  private val classes = linkedMapOf<String, RealmObjectSchema>()

  fun get(className: String): RealmObjectSchema? = classes[className]

  fun create(className: String): RealmObjectSchema {
    require(className !in classes) { "Class already exists: $className" }
    return RealmObjectSchema(className).also { classes[className] = it }
  }
}

class DynamicRealm internal constructor(val schema: RealmSchema)

class RealmResults<E> internal constructor(items: List<E>) : List<E> by items

class RealmQuery<E> internal constructor(private val objects: List<RealmObject>, private val clazz: Class<E>) {
  fun findAll(): RealmResults<E> = RealmResults(objects.filterIsInstance(clazz))
}

class Realm private constructor(private val store: Store) {

  /**
   * One named realm: its schema version, schema and objects, kept for the life of the process.
   */
  private class Store(var version: Long) {
    val schema = RealmSchema()
    val objects = mutableListOf<RealmObject>()
  }

  /**
   * Copies the list now, so the results never change afterwards; Realm's results are live and
   * update.
   */
  fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(store.objects.toList(), clazz)

  /**
   * Returns the same object, unmanaged, and needs no transaction; Realm throws outside one and
   * returns a managed copy.
   */
  fun <E : RealmObject> copyToRealm(realmObject: E): E {
    store.objects += realmObject
    return realmObject
  }

  fun interface Transaction {
    fun execute(realm: Realm)
  }

  /**
   * Nothing is rolled back if the transaction throws, unlike Realm, which cancels it.
   */
  fun executeTransaction(transaction: Transaction) = transaction.execute(this)

  fun delete(clazz: Class<out RealmObject>) {
    store.objects.removeAll { clazz.isInstance(it) }
  }

  companion object {
    private var initialized = false
    private val stores = mutableMapOf<String, Store>()

    @JvmStatic
    @Synchronized
    fun init(context: Context) {
      initialized = true
    }

    /**
     * Opens the named realm. A realm stored at an older schema version is first taken to the
     * configured one by the configuration's migration.
     */
    @JvmStatic
    @Synchronized
    fun getInstance(configuration: RealmConfiguration): Realm {
      check(initialized) { "Call Realm.init(Context) before creating a Realm instance" }
      val store = stores.getOrPut(configuration.realmFileName) { Store(configuration.schemaVersion) }
      // A stored version above the configured one opens silently, where Realm throws
      // IllegalArgumentException.
      if (store.version < configuration.schemaVersion) {
        // Realm throws RealmMigrationNeededException here instead.
        val migration = configuration.migration
          ?: throw IllegalStateException("Migration is required from ${store.version} to ${configuration.schemaVersion}")
        migration.migrate(DynamicRealm(store.schema), store.version, configuration.schemaVersion)
        store.version = configuration.schemaVersion
      }
      return Realm(store)
    }
  }
}
