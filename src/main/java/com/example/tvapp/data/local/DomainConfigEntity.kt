/*
 * Single Room row for domain_config holding the stored site domain; id defaults to 1, so saves
 * share one key.
 */
package com.example.tvapp.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "domain_config")
data class DomainConfigEntity(
    @PrimaryKey val id: Int = 1, // 기본 ID는 1
    val currentDomain: String,
    val lastUpdated: Long = System.currentTimeMillis(),
    val isActive: Boolean = true
)
