/*
 * Room data-access interface for the MediaEntity table. It reads all rows, and inserts, updates or
 * deletes one row matched by its mediaId.
 */
package com.bytedance.heycan.publish.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface PublishDao {
    @Query("SELECT * FROM mediaentity")
    fun getAll(): List<MediaEntity>

    /**
     * REPLACE overwrites an existing row with the same mediaId instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(mediaEntity: MediaEntity)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(mediaEntity: MediaEntity)

    @Delete
    fun delete(mediaEntity: MediaEntity)
}
