/*
 * Stores cached template records in a SQLite table and reads them back as CacheEntry objects.
 * getInstance builds one process-wide TemplateCache and, with it, one TemplateDao over the helper
 * from CacheDbHolder, which callers reach through the templateDao property. Every DAO method is
 * synchronized on that single DAO, takes the writable database from the helper, does its work and
 * closes the database before returning. Exceptions inside the guarded blocks are printed and
 * swallowed: writes stop where they failed, and queries return an empty list.
 */
package com.bytedance.news.preload

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class TemplateCache private constructor(context: Context) {
    companion object {
        @Volatile
        private var instance: TemplateCache? = null

        private var templateDao: TemplateDao? = null

        @JvmStatic
        fun getInstance(context: Context): TemplateCache {
            return (instance ?: synchronized(this) {
                instance ?: TemplateCache(context).also {
                    // The DAO is created once, together with the first instance, and is then
                    // shared by every caller. It is set before the volatile instance, so a caller
                    // that sees the instance sees the DAO too.
                    templateDao = TemplateDao(CacheDbHolder.get(context))
                    instance = it
                }
            })
        }
    }

    /**
     * The !! cannot fail for an object returned by getInstance, because the private constructor is
     * only called there and the DAO is assigned before that instance is published.
     */
    val templateDao: TemplateDao
        get() = Companion.templateDao!!

    class TemplateDao(private val helper: SQLiteOpenHelper) {

        @Synchronized
        fun insert(templateDatas: List<CacheEntry>) {
            val db = helper.writableDatabase
            try {
                // db.use closes the database when the loop ends or throws; each row is inserted on
                // its own, with no surrounding transaction, so rows written before a failure stay
                // in the table.
                db.use {
                    for (template in templateDatas) {
                        db.insert(TemplateTable.tableName(), null, ContentValues().apply {
                            put(TemplateTable.requestKeyColumn(), template.requestKey)
                            put(TemplateTable.templateIdColumn(), template.templateId)
                            put(TemplateTable.templateTagColumn(), template.templateTag)
                            put(TemplateTable.templateKeyColumn(), template.templateKey)
                            put(TemplateTable.expireTimeColumn(), template.expirationTime)
                        })
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @Synchronized
        fun delete(templateDatas: List<CacheEntry>) {
            val db = helper.writableDatabase
            // A row is deleted only when all four text columns equal the entry's values;
            // expiration time is not compared, so two rows that differ only in expiry are both
            // removed by one entry.
            val updateSql = """
                ${TemplateTable.requestKeyColumn()} =? and
                ${TemplateTable.templateIdColumn()} =? and
                ${TemplateTable.templateTagColumn()} =? and
                ${TemplateTable.templateKeyColumn()} =?
            """.trimIndent()
            try {
                db.use {
                    for (template in templateDatas) {
                        db.delete(
                            TemplateTable.tableName(), updateSql,
                            arrayOf(template.requestKey, template.templateId, template.templateTag, template.templateKey)
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @Synchronized
        fun deleteByKey(requestKey: String) {
            val db = helper.writableDatabase
            try {
                db.use {
                    // Removes every row with this request key, whatever its id, tag or key.
                    db.delete(TemplateTable.tableName(), "${TemplateTable.requestKeyColumn()} =? ", arrayOf(requestKey))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @Synchronized
        fun queryByTemplateId(templateId: String): List<CacheEntry> {
            val list = ArrayList<CacheEntry>()
            val db = helper.writableDatabase

            val cursor = db.rawQuery(
                "select * from ${TemplateTable.tableName()} where ${TemplateTable.templateIdColumn()}  =? ",
                arrayOf(templateId)
            )
            // fillList closes both cursor and database; if reading fails partway, the rows already
            // read are discarded and a new empty list is returned instead.
            try {
                fillList(db, cursor, list)
            } catch (e: Exception) {
                e.printStackTrace()
                return ArrayList()
            }
            return list
        }

        @Synchronized
        fun queryByIdAndTag(templateId: String, templateTag: String): List<CacheEntry> {
            val list = ArrayList<CacheEntry>()
            val db = helper.writableDatabase

            val selectSql = """
                      select * from ${TemplateTable.tableName()}
                        where ${TemplateTable.templateIdColumn()} =? and ${TemplateTable.templateTagColumn()} =?
                    """.trimIndent()

            val cursor = db.rawQuery(selectSql, arrayOf(templateId, templateTag))
            try {
                // Same read-and-close path as queryByTemplateId, narrowed to rows matching both id
                // and tag.
                fillList(db, cursor, list)
            } catch (e: Exception) {
                e.printStackTrace()
                return ArrayList()
            }
            return list
        }

        @Synchronized
        fun queryByIdAndKey(templateId: String, templateKey: String): List<CacheEntry> {
            val list = ArrayList<CacheEntry>()
            val db = helper.writableDatabase

            val selectSql = """
                       select * from ${TemplateTable.tableName()}
                        where ${TemplateTable.templateIdColumn()} =? and ${TemplateTable.templateKeyColumn()}  =?
                    """.trimIndent()

            val cursor = db.rawQuery(selectSql, arrayOf(templateId, templateKey))
            try {
                fillList(db, cursor, list)
            } catch (e: Exception) {
                e.printStackTrace()
                return ArrayList()
            }
            return list
        }

        @Synchronized
        fun queryByIdTagAndKey(
            templateId: String, templateTag: String, templateKey: String
        ): List<CacheEntry> {
            val list = ArrayList<CacheEntry>()
            val db = helper.writableDatabase

            val selectSql = """
                   select * from ${TemplateTable.tableName()}
                    where ${TemplateTable.templateIdColumn()} =? and ${TemplateTable.templateTagColumn()} =?
                    and ${TemplateTable.templateKeyColumn()}  =?
                    """.trimIndent()

            val cursor = db.rawQuery(selectSql, arrayOf(templateId, templateTag, templateKey))
            try {
                fillList(db, cursor, list)
            } catch (e: Exception) {
                e.printStackTrace()
                return ArrayList()
            }
            return list
        }

        @Synchronized
        fun queryOlderThan(l: Long): List<CacheEntry> {
            val list = ArrayList<CacheEntry>()
            val db = helper.writableDatabase

            // The comparison is strictly less than: with l = 1000, a row expiring at 999 is
            // returned and one expiring at 1000 is not. The bound is passed as its decimal string.
            val cursor = db.rawQuery(
                "select * from ${TemplateTable.tableName()} where ${TemplateTable.expireTimeColumn()} <?",
                arrayOf(l.toString())
            )
            try {
                fillList(db, cursor, list)
            } catch (e: Exception) {
                e.printStackTrace()
                return ArrayList()
            }
            return list
        }

        // Reads every row of the cursor into the list, then closes both cursor and database.
        private fun fillList(
            db: SQLiteDatabase, cursor: Cursor, list: MutableList<CacheEntry>
        ) {
            db.use {
                cursor.use {
                    // For an empty result, moveToFirst fails and isAfterLast is already true, so
                    // the loop never runs and the list stays empty.
                    it.moveToFirst()
                    while (!it.isAfterLast) {
                        // Columns are read by position, not by name: index 5 becomes the first
                        // constructor argument, indexes 1 to 3 the next three strings and index 4
                        // the long, so the table's column order must match these indexes.
                        list.add(
                            CacheEntry(
                                it.getString(5),
                                it.getString(1),
                                it.getString(2),
                                it.getString(3),
                                it.getLong(4),
                            )
                        )
                        it.moveToNext()
                    }
                }
            }
        }
    }
}
