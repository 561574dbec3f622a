/*
 * Room access to the single domain_config row: reads the row with id 1, saves by replacing on
 * conflict, and deletes every row.
 */
package com.example.tvapp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DomainConfigDao {
    @Query("SELECT * FROM domain_config WHERE id = 1")
    suspend fun getDomainConfig(): DomainConfigEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveDomainConfig(config: DomainConfigEntity)

    @Query("DELETE FROM domain_config")
    suspend fun clearDomainConfig()
}
