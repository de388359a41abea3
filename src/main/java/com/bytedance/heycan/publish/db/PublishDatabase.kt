/*
 * Room database holding the MediaEntity table at schema version 3. Its migrations add the
 * editorParam and editorParamJson columns to older tables.
 */
package com.bytedance.heycan.publish.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [MediaEntity::class], version = 3)
abstract class PublishDatabase : RoomDatabase() {
    abstract fun publishDao(): PublishDao

    companion object {
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE mediaentity ADD COLUMN editorParam TEXT")
            }
        }

        /**
         * Takes a version 1 table straight to version 3. It must add the same columns as
         * MIGRATION_1_2 followed by MIGRATION_2_3, so both paths end at one schema.
         */
        val MIGRATION_1_3 = object : Migration(1, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE mediaentity ADD COLUMN editorParam TEXT")
                database.execSQL("ALTER TABLE mediaentity ADD COLUMN editorParamJson TEXT")
            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE mediaentity ADD COLUMN editorParamJson TEXT")
            }
        }
    }
}
